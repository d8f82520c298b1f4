package com.pelmevan.confidentid.fido.fragments.voice;

import com.pelmevan.confidentid.fido.R;

/**
 * Voice verification: each recording that passes the quality check is compared with the enrolled voice (on the
 * device, or by the server in the server-side mode); one that does not match is a failed attempt and the user
 * tries again until the authenticator locks.
 */
public class AuthenticateVoiceFragment extends BaseVoiceFragment {

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.voice_verified;
    }

    @Override
    protected int getCaptureFailedMessageId() {
        return R.string.voice_not_recognised;
    }

    @Override
    protected void onSample(byte[] audio, String format) {
        info.setText(R.string.voice_verifying);
        getController().verifyAudio(audio, format, null, new VoiceCaptureListener());
    }
}
