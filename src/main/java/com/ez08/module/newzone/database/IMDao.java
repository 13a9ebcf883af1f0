/*
 * Turns EzZoneItem objects into ContentValues and where clauses for the IMDBHelper wrappers, and
 * turns cursors back into EzZoneItem objects. One static instance is reused, built around the
 * shared IMDBHelper.
 */
package com.ez08.module.newzone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ez08.module.newzone.bean.EzZoneItem;

import java.util.ArrayList;
import java.util.List;

public class IMDao implements IDatabaseHelper {
    private static IMDao mDao;
    private final IMDBHelper mHelper;

    private IMDao(Context context) {
        mHelper = IMDBHelper.newInstance(context);
    }

    public static IMDao newInstance(Context context) {
        if (mDao == null)
            mDao = new IMDao(context);
        return mDao;
    }

    @Override
    public long insertItem(EzZoneItem entity) {
        ContentValues values = new ContentValues();
        values.put(IMDBHelper.NID, entity.getNid());
        values.put(IMDBHelper.TIME, entity.getTime());
        values.put(IMDBHelper.RECIPIENT_TYPE, entity.getRecipient_type());
        values.put(IMDBHelper.RECIPIENT_ID, entity.getRecipient_id());
        values.put(IMDBHelper.UID, entity.getUid());
        values.put(IMDBHelper.STATE, entity.getState());
        values.put(IMDBHelper.JSON, entity.getJson());
        values.put(IMDBHelper.URL, entity.getUrl());
        return mHelper.insert(values);
    }

    @Override
    public boolean deleteItem(String sql, String[] selectionArgs) {
        return mHelper.delete(sql, selectionArgs);
    }

    @Override
    public boolean updateItem(ContentValues values, String sql, String[] selectionArgs) {
        return mHelper.update(values, sql, selectionArgs);
    }

    @Override
    public List<EzZoneItem> getQzHistory(String selection, String[] selectionArgs, String limit) {
        // selection is a single column name: getQzHistory("recipient_id", {"42"}, "20") queries
        // recipient_id=? newest first with at most 20 rows. A null limit means no limit.
        Cursor cursor = mHelper.query(null, selection + "=?", selectionArgs, IMDBHelper.TIME+" DESC", limit);
        List<EzZoneItem> list = new ArrayList<>();
        // A failed query yields an empty list rather than null.
        if (cursor != null) {

            while (cursor.moveToNext()) {
                EzZoneItem element = new EzZoneItem(cursor);
                list.add(element);
            }
            cursor.close();
        }
        return list;
    }

    @Override
    public boolean clearDatabase(String TableName, String[] args) {
        boolean flag;
        // TableName is used as a column name, so rows where that column equals args[0] are
        // deleted; true means at least one was deleted.
        flag = mHelper.delete(TableName + "=?", args);
        return flag;
    }

    @Override
    public EzZoneItem queryItem(String key, String value) {
        // Returns the first matching row in unspecified order, or null when nothing matches or the
        // query fails.
        Cursor cursor=mHelper.query(null,key+"=?",new String[]{(value)},null,null);
        EzZoneItem element = null;
        if(cursor!=null && cursor.moveToNext()){
            element=new EzZoneItem(cursor);
        }
        if(cursor!=null) cursor.close();
        return element;
    }
}
