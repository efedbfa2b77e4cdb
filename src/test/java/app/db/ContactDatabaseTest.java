/*
 * Exercises the Room contact database through the AppDataBase singleton and ContactDao, and runs
 * every database call on one worker thread because Room rejects the main thread. Each test gets
 * the database from AppDataBase.Companion.getDatabase, and tearDown closes and clears the shared
 * INSTANCE so that the next test opens it again. The tests cover storing, searching and reopening
 * rows, all-or-nothing batch inserts, AUTOINCREMENT ids, invalidation notices, and schema
 * validation through AppDataBaseOpenCallback.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db.contact.ContactDao;

import com.zenvivo.tellus.db.AppDataBase;
import com.zenvivo.tellus.db.AppDataBase_Impl;
import com.zenvivo.tellus.entity.ContactEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The contact table (J21 / job 10): Room database "assistan-db" as ContactSync uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactDatabaseTest {
    private Application app;
    // Room refuses the main thread, which is the test's thread under Robolectric.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Closing also runs on the worker. INSTANCE is cleared so that the next test's getDatabase
        // builds a new database instead of handing back a closed one.
        onWorker(() -> {
            if (AppDataBase.INSTANCE != null) AppDataBase.INSTANCE.close();
            AppDataBase.INSTANCE = null;
            return null;
        });
        // The executor is an instance field, so each test has its own; shutting it down lets its
        // thread end.
        worker.shutdown();
    }

    /**
     * Blocks the test thread until the task finishes, for at most 10 seconds. An assertion or
     * exception thrown inside the task comes back from get wrapped in an ExecutionException, so it
     * still fails the test; a hang ends in a TimeoutException.
     */
    private <T> T onWorker(Callable<T> task) throws Exception {
        return worker.submit(task).get(10, TimeUnit.SECONDS);
    }

    /**
     * firstLetter is the first character of shortName, so shortName must not be empty. pinyin2
     * drops every space, so "zhang san" becomes "zhangsan". flag is left at whatever a new
     * ContactEntity starts with.
     */
    private static ContactEntity contact(String name, String shortName, String pinyin, String numbers) {
        ContactEntity entity = new ContactEntity();
        entity.name = name;
        entity.shortName = shortName;
        entity.firstLetter = shortName.substring(0, 1);
        entity.pinyin = pinyin;
        entity.pinyin2 = pinyin.replace(" ", "");
        entity.phoneNumber = numbers;
        return entity;
    }

    @Test
    public void contactsAreStoredFoundAndKeptAcrossReopen() throws Exception {
        List<ContactEntity> all = onWorker(() -> {
            ContactDao dao = AppDataBase.Companion.getDatabase(app).contactDao();
            ContactEntity noFlag = contact("Bob", "Bob", "bob", "555");
            // contact() never sets the first row's flag, while Bob's flag is nulled by hand, so
            // both a default and an explicit null go through storage.
            noFlag.flag = null;
            dao.insertAll(Arrays.asList(contact("张三", "ZS", "zhang san", "13800000000;13900000000"), noFlag));

            assertEquals(1, dao.findByName("张三").size());
            // "139" appears only in the second of the semicolon-joined numbers, so the phone
            // search matches inside the field, not only at its start.
            assertEquals("张三", dao.searchByPhone("139").get(0).name);
            // The keyword is matched in every searched column: short name, pinyin without spaces, number.
            assertEquals("张三", dao.searchByKeyword("zs").get(0).name);
            // "angsa" sits in the middle of "zhangsan", which shows a substring match on pinyin2.
            assertEquals("张三", dao.searchByKeyword("angsa").get(0).name);
            assertEquals("Bob", dao.searchByKeyword("55").get(0).name);

            // Reopening the file checks its identity hash and keeps the rows.
            AppDataBase.INSTANCE.close();
            AppDataBase.INSTANCE = null;
            // getAll reads from the newly opened database, so the asserts below see only what the
            // file kept.
            return AppDataBase.Companion.getDatabase(app).contactDao().getAll();
        });
        assertEquals(2, all.size());
        assertEquals("13800000000;13900000000", all.get(0).phoneNumber);
        assertEquals("zhangsan", all.get(0).pinyin2);
        // The untouched row's default flag reads back as -1, and Bob's explicit null stays null.
        assertEquals(Integer.valueOf(-1), all.get(0).flag);
        assertNull(all.get(1).flag);
        // Ids are generated on insert and rise in insertion order, and getAll returns the rows in
        // that order here.
        assertTrue(all.get(0).id > 0 && all.get(1).id > all.get(0).id);

        // The schema the open helper built is the one its validation expects.
        onWorker(() -> {
            AppDataBase_Impl db = (AppDataBase_Impl) AppDataBase.INSTANCE;
            // validateMigration throws IllegalStateException when the live tables differ from the
            // expected schema, as the last test shows, so returning normally is the pass.
            new AppDataBaseOpenCallback(db, 1).validateMigration(db.getOpenHelper().getWritableDatabase());
            return null;
        });
    }

    @Test
    public void replacingTheTableIsAllOrNothing() throws Exception {
        onWorker(() -> {
            ContactDao dao = AppDataBase.Companion.getDatabase(app).contactDao();
            dao.insertAll(Arrays.asList(contact("甲", "J", "jia", "1"), contact("乙", "Y", "yi", "2")));
            ContactEntity first = dao.getAll().get(0);
            dao.deleteAll();
            assertEquals(0, dao.getAll().size());

            // An id already used aborts the batch: none of it is kept.
            ContactEntity again = contact("丙", "B", "bing", "3");
            dao.insertAll(Arrays.asList(contact("丁", "D", "ding", "4"), again));
            // again was stored by the insert above and now takes its stored copy's id, so
            // inserting it a second time collides with an existing primary key.
            again.id = dao.getAll().get(1).id;
            try {
                dao.insertAll(Arrays.asList(contact("戊", "W", "wu", "5"), again));
                fail("a duplicate id must abort");
            } catch (android.database.sqlite.SQLiteConstraintException expected) {
            }
            // Two rows remain, so the first row of the failed batch, which came before the clash,
            // was rolled back as well.
            assertEquals(2, dao.getAll().size());
            // AUTOINCREMENT never hands out a removed row's id again.
            assertTrue(dao.getAll().get(0).id > first.id + 1);
            return null;
        });
    }

    @Test
    public void openCallbackStartsInvalidationAndValidationRejectsAnotherSchema() throws Exception {
        // The observer counts this latch down, possibly from another thread, and the test thread
        // waits on it outside the worker.
        CountDownLatch changed = new CountDownLatch(1);
        onWorker(() -> {
            AppDataBase db = AppDataBase.Companion.getDatabase(app);
            // Opening the writable database runs the open callback that starts invalidation
            // tracking, and the observer is added only after that.
            db.getOpenHelper().getWritableDatabase();
            assertTrue(db.isOpen());
            db.getInvalidationTracker().addObserver(new InvalidationTracker.Observer("contact_table") {
                @Override
                public void onInvalidated(Set<String> tables) {
                    changed.countDown();
                }
            });
            db.contactDao().insertAll(Arrays.asList(contact("李四", "LS", "li si", "137")));
            return null;
        });
        assertTrue("observers of contact_table are told of the insert", changed.await(10, TimeUnit.SECONDS));

        onWorker(() -> {
            AppDataBase_Impl db = (AppDataBase_Impl) AppDataBase.INSTANCE;
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            // Dropping the composite index over the six searched columns leaves the table itself
            // as it was, so the failure below comes from the missing index alone.
            sql.execSQL("DROP INDEX `index_contact_table_name_short_name_first_letter_pinyin_pinyin2_phone_number`");
            try {
                new AppDataBaseOpenCallback(db, 1).validateMigration(sql);
                fail("a table without its index must not pass");
            } catch (IllegalStateException expected) {
                // The message names the table whose schema differs.
                assertTrue(expected.getMessage().contains("contact_table"));
            }
            return null;
        });
    }
}
