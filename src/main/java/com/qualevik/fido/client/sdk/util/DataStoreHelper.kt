/*
 * Reads typed values from a preferences DataStore that ClientComponents supplies, blocking the
 * calling thread until the store emits its first snapshot. Each read looks the store up again and
 * falls back to a default when it is null: false for booleans, -1 for ints and null for strings.
 * The get methods delegate to the matching read methods. containsBoolean checks whether a key is
 * present rather than reading its value. Nothing here writes to the store.
 */
package com.qualevik.fido.client.sdk.util

import android.content.Context
import android.util.Log

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.qualevik.fido.client.sdk.core.impl.ClientComponents

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

class DataStoreHelper {


    /**
     * Tells a stored false apart from an absent key, which readBoolean cannot, since both give
     * false there. Returns false when no data store is available.
     */
    fun containsBoolean(context: Context, key: String): Boolean {
        val TAG = "DataStore"
        Log.d(TAG, "containsBoolean key : $key")
        val components = ClientComponents.getInstance();
        val dataPreferencesDataStore = components.getDataStore()

        val dataPreferencesKey = booleanPreferencesKey(key)
        var present = false;
        if (dataPreferencesDataStore != null) {
            // runBlocking holds the current thread until first() returns, so calling this from the
            // main thread stalls it for the whole read.
            runBlocking {
                val preferences = dataPreferencesDataStore.data.first();
                present = preferences.contains(dataPreferencesKey);
            }
        }
        Log.d(TAG, "containsBoolean returning: $present")
        return present;
    }
    fun getBoolean(key: String): Boolean {
        return readBoolean(key);
    }
    fun getInt(key: String): Int {
        return readInt(key);
    }
    /**
     * Same result as readString; it only adds a log of the value read.
     */
    fun getString(key: String): String? {
        val value: String? = readString(key);
        Log.d("dataStoree","getString 3 :" +value);
        return value;
    }


    fun readBoolean(key: String): Boolean {

        val components = ClientComponents.getInstance();
        val dataPreferencesDataStore = components.getDataStore()

        val dataPreferencesKey = booleanPreferencesKey(key)
        if (dataPreferencesDataStore != null) {
            return runBlocking {
                val preferences = dataPreferencesDataStore.data.first()
                 // An absent key reads as false.
                 preferences[dataPreferencesKey] ?: false
            }
        }else{
            return false;
        }
    }
    fun readInt(key: String): Int {
        val components = ClientComponents.getInstance();
        val dataPreferencesDataStore = components.getDataStore()
        if (dataPreferencesDataStore != null){
            val dataPreferencesKey = intPreferencesKey(key)
            return runBlocking {
                val preferences = dataPreferencesDataStore.data.first()
                // An absent key reads as -1, as a missing data store does.
                preferences[dataPreferencesKey] ?: -1
            }
        }else{
            return -1;
        }
    }

    fun readString(key: String): String? {
        val components = ClientComponents.getInstance();
        val dataPreferencesDataStore = components.getDataStore()
        val dataPreferencesKey = stringPreferencesKey(key)

        val TAG = "dataStoree";
        Log.d(TAG,"readString :"+ key);
        if (dataPreferencesDataStore != null){
            return runBlocking {
                val preferences = dataPreferencesDataStore.data.first()
                // An absent key yields null here, the same result as a missing data store, so
                // callers cannot tell the two apart.
                preferences[dataPreferencesKey]

            }
        }else{
            return null
        }
    }

}
