package com.qualevik.sdk.crypto;

import android.os.Bundle;
import android.util.Base64;

import com.qualevik.sdk.authenticator.data.Storage;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A software key store of EC P-256 key pairs kept in the SDK's store: the device has no key store this SDK can
 * use, so the keys are protected as the rest of its data is.
 */
public class SecureKeyStore {

    private final Storage storage;

    SecureKeyStore(Storage storage) {
        this.storage = storage;
    }

    public String getType() {
        return "Software";
    }

    public boolean hasKey(String alias) throws Exception {
        return storage.exists(alias + ".private");
    }

    /** Creates a key pair; the parameters may carry an attestation challenge, which software keys cannot answer. */
    public void createKeyPair(String alias, Bundle parameters) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        storage.write(alias + ".private", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
        storage.write(alias + ".public", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    /** Software keys have no attestation. */
    public String getKeyAttestationData(String alias) {
        return null;
    }

    /** The X.509 SubjectPublicKeyInfo of a key. */
    public byte[] getPublicKey(String alias) throws Exception {
        return Base64.decode(storage.read(alias + ".public"), Base64.NO_WRAP);
    }

    /** Signs data with SHA256withECDSA. */
    public byte[] sign(String alias, byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(storage.read(alias + ".private"), Base64.NO_WRAP)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    public void deleteKey(String alias) throws Exception {
        storage.remove(alias + ".private");
        storage.remove(alias + ".public");
    }
}
