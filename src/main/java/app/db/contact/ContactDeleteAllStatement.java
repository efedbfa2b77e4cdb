/*
 * Supplies the SQL that ContactDao_Impl.deleteAll runs; the SharedSQLiteStatement base compiles it
 * from createQuery and reuses it between acquire and release.
 */
package app.db.contact;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public class ContactDeleteAllStatement extends SharedSQLiteStatement {

    private final ContactDao_Impl dao;

    public ContactDeleteAllStatement(ContactDao_Impl dao,RoomDatabase database){
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM contact_table";
    }
}
