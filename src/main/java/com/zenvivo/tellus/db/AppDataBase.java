/*
 * Builds one Room database for the process, opened through WCDB's open-helper factory so the file
 * is encrypted with a passphrase and cipher spec, and uses write-ahead logging with asynchronous
 * checkpoints. Callers go through Companion.getDatabase, which creates it on first use and returns
 * the same object afterwards.
 */
package com.zenvivo.tellus.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabase.Builder;

import app.db.contact.ContactDao;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;

import kotlin.text.Charsets;

public abstract class AppDataBase extends RoomDatabase {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees the fully
     * built database.
     */
    public static volatile AppDataBase INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract ContactDao contactDao();

    public static final class Companion {
        // Lazily builds the encrypted (WCDB) database shared by the whole app
        public static AppDataBase getDatabase(final Context context) {
            // Double-checked locking: the unlocked test skips the lock once the database exists,
            // and the locked re-test stops two racing threads from each building one.
            if (AppDataBase.INSTANCE == null) {
                synchronized (AppDataBase.class) {
                    if (AppDataBase.INSTANCE == null) {
                        SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec();
                        cipherSpec.setPageSize(4096);
                        cipherSpec.kdfIteration = 64000;
                        WCDBOpenHelperFactory openHelperFactory = new WCDBOpenHelperFactory();
                        openHelperFactory.passphrase("passphrase".getBytes(Charsets.UTF_8));
                        openHelperFactory.cipherSpec(cipherSpec);
                        openHelperFactory.writeAheadLoggingEnabled(true);
                        openHelperFactory.asyncCheckpointEnabled(true);

                        Builder<AppDataBase> builder = Room.databaseBuilder(context, AppDataBase.class, "assistan-db");
                        builder.openHelperFactory(openHelperFactory);
                        INSTANCE = builder.build();
                    }
                }
            }
            return INSTANCE;
        }
    }
}
