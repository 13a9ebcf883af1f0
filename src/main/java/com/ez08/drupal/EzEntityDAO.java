/*
 * Caches Drupal entity JSON in the entity_cache_name table of the shared IMDBHelper, keyed by
 * type, entity_id and url, with severtime holding the save moment in milliseconds as text. Every
 * method locks on the helper, so cache reads and writes from different threads do not interleave.
 * saveEntitys re-enters that lock once per row, which Java monitors allow. Rows are marked stale
 * by zeroing severtime instead of being removed, and EzEntityManager compares that time against
 * its refresh interval.
 */
package com.ez08.drupal;

import android.content.ContentValues;
import android.database.Cursor;

import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.tools.EZGlobalProperties;

import java.util.ArrayList;
import java.util.List;

public class EzEntityDAO {
	private static IMDBHelper mHelper = IMDBHelper.getInstance(EZGlobalProperties.mApplication);
	
	
	/**
	 * Returns whatever IMDBHelper.insert gives back. bundle is always empty, and severtime is the
	 * current time, so a row counts as fresh for the caller's interval from the moment it is
	 * saved.
	 */
	public static int saveEntity(EZDrupalEntity e, String url){
		synchronized(mHelper){
		ContentValues values = new ContentValues();
		values.put("type", e.mName);
		values.put("bundle", "");
		values.put("entity_id", e.getID());
		values.put("entity_id_name", e.getmIDName());
		values.put("severtime", System.currentTimeMillis() + "");
		values.put("url", url);
		values.put("json", e.getJson());
		return mHelper.insert("entity_cache_name", values);
		}
	}
	
	
	public static void saveEntitys(List<EZDrupalEntity> es, String url){
		synchronized(mHelper){
		for(int i = 0; i < es.size(); i++){
			EZDrupalEntity entity = es.get(i);
			saveEntity(entity, url);
		}
		
		}
	}
	
	/**
	 * The three overloads write the same zero severtime and differ only in which rows they match:
	 * id and type, url alone, or id and url.
	 */
	public static void updateEntitiysTime(EZDrupalEntity e){
		synchronized(mHelper){
		ContentValues values = new ContentValues();
		values.put("severtime",0);
		mHelper.update("entity_cache_name", values, "entity_id = ? and type = ?", new String[]{e.getID(),e.mName});
		}
	}
	
	public static void updateEntitiysTime(String url){
		synchronized(mHelper){
		ContentValues values = new ContentValues();
		values.put("severtime",0);
		mHelper.update("entity_cache_name", values, "url = ? ", new String[]{url});
		}
	}
	
	public static void updateEntitiysTime(String entityId, String url){
		synchronized(mHelper){
			ContentValues values = new ContentValues();
			values.put("severtime",0);
			mHelper.update("entity_cache_name", values, "entity_id = ? and url = ?",new String[]{entityId, url});
		}
	}
	
	public static boolean delete(EZDrupalEntity e){
		synchronized(mHelper){
		return mHelper.delete("entity_cache_name", "entity_id = ? and type = ?", new String[]{e.getID(), e.mName});
		}
	}
	
	public static boolean delete(String url){
		synchronized(mHelper){
		return mHelper.delete("entity_cache_name", "url = ?", new String[]{url});
		}
	}
	
	/**
	 * Only the first matching row is used, and a null cursor or no match gives null. The url key
	 * is the one used when saving, which EzEntityManager replaces with the entity name when no url
	 * is given.
	 */
	public static EZDrupalEntity readEntity(String type, String name, String url){
		synchronized(mHelper){
		EZDrupalEntity ee = null;
		Cursor cursor = mHelper.rawQuery("select * from entity_cache_name where type =? and entity_id =? and url =?", 
				new String[]{type, name, url});
		if(cursor != null && cursor.moveToNext()){
			ee = new EZDrupalEntity(cursor);
		}
		if(cursor != null){
			cursor.close();
		}
		return ee;
		}
	}
	
	/**
	 * Returns every row of this type stored under url, in cursor order, or an empty list when none
	 * match.
	 */
	public static List<EZDrupalEntity> readEntitys(String type, List<String> ids, String url){
		synchronized(mHelper){
		List<EZDrupalEntity> es = new ArrayList<EZDrupalEntity>();
		Cursor cursor = mHelper.rawQuery("select * from entity_cache_name where type =? and url =?",
				new String[]{type, url});
		if(cursor != null ){
			while(cursor.moveToNext()){
				EZDrupalEntity ee = new EZDrupalEntity(cursor);
				es.add(ee);
			}
			cursor.close();
		}
		return es;
		}
	}
	
}
