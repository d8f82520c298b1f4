package com.qualevik.sdk.authenticator.capture.ados;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.authenticator.util.BundleUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Capture data encryption method 1: the data under a fresh AES-256-GCM key (the capture data encryption key, cdek),
 * and the cdek under the server's RSA public key (OAEP), which the request gives as "capture.publicKey" (base64
 * X.509). Writes capture.schemeId, capture.iv, capture.data and capture.cdek.
 */
public class CDEM1CaptureDataEncryptor implements CaptureDataEncryptor {

    @Override
    public void encryptCaptureData(byte[] data, Bundle requestParams, Bundle responseParams) throws Exception {
        String serverKey = BundleUtils.getString(requestParams, "capture.publicKey", null);
        if (serverKey == null) {
            throw new IllegalArgumentException("The request has no key to encrypt the captured data for.");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey cdek = generator.generateKey();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, cdek, new GCMParameterSpec(128, iv));
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(serverKey, Base64.DEFAULT)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        responseParams.putString("capture.schemeId", "CDEM1");
        responseParams.putString("capture.iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        responseParams.putString("capture.data", Base64.encodeToString(aes.doFinal(data), Base64.NO_WRAP));
        responseParams.putString("capture.cdek", Base64.encodeToString(rsa.doFinal(cdek.getEncoded()), Base64.NO_WRAP));
    }
}
