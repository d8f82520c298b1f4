/*
 * Reads single typed values synchronously from a Preferences DataStore held in a shared companion
 * field. Each reader builds a typed key from the given name and blocks the calling thread with
 * runBlocking until the store's first snapshot arrives. When the field is null, the reader returns
 * a fallback instead. The field must be assigned before any read can return stored data.
 */
package com.qualevik.sdk.authenticator.util

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

class DataStoreHelper {

    companion object {
        private const val TAG = "DataStoreAuth"

        /**
         * Shared by every instance and exposed to Java as a plain static field. While it is null,
         * the readers return null, false, -1 and false respectively.
         */
        @JvmField
        var preferenceDataStore : DataStore<Preferences>? = null
    }

    fun getString(key: String): String? {
        val stringKey = stringPreferencesKey(key)
        var value: String? = null
        Log.d(TAG, "DataStoreHelper getString key: $key")
        preferenceDataStore?.let {
            Log.d(TAG, "DataStoreHelper getString preferenceDataStore != null")
            value = runBlocking {
                Log.d(TAG, "DataStoreHelper getString runBlocking")
                it.data.map {
                    // A missing key maps to null here; first() takes only the current snapshot and
                    // then stops collecting.
                    it[stringKey]
                }.first()
            }
        } ?: kotlin.run {
            Log.d(TAG, "DataStoreHelper getString returns null")
        }
        return value
    }

    fun getBoolean(key: String): Boolean {
        val booleanKey = booleanPreferencesKey(key)
        var value: Boolean = false
        Log.d(TAG, "DataStoreHelper getBoolean key: $key")
        preferenceDataStore?.let {
            Log.d(TAG, "DataStoreHelper getBoolean preferenceDataStore != null")
            value = runBlocking {
                Log.d(TAG, "DataStoreHelper getBoolean runBlocking")
                it.data.map {
                    // The key must already exist, because !! on a missing entry throws
                    // NullPointerException out of runBlocking. hasBoolean can check for the key
                    // first.
                    it[booleanKey]!!
                }.first()
            }
        } ?: kotlin.run {
            Log.d(TAG, "DataStoreHelper getBoolean returns false")
        }
        return value
    }

    fun getInt(key: String): Int {
        val intKey = intPreferencesKey(key)
        // This -1 is returned only when the store field is null; a missing key fails at the !!
        // below instead.
        var value: Int = -1
        Log.d(TAG, "DataStoreHelper getInt key: $key")
        preferenceDataStore?.let {
            Log.d(TAG, "DataStoreHelper getInt preferenceDataStore != null")
            value = runBlocking {
                Log.d(TAG, "DataStoreHelper getInt runBlocking")
                it.data.map {
                    it[intKey]!!
                }.first()
            }
        } ?: kotlin.run {
            Log.d(TAG, "DataStoreHelper getInt returns -1")
        }
        return value
    }

    fun hasBoolean(key: String): Boolean {
        Log.d(TAG, "hasBoolean key: $key")
        var hasKey = false
        val booleanKey = booleanPreferencesKey(key)
        preferenceDataStore?.let {
            runBlocking {
                it.data.map {
                    // The lambda sets the outer variable as a side effect, and first() makes it
                    // run once, on the current snapshot.
                    hasKey = it.contains(booleanKey)
                }.first()
            }
        }
        Log.d(TAG, "hasBoolean result: $hasKey")
        return hasKey
    }

}
