/*
 * Runs each ContactDao operation as SQL against the RoomDatabase passed to the constructor. The
 * four query methods bind their arguments into a pooled RoomSQLiteQuery, turn every cursor row
 * into a new ContactEntity with the same column mapping, and in finally close the cursor and
 * release the query. deleteAll and insertAll each run inside one transaction, using the shared
 * delete statement and the insertion adapter built in the constructor.
 */
package app.db.contact;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvivo.tellus.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public final class ContactDao_Impl implements ContactDao{
    /**
     * Database on which every query, transaction and helper statement here runs.
     */
    public final RoomDatabase database;

    /**
     * Binds each ContactEntity into the INSERT OR ABORT statement; insertAll uses it inside its
     * own transaction.
     */
    public final EntityInsertionAdapter<ContactEntity> insertionAdapter;

    /**
     * Compiled DELETE statement, acquired and released once per deleteAll call.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public ContactDao_Impl(RoomDatabase database) {
        this.database = database;
        // Both helpers receive this DAO and the same database, so their statements run on the
        // connection the transactions here open.
        insertionAdapter = new ContactInsertionAdapter(this, database);
        deleteAllStatement = new ContactDeleteAllStatement(this, database);
    }

    @Override
    public List<ContactEntity> getAll() {
        // The second argument is the number of bound parameters, here none; the pooled query must
        // be released, which the finally block does.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_table", 0);
        final Cursor cursor = database.query(statement);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if the result set lacks a column, so the eight names must
            // match the table schema.
            final int idColumnIndex = cursor.getColumnIndexOrThrow("id");
            final int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
            final int shortNameColumnIndex = cursor.getColumnIndexOrThrow("short_name");
            final int firstLetterColumnIndex = cursor.getColumnIndexOrThrow("first_letter");
            final int pinyinColumnIndex = cursor.getColumnIndexOrThrow("pinyin");
            final int pinyin2ColumnIndex = cursor.getColumnIndexOrThrow("pinyin2");
            final int phoneNumberColumnIndex = cursor.getColumnIndexOrThrow("phone_number");
            final int flagColumnIndex = cursor.getColumnIndexOrThrow("flag");
            // The cursor's row count only sizes the list; an empty table yields an empty list, not
            // null.
            final List<ContactEntity> result = new ArrayList<ContactEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContactEntity _item;
                _item = new ContactEntity();
                // id is read as a primitive long because the column is declared NOT NULL.
                _item.setId(cursor.getLong(idColumnIndex));
                _item.setName(cursor.getString(nameColumnIndex));
                _item.setShortName(cursor.getString(shortNameColumnIndex));
                _item.setFirstLetter(cursor.getString(firstLetterColumnIndex));
                _item.setPinyin(cursor.getString(pinyinColumnIndex));
                _item.setPinyin2(cursor.getString(pinyin2ColumnIndex));
                _item.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));
                final Integer _tmpFlag;
                // getInt returns 0 for a NULL value, so without this check a stored NULL flag and
                // a stored 0 would both come back as 0; here NULL stays null.
                if (cursor.isNull(flagColumnIndex)) {
                    _tmpFlag = null;
                } else {
                    _tmpFlag = cursor.getInt(flagColumnIndex);
                }
                _item.setFlag(_tmpFlag);
                result.add(_item);
            }
            return result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the return path
            // and an exception.
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<ContactEntity> findByName(String name) {
        // With name null the clause becomes name = NULL, which SQL never treats as true, so a null
        // argument returns an empty list even when rows have a null name.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_table WHERE name=?", 1);
        int argIndex = 1;
        if (name == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, name);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int idColumnIndex = cursor.getColumnIndexOrThrow("id");
            final int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
            final int shortNameColumnIndex = cursor.getColumnIndexOrThrow("short_name");
            final int firstLetterColumnIndex = cursor.getColumnIndexOrThrow("first_letter");
            final int pinyinColumnIndex = cursor.getColumnIndexOrThrow("pinyin");
            final int pinyin2ColumnIndex = cursor.getColumnIndexOrThrow("pinyin2");
            final int phoneNumberColumnIndex = cursor.getColumnIndexOrThrow("phone_number");
            final int flagColumnIndex = cursor.getColumnIndexOrThrow("flag");
            final List<ContactEntity> result = new ArrayList<ContactEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContactEntity _item;
                _item = new ContactEntity();
                _item.setId(cursor.getLong(idColumnIndex));
                _item.setName(cursor.getString(nameColumnIndex));
                _item.setShortName(cursor.getString(shortNameColumnIndex));
                _item.setFirstLetter(cursor.getString(firstLetterColumnIndex));
                _item.setPinyin(cursor.getString(pinyinColumnIndex));
                _item.setPinyin2(cursor.getString(pinyin2ColumnIndex));
                _item.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));
                final Integer _tmpFlag;
                if (cursor.isNull(flagColumnIndex)) {
                    _tmpFlag = null;
                } else {
                    _tmpFlag = cursor.getInt(flagColumnIndex);
                }
                _item.setFlag(_tmpFlag);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<ContactEntity> searchByKeyword(String keyword) {
        // Each of the six columns gets its own '%' || ? || '%' substring test and a row matches if
        // any one passes; for keyword "zh" a row whose pinyin is "zhangsan" is returned. An empty
        // keyword gives '%%', matching every row with at least one non-null column among the six;
        // a null keyword makes every pattern NULL and returns no rows. A '%' or '_' in the keyword
        // acts as a wildcard.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_table WHERE name LIKE '%' || ? || '%' OR short_name LIKE '%' || ? || '%' OR first_letter LIKE '%' || ? || '%' OR pinyin LIKE '%' || ? || '%' OR pinyin2 LIKE '%' || ? || '%' OR phone_number  LIKE '%' || ? || '%'", 6);
        int argIndex = 1;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        // The same keyword is bound at positions 1 through 6; the count must stay equal to the 6
        // given to acquire and to the placeholders in the SQL.
        argIndex = 2;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        argIndex = 3;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        argIndex = 4;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        argIndex = 5;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        argIndex = 6;
        if (keyword == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, keyword);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int idColumnIndex = cursor.getColumnIndexOrThrow("id");
            final int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
            final int shortNameColumnIndex = cursor.getColumnIndexOrThrow("short_name");
            final int firstLetterColumnIndex = cursor.getColumnIndexOrThrow("first_letter");
            final int pinyinColumnIndex = cursor.getColumnIndexOrThrow("pinyin");
            final int pinyin2ColumnIndex = cursor.getColumnIndexOrThrow("pinyin2");
            final int phoneNumberColumnIndex = cursor.getColumnIndexOrThrow("phone_number");
            final int flagColumnIndex = cursor.getColumnIndexOrThrow("flag");
            final List<ContactEntity> result = new ArrayList<ContactEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContactEntity _item;
                _item = new ContactEntity();
                _item.setId(cursor.getLong(idColumnIndex));
                _item.setName(cursor.getString(nameColumnIndex));
                _item.setShortName(cursor.getString(shortNameColumnIndex));
                _item.setFirstLetter(cursor.getString(firstLetterColumnIndex));
                _item.setPinyin(cursor.getString(pinyinColumnIndex));
                _item.setPinyin2(cursor.getString(pinyin2ColumnIndex));
                _item.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));
                final Integer _tmpFlag;
                if (cursor.isNull(flagColumnIndex)) {
                    _tmpFlag = null;
                } else {
                    _tmpFlag = cursor.getInt(flagColumnIndex);
                }
                _item.setFlag(_tmpFlag);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<ContactEntity> searchByPhone(String input) {
        // Substring match on phone_number only: input "138" returns a row with phone
        // "13800001111". Empty input returns every row with a non-null phone, and null input
        // returns none.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM contact_table WHERE phone_number LIKE '%' || ? || '%' ", 1);
        int argIndex = 1;
        if (input == null) {
            statement.bindNull(argIndex);
        } else {
            statement.bindString(argIndex, input);
        }
        final Cursor cursor = database.query(statement);
        try {
            final int idColumnIndex = cursor.getColumnIndexOrThrow("id");
            final int nameColumnIndex = cursor.getColumnIndexOrThrow("name");
            final int shortNameColumnIndex = cursor.getColumnIndexOrThrow("short_name");
            final int firstLetterColumnIndex = cursor.getColumnIndexOrThrow("first_letter");
            final int pinyinColumnIndex = cursor.getColumnIndexOrThrow("pinyin");
            final int pinyin2ColumnIndex = cursor.getColumnIndexOrThrow("pinyin2");
            final int phoneNumberColumnIndex = cursor.getColumnIndexOrThrow("phone_number");
            final int flagColumnIndex = cursor.getColumnIndexOrThrow("flag");
            final List<ContactEntity> result = new ArrayList<ContactEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ContactEntity _item;
                _item = new ContactEntity();
                _item.setId(cursor.getLong(idColumnIndex));
                _item.setName(cursor.getString(nameColumnIndex));
                _item.setShortName(cursor.getString(shortNameColumnIndex));
                _item.setFirstLetter(cursor.getString(firstLetterColumnIndex));
                _item.setPinyin(cursor.getString(pinyinColumnIndex));
                _item.setPinyin2(cursor.getString(pinyin2ColumnIndex));
                _item.setPhoneNumber(cursor.getString(phoneNumberColumnIndex));
                final Integer _tmpFlag;
                if (cursor.isNull(flagColumnIndex)) {
                    _tmpFlag = null;
                } else {
                    _tmpFlag = cursor.getInt(flagColumnIndex);
                }
                _item.setFlag(_tmpFlag);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is acquired before the transaction starts and released in finally
        // only after endTransaction.
        final SupportSQLiteStatement deleteStatement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes all rows; the affected-row count is ignored. Because id is AUTOINCREMENT,
            // rows inserted later continue numbering after the highest id used before the delete.
            deleteStatement.executeUpdateDelete();
            // Reached only if the delete did not throw; otherwise endTransaction rolls the delete
            // back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(deleteStatement);
        }
    }

    @Override
    public void insertAll(List<ContactEntity> models) {
        // The whole list goes in one transaction: if any row fails, for example one whose non-zero
        // id already exists, the insert aborts and none of the list's rows are committed.
        database.beginTransaction();
        try {
            insertionAdapter.insert(models);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
