/*
 * Reads and writes values in the application's default SharedPreferences, looked up through the
 * default application context on every call. Each plain accessor has a ByUser twin that appends an
 * underscore and the current user id from UserCache to the key, so one logical key keeps a
 * separate value per user, and a value must be read back through the same form it was written
 * with. Single-value writes commit synchronously and return whether the write succeeded, while map
 * data is stored as one JSON string through Gson.
 */
package com.elrebex.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil
{
    public static boolean contains(String key)
    {
        return getDefaultPreferences().contains(key);
    }

    /**
     * With key "guide" and a user id of 42 the stored key becomes "guide_42"; the id is read at
     * call time, so after a user switch the same call points at different entries.
     */
    public static boolean containsByUser(String key)
    {
        return contains(String.format("%s_%s", key, UserCache.getInstance().getUserId()));
    }

    public static boolean getBoolean(String key, boolean defaultValue)
    {
        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static boolean getBooleanByUser(String key, boolean defaultValue)
    {
        return getBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    /**
     * A fresh lookup on each call rather than a cached field; every other method in this class
     * goes through here, so changing the backing store means changing only this method.
     */
    public static SharedPreferences getDefaultPreferences()
    {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getDefaultApplication());
    }

    /**
     * Expects the stored string to be a JSON object whose every value is itself a JSON object;
     * each value is converted to an instance of clazz by Gson and put into a new map under the
     * same key, so a map saved by putHashMapData with object values comes back here with string
     * keys.
     */
    public static <V> HashMap<String, V> getHashMapData(String key, Class<V> clazz)
    {
        SharedPreferences sp = getDefaultPreferences();
        String json = sp.getString(key, "");
        HashMap<String, V> map = new HashMap<String, V>();
        Gson gson = new Gson();
        //jsonParser来解析JSON字符串
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : obj.entrySet())
        {
            V v = gson.fromJson((JsonObject) entry.getValue(), clazz);
            map.put(entry.getKey(), v);
        }
        return map;
    }

    public static int getInt(String key, int defaultValue)
    {
        return getDefaultPreferences().getInt(key, defaultValue);
    }

    public static int getIntByUser(String key, int defaultValue)
    {
        return getInt(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    public static long getLong(String key, long defaultValue)
    {
        return getDefaultPreferences().getLong(key, defaultValue);
    }

    public static long getLongByUser(String key, long defaultValue)
    {
        return getLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    public static String getString(String key, String defaultValue)
    {
        return getDefaultPreferences().getString(key, defaultValue);
    }

    public static String getStringByUser(String key, String defaultValue)
    {
        return getString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), defaultValue);
    }

    /**
     * commit() writes to disk before returning and reports success, so callers can act on the
     * result, at the cost of blocking the calling thread while it writes.
     */
    public static boolean putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putBooleanByUser(String key, boolean value)
    {
        return putBoolean(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    /**
     * Writes only when the key is absent, so any existing value is kept; returns false when the
     * key already exists, otherwise the commit result.
     */
    public static boolean putDefaultBoolean(String key, boolean value)
    {
        if (!getDefaultPreferences().contains(key))
        {
            return putBoolean(key, value);
        }
        return false;
    }

    /**
     * Serialises the whole map to one JSON string with Gson; the returned flag reflects only
     * whether serialisation succeeded, because apply() writes in the background and reports no
     * outcome. If serialisation throws, apply() still runs with nothing pending.
     */
    public static <K, V> boolean putHashMapData(String key, Map<K, V> map)
    {
        boolean success = true;
        SharedPreferences sp = getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        try
        {
            Gson gson = new Gson();
            String strJson = gson.toJson(map);
            editor.putString(key, strJson);
        } catch (Exception e)
        {
            e.printStackTrace();
            success = false;
        }
        editor.apply();
        return success;
    }

    public static boolean putInt(String key, int value)
    {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putIntByUser(String key, int value)
    {
        return putInt(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putLong(String key, long value)
    {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putLongByUser(String key, long value)
    {
        return putLong(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean putString(String key, String value)
    {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putStringByUser(String key, String value)
    {
        return putString(String.format("%s_%s", key, UserCache.getInstance().getUserId()), value);
    }

    public static boolean remove(String key)
    {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean removeByUser(String key)
    {
        return remove(String.format("%s_%s", key, UserCache.getInstance().getUserId()));
    }
}
