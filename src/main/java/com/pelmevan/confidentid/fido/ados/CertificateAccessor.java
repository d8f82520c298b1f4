package com.pelmevan.confidentid.fido.ados;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the alternative root certificate the user imported in Settings.
 */
public class CertificateAccessor {

    private static final String PREF_CERTIFICATE = "ados_root_cert_pem";

    public void storeCertificate(String pem, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_CERTIFICATE, pem).apply();
    }

    /** The stored certificate as base64 DER, or null when none is stored. */
    public String getCertificateBase64String(Context context) {
        String pem = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CERTIFICATE, null);
        if (pem == null) {
            return null;
        }
        return pem.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "")
                .replaceAll("\\s", "");
    }
}
