package com.pelmevan.confidentid.fido.fragments.voice;

import com.pelmevan.confidentid.fido.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice enrolment: the user says the phrase until three recordings have passed the quality check, which are then
 * enrolled (on the device, or by the server in the server-side mode). A failed enrolment starts over.
 */
public class RegisterVoiceFragment extends BaseVoiceFragment {

    /** The recordings an enrolment takes. */
    private static final int SAMPLES = 3;

    private final List<byte[]> samples = new ArrayList<>();

    @Override
    protected int getCaptureSuccessMessageId() {
        return R.string.voice_enrolled;
    }

    @Override
    protected void onSample(byte[] audio, String format) {
        samples.add(audio);
        if (samples.size() < SAMPLES) {
            info.setText(getString(R.string.voice_sample_accepted, samples.size(), SAMPLES));
            allowRecording();
            return;
        }
        info.setText(R.string.voice_enrolling);
        getController().enrollAudio(new ArrayList<>(samples), format, result -> {
            if (result.getErrorCode() != 0) {
                showMessage(getController().getVoiceSdkErrorMessage(result.getErrorCode()), false);
                onRecapture();
            }
        }, new VoiceCaptureListener());
    }

    @Override
    protected void onRecapture() {
        if (samples.size() >= SAMPLES) {
            samples.clear();
        }
        super.onRecapture();
    }
}
