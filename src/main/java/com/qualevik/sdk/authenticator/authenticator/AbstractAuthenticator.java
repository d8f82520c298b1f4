package com.qualevik.sdk.authenticator.authenticator;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureControllerProtocol;
import com.qualevik.sdk.authenticator.controller.ControllerConfiguration;
import com.qualevik.sdk.authenticator.data.Storage;
import com.qualevik.sdk.authenticator.data.StorageUtils;

/**
 * The base of the embedded authenticators: it keeps the context and configuration it was initialised with, makes
 * the controller for each capture, and removes the enrolled data on reset.
 */
public abstract class AbstractAuthenticator implements Authenticator {

    private Context context;
    private CaptureFragmentFactory captureFragmentFactory;
    private Bundle configuration = new Bundle();

    public void initialize(Context context, CaptureFragmentFactory factory, Bundle configuration) {
        this.context = context.getApplicationContext();
        this.captureFragmentFactory = factory;
        if (configuration != null) {
            this.configuration = configuration;
        }
    }

    public Context getContext() {
        return context;
    }

    public CaptureFragmentFactory getCaptureFragmentFactory() {
        return captureFragmentFactory;
    }

    /** The SDK configuration this authenticator was initialised with. */
    protected Bundle getConfiguration() {
        return configuration;
    }

    /** The controller class that captures this authenticator's factor. */
    protected abstract Class<?> getDefaultController();

    protected abstract boolean isEnrolled() throws Exception;

    /** The names of the enrolment data this authenticator keeps in its enrolment storage. */
    protected abstract String[] getEncryptedFilenames();

    protected abstract void removeEnrolledData() throws Exception;

    /**
     * Makes and initialises the controller of one capture (registration or verification). The extensions are the
     * configuration's entries that name this factor ("com.qualevik.face.recognition.timeout" gives a face
     * authenticator "recognition.timeout") followed by the given ones.
     */
    public CaptureControllerProtocol createController(boolean registration, Bundle extensions) throws Exception {
        Bundle attributes = new Bundle();
        String factorPrefix = "com.qualevik." + factorKey() + ".";
        for (String key : configuration.keySet()) {
            if (key.startsWith(factorPrefix)) {
                attributes.putString(key.substring(factorPrefix.length()), String.valueOf(configuration.get(key)));
            }
        }
        attributes.putAll(extensions);
        attributes.putString(BaseCaptureController.AUTHENTICATOR_ID, getID());
        attributes.putString(BaseCaptureController.MODE, (registration
                ? ControllerConfiguration.AuthenticationMode.ENROL
                : ControllerConfiguration.AuthenticationMode.VERIFY).name());
        CaptureControllerProtocol controller =
                (CaptureControllerProtocol) getDefaultController().getDeclaredConstructor().newInstance();
        controller.initialize(context, attributes);
        return controller;
    }

    private String factorKey() {
        switch (getFactor()) {
            case FINGERPRINT:
                return "finger";
            default:
                return getFactor().name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /** Removes the enrolment data of this authenticator. */
    public void reset() throws Exception {
        Storage storage = StorageUtils.getEnrolmentStorage(context, getID());
        for (String name : getEncryptedFilenames()) {
            storage.remove(name);
        }
    }

    /** Whether the credential's enrolment data existed; a subclass then removes it, so the user enrols again. */
    public boolean reenroll(String credentialId) throws Exception {
        return isEnrolled();
    }

    /** Called when a registration of this authenticator is removed; true when its credential existed. */
    public boolean deregister(String registrationId, String credentialId, boolean credentialExists) throws Exception {
        return credentialExists;
    }
}
