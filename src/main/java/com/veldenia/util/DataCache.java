package com.veldenia.util;

import android.content.Intent;
import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Passes objects within the process by reference where a Parcel or an Intent would copy them (large enrolments, live
 * sessions): the object stays in this cache and only its key is written.
 */
public final class DataCache {

    private static final Map<String, Object> cache = new HashMap<>();
    private static final AtomicLong nextKey = new AtomicLong();

    private DataCache() {
    }

    private static String put(Object value) {
        String key = "datacache:" + nextKey.incrementAndGet();
        synchronized (cache) {
            cache.put(key, value);
        }
        return key;
    }

    /** Writes the key of the object into the parcel. */
    public static void putParcelField(Parcel out, Object value) {
        out.writeString(put(value));
    }

    /** Reads a key written by {@link #putParcelField} and returns its object (null when it is unknown). */
    public static Object getParcelField(Parcel in) {
        String key = in.readString();
        synchronized (cache) {
            return cache.get(key);
        }
    }

    /** Puts the key of the object into the intent under the given name. */
    public static void putIntentExtra(Intent intent, String name, Object value) {
        intent.putExtra(name, put(value));
    }
}
