/*
 * A ListPreference whose labels and stored values come from two in-memory lists instead of XML
 * arrays; each constructor seeds one pair and copies the lists into the parent.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;

import org.json.JSONObject;

public class MktThemeListPreference extends ListPreference {

    JSONObject json = null;

    /**
     * Paired by index with myEntryValues: label i is stored as value i.
     */
    ArrayList<String> myEntries = new ArrayList<>();
    ArrayList<String> myEntryValues = new ArrayList<>();

    public MktThemeListPreference(Context context) {
        super(context);
        myEntries.add("one");
        myEntryValues.add("one1");
        // Passes the overridden getters' arrays so the parent's fields match the lists.
        setEntries(this.getEntries());
        setEntryValues(this.getEntryValues());
    }

    @Override
    public CharSequence[] getEntries() {
        // Builds a new array on each call, so later list changes show up.
        return myEntries.toArray(new CharSequence[myEntries.size()]);
    }

    @Override
    public CharSequence[] getEntryValues() {
        return myEntryValues.toArray(new CharSequence[myEntryValues.size()]);
    }

    public MktThemeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        myEntries.add("one");
        myEntryValues.add("one1");
        setEntries(this.getEntries());
        setEntryValues(this.getEntryValues());
    }
}
