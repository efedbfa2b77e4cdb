/*
 * Concrete Room database behind AppDataBase: it wires the open callback into whichever open-helper
 * factory the builder supplied, tracks changes on contact_table, and lazily creates one
 * ContactDao_Impl. The static accessors at the end let AppDataBaseOpenCallback, constructed with
 * this instance, reach protected RoomDatabase state.
 */
package com.zenvivo.tellus.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.AppDataBaseOpenCallback;
import app.db.contact.ContactDao;
import app.db.contact.ContactDao_Impl;

import java.util.List;

public final class AppDataBase_Impl extends AppDataBase {
    /**
     * Cached DAO; volatile for the unlocked fast path in contactDao().
     */
    public volatile ContactDao contactDaoImpl;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AppDataBaseOpenCallback(this, 1), "121c43a838effa5db962bb7fa18b385a", "c13d8993d030c8a1cfb9b7e8d90a9ae2");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        configBuilder.name(config.name);
        configBuilder.callback(_openCallback);
        // config.sqliteOpenHelperFactory is the factory given to openHelperFactory() on the
        // builder, so through AppDataBase.getDatabase this yields WCDB's encrypted helper.
        return config.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only writes to contact_table can invalidate observers registered with this tracker.
        return new InvalidationTracker(this, "contact_table");
    }

    @Override
    public ContactDao contactDao() {
        // Fast path without locking once the DAO exists; the locked re-check below keeps two
        // threads from creating separate instances.
        if (this.contactDaoImpl != null) {
            return this.contactDaoImpl;
        }
        synchronized(this) {
            if (this.contactDaoImpl == null) {
                this.contactDaoImpl = new ContactDao_Impl(this);
            }

            return this.contactDaoImpl;
        }
    }

    @Override
    public void clearAllTables() {
        // Empties every table of the schema (only contact_table) in one transaction.
        super.assertNotMainThread();
        // The DELETE runs inside the transaction begun below; endTransaction in finally rolls back
        // unless setTransactionSuccessful was reached, so a failing delete leaves the table as it
        // was.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        super.beginTransaction();
        try {
            _db.execSQL("DELETE FROM `contact_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    // Accessors through which AppDataBaseOpenCallback reaches RoomDatabase's protected members:
    // the registered callbacks, the open database and the invalidation tracker's set-up.

    public static List<RoomDatabase.Callback> getCallbacks(AppDataBase_Impl db) {
        return db.mCallbacks;
    }

    public static void setDatabase(AppDataBase_Impl db, SupportSQLiteDatabase database) {
        db.mDatabase = database;
    }

    public static void initDatabase(AppDataBase_Impl db, SupportSQLiteDatabase database) {
        db.internalInitInvalidationTracker(database);
    }
}
