/*
 * Declares the operations on contact_table, four list queries, a bulk delete and a bulk insert,
 * implemented by ContactDao_Impl.
 */
package app.db.contact;

import com.zenvivo.tellus.entity.ContactEntity;

import java.util.List;

public interface ContactDao {

    List<ContactEntity> getAll();

    List<ContactEntity> findByName(String name);

    List<ContactEntity> searchByKeyword(String keyword);

    List<ContactEntity> searchByPhone(String input);

    void deleteAll();

    void insertAll(List<ContactEntity> models);
}
