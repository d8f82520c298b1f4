package com.pelmevan.confidentid.fido.fragments;

import com.qualevik.sdk.authenticator.Authenticator;
import com.qualevik.sdk.authenticator.DefaultCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.fragments.face.AuthenticateFaceFragment;
import com.pelmevan.confidentid.fido.fragments.face.RegisterFaceFragment;
import com.pelmevan.confidentid.fido.fragments.finger.FingerprintFragment;
import com.pelmevan.confidentid.fido.fragments.palm.AuthenticatePalmFragment;
import com.pelmevan.confidentid.fido.fragments.palm.RegisterPalmFragment;
import com.pelmevan.confidentid.fido.fragments.passcode.AuthenticatePasscodeFragment;
import com.pelmevan.confidentid.fido.fragments.passcode.RegisterPasscodeFragment;
import com.pelmevan.confidentid.fido.fragments.pattern.AuthenticatePatternFragment;
import com.pelmevan.confidentid.fido.fragments.pattern.RegisterPatternFragment;
import com.pelmevan.confidentid.fido.fragments.voice.AuthenticateVoiceFragment;
import com.pelmevan.confidentid.fido.fragments.voice.RegisterVoiceFragment;

/**
 * Chooses the capture fragment for each authenticator factor. Any factor not handled here goes to
 * the default factory.
 */
public class CustomCaptureFragmentFactory extends DefaultCaptureFragmentFactory {

    @Override
    public Class<?> getAuthenticationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        Class<?> captureFragment;

        //Determine whether passcode, fingerprint, palm, face, pattern or voice is required.
        if (factor == Authenticator.Factor.PASSCODE) {
            //The user is using the passcode authenticator.
            //Return the passcode authentication fragment.
            captureFragment = AuthenticatePasscodeFragment.class;
            // Choosing an authentication fragment also records that authenticator's AAID as a side
            // effect. Every call updates it, even if the fragment is never shown.
            CoreApplication.setLastAuthAAID("D409#0302");
        } else if (factor == Authenticator.Factor.FINGERPRINT) {
            //The user is using the fingerprint authenticator.
            //Return the fingerprint authentication fragment.
            captureFragment = FingerprintFragment.class;
            // Fingerprint has its own authentication fragment here but no registration branch
            // below.
            CoreApplication.setLastAuthAAID("D409#0102");
        } else if (factor == Authenticator.Factor.HAND) {
            //The user is using the palm authenticator.
            //Return the palm authentication fragment.
            captureFragment = AuthenticatePalmFragment.class;
            CoreApplication.setLastAuthAAID("D409#0902");
        } else if (factor == Authenticator.Factor.FACE) {
            //The user is using the face authenticator.
            //Return the face authentication fragment.
            captureFragment = AuthenticateFaceFragment.class;
            CoreApplication.setLastAuthAAID("D409#0205");
        } else if (factor == Authenticator.Factor.PATTERN) {
            //The user is using the pattern authenticator.
            //Return the pattern authentication fragment.
            captureFragment = AuthenticatePatternFragment.class;
            CoreApplication.setLastAuthAAID("D409#0502");
        } else if (factor == Authenticator.Factor.VOICE) {
            //The user is using the voice authenticator.
            //Return the voice authentication fragment.
            captureFragment = AuthenticateVoiceFragment.class;
            CoreApplication.setLastAuthAAID("D409#0402");
        }
        else
        {
            // Unlisted factors set no AAID, so the value recorded by an earlier call stays in
            // place.
            captureFragment=super.getAuthenticationFragment(factor, type);
        }

        return captureFragment;
    }

    /**
     * Registration records no AAID. Only authentication updates it.
     */
    @Override
    public Class<?> getRegistrationFragment(Authenticator.Factor factor, Authenticator.Type type) {
        Class<?> captureFragment;

        //Determine whether passcode, face, pattern, voice or palm is required.
        if (factor == Authenticator.Factor.PASSCODE) {
            //The user is using the passcode authenticator.
            //Return the passcode registration fragment.
            captureFragment = RegisterPasscodeFragment.class;
        } else if (factor == Authenticator.Factor.FACE) {
            //The user is using the face authenticator.
            //Return the face registration fragment.
            captureFragment = RegisterFaceFragment.class;
        } else if (factor == Authenticator.Factor.PATTERN) {
            //The user is using the pattern authenticator.
            //Return the pattern registration fragment.
            captureFragment = RegisterPatternFragment.class;
        } else if (factor == Authenticator.Factor.VOICE) {
            //The user is using the voice authenticator.
            //Return the voice registration fragment.
            captureFragment = RegisterVoiceFragment.class;
        } else if (factor == Authenticator.Factor.HAND) {
            //The user is using the palm authenticator.
            //Return the palm registration fragment.
            captureFragment = RegisterPalmFragment.class;
        } else {
            // Fingerprint is not matched above, so fingerprint registration uses the default
            // factory's fragment.
            captureFragment = super.getRegistrationFragment(factor, type);
        }

        return captureFragment;
    }

}
