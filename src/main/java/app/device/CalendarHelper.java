/*
 * Reads and writes the Android calendar provider through its content URIs to add an event with one
 * reminder. addEventWithReminder first resolves a calendar through getOrCreateCalendarId. That
 * method queries for an existing calendar and, if none exists, inserts a local one with
 * createLocalCalendar and queries again. It then inserts the event, takes the new event's ID from
 * the returned URI and inserts a reminder row for it, reporting true or false on the Flutter
 * MethodChannel result. The provider calls need the calendar permissions that
 * hasCalendarPermission checks.
 */
package app.device;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarHelper {
    public static String calendarsUri = "content://com.android.calendar/calendars";
    public static String eventsUri = "content://com.android.calendar/events";
    public static String remindersUri = "content://com.android.calendar/reminders";
    public static String accountName = "sample"; //用户账户
    public static String accountEmail = "SAMPLE@sample.example"; //用户邮箱
    public static String accountType = "com.android.sample";
    public static String accountDisplayName = "SAMPLE账户";

    /**
     * Returns the _id of the first calendar row the provider lists, or -1 when the query gives no
     * cursor or no rows; the cursor is closed on every path.
     */
    public static int queryCalendarId(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uri.parse(calendarsUri), null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 1 only when both the write and the read calendar permissions are granted, and 0
     * otherwise, as an int rather than a boolean.
     */
    public static int hasCalendarPermission(Context context) {
        int permissionWriteCalendarInfo = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR);
        int permissionReadCalendarInfo = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR);

        if (permissionWriteCalendarInfo == PackageManager.PERMISSION_GRANTED
                && permissionReadCalendarInfo == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        return 0;
    }

    /**
     * add calendar event and reminder
     *
     * @param begintime 事件开始时间
     * @param minutes   提前多少天提醒
     */
    public static void addEventWithReminder(Context context, String title, String cont,
                                            long begintime, int minutes, MethodChannel.Result result) {
        // Each failure check reports false on result and returns, so every return path reports to
        // result exactly once.
        if (context == null) {
            result.success(false);
            return;
        }
        int calendarId = getOrCreateCalendarId(context);
        if (calendarId < 0) {
            result.success(false);
            return;
        }
        long startTime = 0;
        Calendar calOri = Calendar.getInstance();

        calOri.setTimeInMillis(begintime);
        startTime = calOri.getTime().getTime();

        //事件提醒的设定
        calOri.setTimeInMillis(startTime + 10 * 60 * 1000); // 10分钟之后
        // The event always lasts ten minutes: a begintime of 0 gives a dtend of 600000 ms.
        long endTime = calOri.getTime().getTime();


        ContentValues eventValues = new ContentValues();
        eventValues.put("title", title);
        eventValues.put("description", cont);
        eventValues.put("calendar_id", calendarId);
        eventValues.put("dtstart", startTime);
        eventValues.put("dtend", endTime);
        //indicate event needs reminder
        eventValues.put("hasAlarm", 1);
        //日历事件使用时区
        eventValues.put("eventTimezone", "Asia/Shanghai");

        ContentResolver cr = context.getContentResolver();
        Uri eventUri = cr.insert(Uri.parse(eventsUri), eventValues);
        if (eventUri == null) {
            result.success(false);
            return;
        }

        // event ID is last element of the Uri
        long eventID = ContentUris.parseId(eventUri);

        //添加闹钟提醒
        ContentValues values = new ContentValues();
        // The minutes argument is scaled as days below, so a value of 2 becomes 2*24*60 = 2880
        // minutes before dtstart.
        values.put("event_id", eventID);
        // 天数换算成分钟
        values.put("minutes", minutes * 24 * 60);
        // 提醒方式
        values.put("method", 1);
        Uri uri = context.getContentResolver().insert(Uri.parse(remindersUri), values);
        if (uri == null)
        {
            result.success(false);
            return;
        }
        result.success(true);
    }

    /**
     * create calendar account
     */
    public static long createLocalCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", accountName);// 账户名

        contentValues.put("account_name", accountEmail);// 用户邮箱
        contentValues.put("account_type", accountType);
        contentValues.put("calendar_displayName", accountDisplayName); // 用户可见名称
        contentValues.put("visible", 1);
        contentValues.put("calendar_color", -16776961);// 日历颜色
        contentValues.put("calendar_access_level", 700);
        contentValues.put("sync_events", 1);
        contentValues.put("calendar_timezone", timeZone.getID());
        // ownerAccount和account_name 保持一致
        contentValues.put("ownerAccount", accountEmail);
        contentValues.put("canOrganizerRespond", 0);

        Uri.Builder builder = Uri.parse(calendarsUri).buildUpon(); // calendarsUri = content://com.android.calendar/calendars
        // Inserting with caller_is_syncadapter and matching account parameters lets the provider
        // accept the account name and type that this class sets itself, which is how a local
        // calendar gets created here.
        builder.appendQueryParameter("caller_is_syncadapter", "true");
        builder.appendQueryParameter("account_name", accountEmail);
        builder.appendQueryParameter("account_type",
                accountType);
        Uri uri = context.getContentResolver().insert(builder.build(), contentValues);
        // Returns the new row's ID parsed from the returned URI, or -1 if the insert gave null.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Returns an existing calendar's ID if there is one. Otherwise it creates the local calendar
     * and queries again, so the result is the first listed calendar, not necessarily the new one,
     * or -1 on failure.
     */
    public static int getOrCreateCalendarId(Context context) {
        int calendarId = queryCalendarId(context);
        if (calendarId >= 0) {
            return calendarId;
        }

        long newId = createLocalCalendar(context);
        return newId < 0 ? -1 : queryCalendarId(context);
    }
}
