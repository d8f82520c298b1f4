package com.pelmevan.confidentid.fido.fragments.voice;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.fragments.BaseCaptureFragment;
import com.pelmevan.confidentid.fido.fragments.Delay;
import com.qualevik.sdk.authenticator.controller.AuthenticatorError;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.voiceauthenticator.controller.VoiceControllerProtocol;

/**
 * Voice capture on one screen: the phrase to say, a message line and a button that starts and stops a recording.
 * A recording ends at the button or at the controller's time limit; the controller checks its quality, a refused
 * one is shown with its reason and a good one goes to the subclass.
 */
public abstract class BaseVoiceFragment extends BaseCaptureFragment {

    private static final int REQUEST_RECORD_AUDIO = 35;

    protected TextView info;
    private TextView phrase;
    private Button record;

    /** A recording that passed the quality check, in the controller's format ("wav" or "ogg"). */
    protected abstract void onSample(byte[] audio, String format);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_capture, container, false);
        phrase = view.findViewById(R.id.voice_phrase);
        info = view.findViewById(R.id.voice_info);
        record = view.findViewById(R.id.voice_record);
        record.setEnabled(false);
        record.setOnClickListener(button -> {
            if (getController().isRecording()) {
                stopRecording();
            } else {
                record.setText(R.string.voice_stop);
                info.setText(R.string.voice_listening);
                getController().startRecording(this::stopRecording);
            }
        });
        return view;
    }

    @Override
    public VoiceControllerProtocol getController() {
        return (VoiceControllerProtocol) super.getController();
    }

    @Override
    protected void start() {
        setParentActivityTerminationDelay(Delay.SHORT);
        if (checkPermissions(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO)) {
            startCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCapture();
        } else {
            completeCaptureWithError(new AuthenticatorError(1, getString(R.string.voice_permission_denied)));
        }
    }

    private void startCapture() {
        info.setText(R.string.voice_preparing);
        getController().startVoiceCapture(error -> {
            if (error != null) {
                completeCaptureWithError(new AuthenticatorError(1, error.getMessage()));
                return;
            }
            phrase.setText(getController().getPhraseToSpeak());
            info.setText(R.string.voice_say_phrase);
            record.setEnabled(true);
        }, new VoiceCaptureListener());
    }

    /** Ends the recording (at the button or at the time limit) and has its quality checked. */
    private void stopRecording() {
        record.setEnabled(false);
        record.setText(R.string.voice_record);
        info.setText(R.string.voice_checking);
        getController().stopRecording(result -> {
            if (result.getErrorCode() == 0) {
                onSample(result.getAudioData(), result.getAudioDataFormat());
            } else {
                showMessage(getController().getVoiceSdkErrorMessage(result.getErrorCode()), false);
                record.setEnabled(true);
            }
        }, new VoiceCaptureListener());
    }

    /** Lets the user record again. */
    protected void allowRecording() {
        record.setEnabled(true);
    }

    @Override
    protected void onRecapture() {
        allowRecording();
    }

    @Override
    protected void stop() {
        if (getController() != null && getController().isRecording()) {
            getController().cancelRecording();
        }
    }

    @Override
    protected void showMessage(String message, boolean longDuration) {
        info.setText(message);
    }

    /** Shows a sample refused by the voice engine with the engine's reason. */
    protected class VoiceCaptureListener extends DefaultCaptureCompleteListener {

        @Override
        protected String getAuthenticationErrorMessage(CaptureCompleteResult result) {
            AuthenticatorError error = result.getError();
            if (error != null && error.getCode() != 0 && (error.getMessage() == null || error.getMessage().isEmpty())) {
                return getController().getVoiceSdkErrorMessage(error.getCode());
            }
            return super.getAuthenticationErrorMessage(result);
        }
    }
}
