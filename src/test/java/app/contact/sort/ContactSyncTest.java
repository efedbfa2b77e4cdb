package app.contact.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;

import app.core.common.AppHolder;
import app.flutter.channel.CommonMethodChannelManager;
import app.util.GsonUtil;

import com.client.app.flutter.FlutterViewHolder;
import com.zenvivo.tellus.db.AppDataBase;
import com.zenvivo.tellus.entity.ContactEntity;
import com.zenvivo.tellus.entity.ContactJsonEntity;
import com.zenvivo.tellus.entity.ContactParamsEntity;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 9: Flutter's "operateContacts" and "updateLocalContacts" on CommonMethodChannel, run through ContactSync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactSyncTest {
    private Application app;
    private FlutterView view;

    /** The phone's contacts: raw contacts (each its own contact) with name and phone data rows. */
    public static class FakeContactsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, contact_id INTEGER)");
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
            db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, n.data2 AS display_name FROM raw_contacts r"
                    + " LEFT JOIN data n ON n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'");
            db.execSQL("CREATE VIEW phones AS SELECT p.data1, p.data2, p.raw_contact_id, r.contact_id, c.display_name FROM data p"
                    + " JOIN raw_contacts r ON r._id = p.raw_contact_id JOIN contacts c ON c._id = r.contact_id"
                    + " WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id");
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPath().equals("/data/phones") ? "phones" : uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), "_id", values);
            if (table(uri).equals("raw_contacts")) {
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {id});
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
        view = new FlutterView(app, null, null);
        FlutterViewHolder.INSTANCE.bind(view);
        CommonMethodChannelManager.Companion.getInstance().register();
    }

    @After
    public void tearDown() {
        if (AppDataBase.INSTANCE != null) AppDataBase.INSTANCE.close();
        AppDataBase.INSTANCE = null;
    }

    private void addPhoneContact(String name, String... numbers) {
        long raw = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, name);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        for (String number : numbers) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    /** The phone's number rows as "name:number:type", in insertion order. */
    private List<String> phoneRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI,
                new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.RAW_CONTACT_ID}, null, null, null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + ":" + c.getString(1) + ":" + c.getInt(2) + "@" + c.getLong(3));
        }
        return rows;
    }

    /** Answers given by the native side to one call from Dart. */
    private static final class Answers implements MethodChannel.Result {
        final List<Object> values = new ArrayList<>();
        @Override public void success(Object result) { values.add(result); }
        @Override public void error(String code, String message, Object details) { values.add("error " + code); }
        @Override public void notImplemented() { values.add("notImplemented"); }
    }

    private Answers call(String method, Object arguments) {
        Answers answers = new Answers();
        view.callFromDart("CommonMethodChannel", method, arguments, answers);
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    /** "operateContacts" takes Base64 of the JSON of ContactParamsEntity. */
    private static String encode(ContactParamsEntity params) {
        return Base64.encodeToString(GsonUtil.toJson(params).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Sends "operateContacts" as Flutter does and returns its "operateContacts" reply. */
    private ContactJsonEntity operate(int action, String keyWord, List<ContactEntity> contacts) throws InterruptedException {
        ContactParamsEntity params = new ContactParamsEntity();
        params.action = action;
        params.keyWord = keyWord;
        params.contacts = contacts;
        int before = view.getInvocations().size();
        assertEquals(Collections.singletonList(true), call("operateContacts", encode(params)).values);
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getInvocations().size() > before) {
                FlutterView.Invocation reply = view.getInvocations().get(before);
                assertEquals("operateContacts", reply.method);
                return GsonUtil.fromJson((String) reply.arguments, ContactJsonEntity.class);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no operateContacts reply to action " + action);
    }

    private static List<String> names(ContactJsonEntity reply) {
        List<String> names = new ArrayList<>();
        for (ContactEntity c : reply.contacts) names.add(c.name);
        return names;
    }

    @Test
    public void phoneContactsAreReadWithPinyinSortedAndThenStoredAndFound() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        addPhoneContact("张三", "138 0000 0000", "139");
        addPhoneContact("Bob", "555");
        addPhoneContact("李四", "137");
        addPhoneContact("", "100");

        // 2: the phone's contacts, numbers joined per contact, unnamed ones dropped, sorted by pinyin.
        ContactJsonEntity read = operate(2, "", null);
        assertEquals(2, read.action);
        assertEquals(Arrays.asList("Bob", "李四", "张三"), names(read));
        ContactEntity zhang = read.contacts.get(2);
        assertEquals("13800000000;139", zhang.phoneNumber);
        assertEquals("zhangsan", zhang.pinyin);
        assertEquals("ZS", zhang.shortName);
        assertEquals("Z", zhang.firstLetter);
        assertEquals("B", read.contacts.get(0).firstLetter);

        // 8: stored as they are, pinyin2 = pinyin without spaces; the whole table is replaced.
        zhang.pinyin = "zhang san";
        ContactJsonEntity saved = operate(8, "", read.contacts);
        assertEquals(8, saved.action);
        assertEquals("zhangsan", saved.contacts.get(2).pinyin2);

        assertEquals(Arrays.asList("Bob", "李四", "张三"), names(operate(1, "", null)));
        assertEquals(Collections.singletonList("张三"), names(operate(3, "张三", null)));
        assertEquals(0, operate(3, "张", null).contacts.size());
        // 6: each ";" number is looked up; a contact found twice is given once.
        ContactJsonEntity byNumber = operate(6, "138;139;555", null);
        assertEquals(2, byNumber.contacts.size());
        assertTrue(names(byNumber).containsAll(Arrays.asList("张三", "Bob")));
        // 7: keyword over name, initials, pinyin and number; a blank keyword answers nothing.
        ContactJsonEntity byKeyword = operate(7, "zs", null);
        assertEquals(Collections.singletonList("张三"), names(byKeyword));
        assertEquals("zs", byKeyword.keyWord);
        assertEquals(Collections.singletonList("李四"), names(operate(7, "137", null)));
        ContactJsonEntity blank = operate(7, "  ", null);
        assertEquals(0, blank.contacts.size());
        assertEquals("", blank.keyWord);
    }

    @Test
    public void contactsAreInsertedIntoThePhone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactEntity two = new ContactEntity();
        two.name = "王五";
        two.phoneNumberArray = Arrays.asList("131", "132");
        ContactEntity one = new ContactEntity();
        one.name = "Eve";
        one.phoneNumber = "133";
        ContactParamsEntity params = new ContactParamsEntity();
        params.action = 10;
        params.contacts = Arrays.asList(two, one);
        
        assertEquals(Collections.singletonList(true), call("operateContacts", encode(params)).values);
        // The first number is the mobile one, the others TYPE_OTHER (7); action 10 sends no reply.
        assertEquals(Arrays.asList("王五:131:2@1", "王五:132:7@1", "Eve:133:2@2"), phoneRows());
        assertEquals(0, view.getInvocations().size());
    }

    private Map<String, Object> contactArg(String name, String phoneNumber) {
        Map<String, Object> contact = new HashMap<>();
        contact.put("name", name);
        contact.put("phoneNumber", phoneNumber);
        return contact;
    }

    private Answers updateLocalContacts(Map<String, Object> src, Map<String, Object> tar) throws InterruptedException {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("src_contact", src);
        arguments.put("tar_contact", tar);
        Answers answers = call("updateLocalContacts", arguments);
        for (int i = 0; i < 1000 && answers.values.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }

    @Test
    public void updateLocalContactsAddsTheNumberToTheMatchingContactElseInsertsOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        addPhoneContact("张三", "138 0000", "139");

        assertEquals(Collections.singletonList(true), updateLocalContacts(contactArg("张三", "1380000;139"), contactArg("张三", "150")).values);
        assertEquals(Arrays.asList("张三:138 0000:2@1", "张三:139:2@1", "张三:150:7@1"), phoneRows());

        // The numbers must match in order: otherwise the target is a new contact.
        assertEquals(Collections.singletonList(true), updateLocalContacts(contactArg("张三", "139;1380000"), contactArg("张三", "151")).values);
        assertEquals("张三:151:2@2", phoneRows().get(3));
    }

    @Test
    public void withoutContactPermissionsNothingIsReadOrWritten() throws Exception {
        addPhoneContact("张三", "138");
        HashMap<String, Object> status = new HashMap<>();
        status.put("type", 0);
        assertEquals(Collections.singletonList("0"), call("getPermissionStatus", status).values);
        status.put("type", 1);
        assertEquals(Collections.singletonList("0"), call("getPermissionStatus", status).values);

        // 1 and 2 are answered true but nothing is sent back; an update answers false.
        ContactParamsEntity params = new ContactParamsEntity();
        for (int action : new int[] {1, 2}) {
            params.action = action;
            assertEquals(Collections.singletonList(true), call("operateContacts", encode(params)).values);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.getInvocations().size());
        assertEquals(Collections.singletonList(false), updateLocalContacts(contactArg("张三", "138"), contactArg("张三", "150")).values);
        assertEquals(1, phoneRows().size());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        status.put("type", 0);
        assertEquals(Collections.singletonList("1"), call("getPermissionStatus", status).values);
    }
}
