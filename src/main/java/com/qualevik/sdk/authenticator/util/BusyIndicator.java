/*
 * Keeps at most one progress dialog per activity in a shared map. Each dialog is created and
 * dismissed on its activity's UI thread, and every access locks the map.
 */
package com.qualevik.sdk.authenticator.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A progress dialog over an activity while it waits. Both calls may come from any thread.
 */
public class BusyIndicator {

    /**
     * Keyed by activity; an entry means a dialog has been shown for that activity.
     */
    private static final Map<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void setBusy(final Activity activity, boolean busy, final String message, final boolean cancelable,
                               final boolean cancelOnTouchOutside) {
        if (!busy) {
            setNotBusy(activity);
            return;
        }
        activity.runOnUiThread(() -> {
            synchronized (dialogs) {
                // A finishing activity gets no dialog. A second busy call for the same activity is
                // ignored rather than stacking a second dialog.
                if (activity.isFinishing() || dialogs.containsKey(activity)) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(message);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                dialog.show();
                dialogs.put(activity, dialog);
            }
        });
    }

    public static void setNotBusy(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            synchronized (dialogs) {
                // The entry is removed even when the dialog was already closed, which lets the
                // next setBusy show a new one.
                ProgressDialog dialog = dialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
