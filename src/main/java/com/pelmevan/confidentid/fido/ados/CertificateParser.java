package com.pelmevan.confidentid.fido.ados;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Reads an X.509 certificate given as PEM or DER and gives it back as PEM; anything else is refused.
 */
public class CertificateParser {

    public String parse(byte[] certificate) throws CertificateException {
        Certificate parsed = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.encodeToString(parsed.getEncoded(), Base64.DEFAULT)
                + "-----END CERTIFICATE-----\n";
    }
}
