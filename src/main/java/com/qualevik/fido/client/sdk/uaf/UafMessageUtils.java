package com.qualevik.fido.client.sdk.uaf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class UafMessageUtils {

    /**
     * The app's UAF facet ID, "android:apk-key-hash:" and the base64 SHA-256 of its signing certificate; null when
     * the app has no signature to read.
     */
    @SuppressWarnings("deprecation")
    public static String getFacetId(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }
}
