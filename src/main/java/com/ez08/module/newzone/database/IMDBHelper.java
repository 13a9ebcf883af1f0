/*
 * Owns the qz_im SQLite database and its single qz_history table, with insert, delete, query and
 * update wrappers. newInstance hands out one shared instance. The wrappers catch errors from the
 * SQL calls, print them, and return -1, false or null instead of throwing.
 */
package com.ez08.module.newzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 *
 */

public class IMDBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private final static String QZ_DB_NAME ="qz_im";
    private final static String QZ_TABLE_NAME ="qz_history";
    private static Context mContext;
    /**
     * Created lazily and shared; later newInstance calls reuse it and only replace mContext.
     */
    private static IMDBHelper mHelper;


    /**
     * Column names shared by the schema, IMDao and EzQzItemSender; EzZoneItem's Cursor constructor
     * reads the same names as literals.
     */
    public final static String _ID="_id";
    public final static String NID="nid";
    public final static String TIME="time";
    public final static String RECIPIENT_TYPE="recipient_type";
    public final static String RECIPIENT_ID="recipient_id";
    public final static String UID="uid";
    public final static String STATE="state";
    public final static String JSON="json";
    public final static String URL="url";
    private final static String HISTORY_SQL =
            "CREATE TABLE IF NOT EXISTS "+QZ_TABLE_NAME +"(" +
                    _ID + " integer primary key autoincrement,"+
                    NID + " TEXT," +
                    TIME + " INTEGER," +
                    RECIPIENT_TYPE + " TEXT," +
                    RECIPIENT_ID + " TEXT," +
                    UID + " TEXT," +
                    STATE + " INTEGER," +
                    JSON + " TEXT,"+
                    URL +" TEXT"+")";




    private IMDBHelper(Context context) {
        super(context, QZ_DB_NAME, null, VERSION);
    }

    public static IMDBHelper newInstance(Context context) {
        mContext = context;
        if(mHelper == null)
            mHelper = new IMDBHelper(context);
        return mHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HISTORY_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists "+QZ_TABLE_NAME);
        db.execSQL(HISTORY_SQL);
    }


    public long insert(ContentValues values) {
        // Stays -1 if opening or inserting fails, matching what SQLiteDatabase.insert returns on
        // error.
        long row = -1l ;
        try {
            SQLiteDatabase db = getWritableDatabase();
            row = db.insert(QZ_TABLE_NAME,null,values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public boolean delete(String whereStatement, String[] whereArgs) {
        // Opening the database sits outside the try here and in update, so a failure to open
        // propagates to the caller.
        SQLiteDatabase db = getWritableDatabase();
        boolean flag = false;
        try {
            int row = db.delete(QZ_TABLE_NAME,whereStatement,whereArgs);
            // True only when at least one row matched.
            if(row == 0)
                flag = false;
            else
                flag = true;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return flag;
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy,String limit) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Stays null when the query throws, so callers must null-check the cursor and close
            // it.
            cursor = db.query(QZ_TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy,limit);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return cursor;
    }

    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int row = 0;
        try {
            row = db.update(QZ_TABLE_NAME, values, whereClause, whereArgs);
        } catch (Exception e) {

            e.printStackTrace();
        }
        // True only if at least one row changed; an unmatched _id gives false.
        return row > 0;
    }



}
