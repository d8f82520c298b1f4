package com.qualevik.sdk.authenticator.data;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The storages of the SDK: one for each authenticator's enrolment data, and a default one.
 */
public class StorageUtils {

    public static Storage getEnrolmentStorage(Context context, String authenticatorId) {
        return new Storage("enrolment." + authenticatorId + ".");
    }

    public static String getEnrolmentStorageType(Context context, String authenticatorId) {
        return "DataStore";
    }

    public static Storage getDefaultStorage(Context context) {
        return new Storage("default.");
    }

    /** Keeps a bundle of string, number and boolean values under a name. */
    public static void setBundle(Context context, String name, Bundle bundle) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, String.valueOf(bundle.get(key)));
        }
        getDefaultStorage(context).write("bundle." + name, json.toString());
    }

    /** The bundle kept under a name (its values as strings), empty when there is none. */
    public static Bundle getBundle(Context context, String name) throws Exception {
        Bundle bundle = new Bundle();
        String stored = getDefaultStorage(context).read("bundle." + name);
        if (stored != null) {
            JSONObject json = new JSONObject(stored);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
            }
        }
        return bundle;
    }

    public static void clearKeysFromBundle(Context context, String name, String[] keys) {
        try {
            Bundle bundle = getBundle(context, name);
            for (String key : keys) {
                bundle.remove(key);
            }
            setBundle(context, name, bundle);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
