/*
 * Storage contract for EzZoneItem history rows, implemented by IMDao. The boolean results report
 * whether any row was affected.
 */
package com.ez08.module.newzone.database;

import android.content.ContentValues;

import com.ez08.module.newzone.bean.EzZoneItem;

import java.util.List;

public interface IDatabaseHelper {
    long insertItem(EzZoneItem entity);
    boolean deleteItem(String sql, String[] selectionArgs);
    boolean updateItem(ContentValues values, String sql, String[] selectionArgs);
    List<EzZoneItem> getQzHistory(String selection, String[] selectionArgs, String limit);
    boolean clearDatabase(String string, String[] recipient_id);
    EzZoneItem queryItem(String string1, String string2);
}
