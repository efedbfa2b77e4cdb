package com.zenvivo.tellus.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.AppDataBaseOpenCallback;
import app.db.contact.ContactDao;
import app.db.contact.ContactDao_Impl;

public final class AppDataBase_Impl extends AppDataBase {
    public volatile ContactDao contactDaoImpl;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room compares these identity hashes with the ones stored in the file. A schema change
        // without matching hashes fails on open.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AppDataBaseOpenCallback(this, 1), "121c43a838effa5db962bb7fa18b385a", "c13d8993d030c8a1cfb9b7e8d90a9ae2");
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        configBuilder.name(config.name);
        configBuilder.callback(_openCallback);
        // This is the factory set in AppDataBase.getDatabase, so encryption and WAL settings apply
        // here.
        return config.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Only contact_table is tracked, so observers are notified only for changes to that table.
        return new InvalidationTracker(this, "contact_table");
    }

    @Override
    public ContactDao contactDao() {
        // Fast path without locking. The volatile field ensures a published DAO is fully
        // constructed.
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
}
