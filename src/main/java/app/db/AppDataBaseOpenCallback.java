/*
 * Supplies Room's open helper with the schema of contact_table. createAllTables builds the table,
 * its six-column index and the room_master_table row; dropAllTables removes contact_table;
 * validateMigration compares the live table with an expected description of its columns, index and
 * foreign keys, and throws on any difference. onCreate and onOpen forward to the callbacks list
 * held by the AppDataBase_Impl instance given to the constructor, and onOpen hands that instance
 * the database before any callback runs.
 */
package app.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zenvivo.tellus.db.AppDataBase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * contact_table 的建表、删表与结构校验
 */
public class AppDataBaseOpenCallback extends RoomOpenHelper.Delegate {

    /**
     * Database object whose callbacks list and database state are reached only through static
     * helpers on AppDataBase_Impl.
     */
    private final AppDataBase_Impl appDataBase;

    /**
     * The version is handed to the Room delegate base class; this class does not read it again.
     */
    public AppDataBaseOpenCallback(AppDataBase_Impl appDataBase, int version) {
        super(version);
        this.appDataBase = appDataBase;
    }

    /**
     * Invokes onCreate on every registered create callback, in list order.
     */
    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDataBase_Impl.getCallbacks(appDataBase) != null) {
            // The size is read once, so a callback added to the list while the loop runs is not
            // invoked in this pass.
            int _size = AppDataBase_Impl.getCallbacks(appDataBase).size();
            for (int _i = 0; _i < _size; _i++) {
                AppDataBase_Impl.getCallbacks(appDataBase).get(_i).onCreate(_db);
            }
        }
    }

    /**
     * The database is stored and initialized before any callback's onOpen runs on it.
     */
    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        AppDataBase_Impl.setDatabase(appDataBase, _db);
        AppDataBase_Impl.initDatabase(appDataBase, _db);
        // A null callbacks list means only the database setup above runs.
        if (AppDataBase_Impl.getCallbacks(appDataBase) != null) {
            int _size = AppDataBase_Impl.getCallbacks(appDataBase).size();
            for (int _i = 0; _i < _size; _i++) {
                AppDataBase_Impl.getCallbacks(appDataBase).get(_i).onOpen(_db);
            }
        }
    }

    /**
     * The contact table uses IF NOT EXISTS but the CREATE INDEX does not, so this method expects a
     * database that does not yet hold that index, or the index statement raises an SQL error.
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT on id works with the insert's nullif(?, 0): an entity with id 0 gets the
        // next generated id, and ids of deleted rows are not handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `short_name` TEXT, `first_letter` TEXT, `pinyin` TEXT, `pinyin2` TEXT, `phone_number` TEXT, `flag` INTEGER)");
        _db.execSQL("CREATE  INDEX `index_contact_table_name_short_name_first_letter_pinyin_pinyin2_phone_number` ON `contact_table` (`name`, `short_name`, `first_letter`, `pinyin`, `pinyin2`, `phone_number`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so each call overwrites the stored
        // identity string instead of adding rows; Room reads this row on later opens to check the
        // schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"121c43a838effa5db962bb7fa18b385a\")");
    }

    /**
     * Only contact_table is dropped; SQLite drops its index with it, while room_master_table is
     * left in place.
     */
    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `contact_table`");
    }

    /**
     * Builds the expected TableInfo by hand, reads the real one with TableInfo.read and compares
     * them with equals. Column arguments are name, type, not-null flag and primary key position,
     * so only id is NOT NULL and it is primary key column 1; every other column is nullable with
     * position 0.
     */
    @Override
    public void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsContactTable = new HashMap<String, TableInfo.Column>(8);
        _columnsContactTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsContactTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContactTable.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0));
        _columnsContactTable.put("first_letter", new TableInfo.Column("first_letter", "TEXT", false, 0));
        _columnsContactTable.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0));
        _columnsContactTable.put("pinyin2", new TableInfo.Column("pinyin2", "TEXT", false, 0));
        _columnsContactTable.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0));
        _columnsContactTable.put("flag", new TableInfo.Column("flag", "INTEGER", false, 0));
        // The expected table has no foreign keys, so a live contact_table that declares one fails
        // the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactTable = new HashSet<TableInfo.Index>(1);
        // Column list and order must match the CREATE INDEX in createAllTables, or the comparison fails.
        _indicesContactTable.add(new TableInfo.Index("index_contact_table_name_short_name_first_letter_pinyin_pinyin2_phone_number", false, Arrays.asList("name", "short_name", "first_letter", "pinyin", "pinyin2", "phone_number")));
        final TableInfo _infoContactTable = new TableInfo("contact_table", _columnsContactTable, _foreignKeysContactTable, _indicesContactTable);
        final TableInfo _existingContactTable = TableInfo.read(_db, "contact_table");
        // On mismatch the exception text carries both descriptions, so the failing column or index
        // can be read from the message.
        if (!_infoContactTable.equals(_existingContactTable)) {
            throw new IllegalStateException("Migration didn't properly handle contact_table(com.zenvivo.tellus.entity.ContactEntity).\n"
                    + " Expected:\n" + _infoContactTable + "\n"
                    + " Found:\n" + _existingContactTable);
        }
    }
}
