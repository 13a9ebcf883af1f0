package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local chat database: chat_message_history (messages), chat_info (one row per chat and login),
 * chat_user_info (known users; the uid is kept in the column named mute) and entity_cache_name
 * (the Drupal entity cache used by EzEntityDAO).
 */
public class IMDBHelper extends SQLiteOpenHelper {

    /**
     * Raising VERSION runs onUpgrade, which drops and recreates every table.
     */
    private static final int VERSION = 1;
    private final static String DB_NAME = "ez_chat_im";

    public final static String TABLE_MESSAGE = "chat_message_history";
    public final static String TABLE_CHAT_INFO = "chat_info";
    public final static String TABLE_USER_INFO = "chat_user_info";
    public final static String TABLE_ENTITY_CACHE = "entity_cache_name";

    private static IMDBHelper mHelper;

    /**
     * msg holds the Base64 body, create_time is millis for local sends and seconds for server
     * rows, mode is 0 mine / 1 other / 2 notify, state is 0 failed / 1 sent / 2 received / 4 sending.
     */
    private final static String MESSAGE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + "(" +
                    "_id integer primary key autoincrement," +
                    "chat_id TEXT," +
                    "login_uid TEXT," +
                    "author TEXT," +
                    "msg_id TEXT," +
                    "create_time INTEGER," +
                    "temp_id TEXT," +
                    "msg TEXT," +
                    "replyTo TEXT," +
                    "mode INTEGER," +
                    "state INTEGER," +
                    "contain_pic INTEGER," +
                    "annotation INTEGER DEFAULT 0," +
                    "contain_at INTEGER DEFAULT 0," +
                    "notified INTEGER DEFAULT 0," +
                    "raw TEXT," +
                    "time INTEGER," +
                    "ltime TEXT," +
                    "filetype TEXT," +
                    "file TEXT," +
                    "chatId TEXT" + ")";

    private final static String CHAT_INFO_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_INFO + "(" +
                    "_id integer primary key autoincrement," +
                    "chat_id TEXT," +
                    "login_uid TEXT," +
                    "is_group INTEGER," +
                    "avatar TEXT," +
                    "chat_name TEXT," +
                    "members TEXT," +
                    "create_time INTEGER," +
                    "creator TEXT," +
                    "mute INTEGER DEFAULT 0," +
                    "unread_number INTEGER DEFAULT 0," +
                    "temp_id TEXT," +
                    "chat_state INTEGER," +
                    "raw TEXT," +
                    "latest_msg_time INTEGER," +
                    "background_image TEXT," +
                    "chat_user_url TEXT," +
                    "role TEXT," +
                    "valid TEXT," +
                    "nick_name TEXT" + ")";

    private final static String USER_INFO_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_USER_INFO + "(" +
                    "_id integer primary key autoincrement," +
                    "mute TEXT," +
                    "avatar TEXT," +
                    "name TEXT," +
                    "nick_name TEXT," +
                    "phone_number TEXT," +
                    "login_uid TEXT," +
                    "raw TEXT," +
                    "relationship TEXT" + ")";

    private final static String ENTITY_CACHE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_ENTITY_CACHE + "(" +
                    "_id integer primary key autoincrement," +
                    "type TEXT," +
                    "bundle TEXT," +
                    "entity_id TEXT," +
                    "entity_id_name TEXT," +
                    "severtime TEXT," +
                    "url TEXT," +
                    "json TEXT" + ")";

    private IMDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * One helper per process, built from the application context of the first caller.
     */
    public static synchronized IMDBHelper getInstance(Context context) {
        if (mHelper == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mHelper = new IMDBHelper(app);
        }
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MESSAGE_SQL);
        db.execSQL(CHAT_INFO_SQL);
        db.execSQL(USER_INFO_SQL);
        db.execSQL(ENTITY_CACHE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE_MESSAGE);
        db.execSQL("drop table if exists " + TABLE_CHAT_INFO);
        db.execSQL("drop table if exists " + TABLE_USER_INFO);
        db.execSQL("drop table if exists " + TABLE_ENTITY_CACHE);
        onCreate(db);
    }

    /**
     * The helper is shared by the message service, the screens and the entity cache, often on
     * several threads at once (MessageService even calls IMDao inside its own transaction), so
     * closing the shared connection here would break cursors and transactions other callers still
     * hold. The connection therefore stays open for the life of the process; SQLite commits each
     * write on its own, so nothing is lost by keeping it open.
     */
    @Override
    public synchronized void close() {
    }

    /**
     * Inserts into any table and returns true when a row was written.
     */
    public boolean insert(String table, String nullColumnHack, ContentValues values) {
        long row = -1L;
        try {
            row = getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row != -1L;
    }

    /**
     * Inserts into any table and returns the new row id as an int, or -1 on failure.
     */
    public int insert(String table, ContentValues values) {
        long row = -1L;
        try {
            row = getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) row;
    }

    /**
     * Inserts one message into chat_message_history. Returns the row id, or -1 on failure.
     */
    public long insertMsg(String nullColumnHack, ContentValues values) {
        long row = -1L;
        try {
            row = getWritableDatabase().insert(TABLE_MESSAGE, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * True only if at least one row changed.
     */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            rows = getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows > 0;
    }

    /**
     * True only if at least one row was deleted.
     */
    public boolean delete(String table, String whereClause, String[] whereArgs) {
        int rows = 0;
        try {
            rows = getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows > 0;
    }

    /**
     * Returns null when the query fails.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns null when the query fails.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Private chats (is_group 0) of the current login whose members column names every given
     * uid. The rows carry chat_id and members; the caller compares the member sets exactly.
     */
    public Cursor getChatIdWithUsers(String[] uids) {
        StringBuilder sql = new StringBuilder("select chat_id, members from " + TABLE_CHAT_INFO
                + " where login_uid = ? and is_group = 0");
        List<String> args = new ArrayList<String>();
        String loginUid = EzAuthHelper.getUid();
        args.add(loginUid == null ? "" : loginUid);
        if (uids != null) {
            for (String uid : uids) {
                if (TextUtils.isEmpty(uid)) {
                    continue;
                }
                sql.append(" and (',' || members || ',') LIKE ?");
                args.add("%," + uid + ",%");
            }
        }
        return rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }
}
