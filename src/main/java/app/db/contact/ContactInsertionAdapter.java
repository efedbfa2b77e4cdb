/*
 * Gives ContactDao_Impl.insertAll its insert statement: createQuery supplies the SQL and bind
 * writes one ContactEntity's fields into the eight parameters before each row is inserted.
 */
package app.db.contact;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvivo.tellus.entity.ContactEntity;

public class ContactInsertionAdapter extends EntityInsertionAdapter<ContactEntity> {
    private final ContactDao_Impl dao;

    public ContactInsertionAdapter(ContactDao_Impl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite generates the next AUTOINCREMENT id;
        // any other id is inserted as given. OR ABORT makes a clash with an existing id throw
        // instead of replacing the row, so an entity with id 5 fails when row 5 exists.
        return "INSERT OR ABORT INTO `contact_table`(`id`,`name`,`short_name`,`first_letter`,`pinyin`,`pinyin2`,`phone_number`,`flag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, ContactEntity value) {
        // Parameters 1 to 8 follow the column order in createQuery; null fields bind SQL NULL.
        statement.bindLong(1, value.getId());
        if (value.getName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getName());
        }
        if (value.getShortName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getShortName());
        }
        if (value.getFirstLetter() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getFirstLetter());
        }
        if (value.getPinyin() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.getPinyin());
        }
        if (value.getPinyin2() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.getPinyin2());
        }
        if (value.getPhoneNumber() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, value.getPhoneNumber());
        }
        // flag is nullable, so a null flag is stored as SQL NULL and read back as null by the DAO
        // queries; any other value is widened to long.
        if (value.getFlag() == null) {
            statement.bindNull(8);
        } else {
            statement.bindLong(8, value.getFlag());
        }
    }
}
