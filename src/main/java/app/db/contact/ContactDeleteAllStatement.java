package app.db.contact;

import a.t.i_2;

import androidx.room.RoomDatabase;

public class ContactDeleteAllStatement extends i_2 {

    private final ContactDao_Impl dao;

    public ContactDeleteAllStatement(ContactDao_Impl dao,RoomDatabase database){
        super(database);
        this.dao = dao;
    }

    @Override
    public String Rp() {
        // Removes every row; AUTOINCREMENT still will not reuse the ids of removed rows.
        return "DELETE FROM contact_table";
    }
}
