package com.ez08.tools;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory string cache with no eviction. ConcurrentHashMap rejects null keys and
 * values.
 */
public class EzCacheHelper {
    private  static EzCacheHelper instance;
    Context context;
    Map<String, String> cacheMap;

    public EzCacheHelper(Context context) {
        this.context = context;
        cacheMap = new ConcurrentHashMap<String, String>();
    }

    /**
     * Only the first context is kept. Contexts passed on later calls are ignored.
     */
    public static synchronized EzCacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EzCacheHelper(context);
        }
        return instance;
    }

    public String get(String url) {
        Log.e("EzCacheHelper", "get  key-- >" + url);
        return cacheMap.get(url);
    }

    public void put(String key, String value) {
        Log.e("EzCacheHelper", "put  key-- >" + key + "---->value" + value);
        cacheMap.put(key, value);
    }

    public boolean isCached(String url) {
        return get(url) !=null;
    }

    /**
     * Only reports more than 20 entries; callers decide when to clear.
     */
    public boolean isFull() {
        return cacheMap.size() > 20;
    }

    /**
     * Removes keys that end with url or contain url + "?" or url + "&". For example, "/news"
     * removes both "h/news" and "h/news?p=2", and "/news?t=1" removes "h/news?t=1&page=2". The
     * concurrent map allows removal while iterating.
     */
    public void clear(String url) {
        for (String key : cacheMap.keySet()) {
            if (key.endsWith(url) || key.contains(url + "?") || key.contains(url + "&")) {
                cacheMap.remove(key);
            }
        }
    }

    public void clearAll() {
        cacheMap.clear();
    }
}
