/*
 * Tests voice enrolment and verification through the app's voice capture screens, with the FIDO
 * server's verdict checked. setUp installs a Microphone as the ShadowAudioRecord source, and say()
 * builds PCM utterances for it to return. speak() presses Record, waits until the utterance has
 * been read, presses Record again to stop, and returns the screen's message. Each test must call
 * initialise before it uses sdk, which picks checking on the device or on the server. Relay
 * extends Ceremony to keep the server data it passes on and to carry the open request's id.
 */
package com.pelmevan.confidentid.fido.fragments.voice;

import static com.pelmevan.confidentid.fido.Ceremony.transaction;
import static com.pelmevan.confidentid.fido.Ceremony.validate;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.Ceremony;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.IRelyingPartyComms;
import com.pelmevan.confidentid.fido.TestSupport;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthenticator;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.qualevik.fido.client.sdk.core.IServerDataAuthenticateCallback;
import com.qualevik.sdk.voice.DaonVoice;
import com.qualevik.sdk.voice.DaonVoiceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Voice enrolment and verification through the voice screens, on the device and checked by the stand-in server;
 * the microphone hears synthetic voices (harmonics of a pitch shaped by three formants).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Every ceremony here is built with this authenticator id.
     */
    private static final String VOICE = "D409#0402";
    /**
     * Three formant frequencies in Hz. The two sets differ, so the two synthetic voices can be
     * told apart.
     */
    private static final double[] ALICE = {700, 1200, 2600};
    private static final double[] BOB = {400, 2000, 2900};

    private final Microphone microphone = new Microphone();
    /**
     * The fixed seed makes the pitch jitter, phases and noise repeat on every run, but only for
     * the same order of say() calls.
     */
    private final Random random = new Random(7);
    private IFidoSdk sdk;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The source feeds every AudioRecord in the test; tearDown removes it so later tests do
        // not read it.
        ShadowAudioRecord.setSource(microphone);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Initialises the FIDO client with the voice screens, the voice checked on the device or by the server. */
    private void initialise(boolean serverSide) {
        Bundle configuration = new Bundle();
        // The mode flag is stored as the string "true" or "false".
        configuration.putString("com.qualevik.sdk.voice.ados", String.valueOf(serverSide));
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory(), configuration);
    }

    /** Six syllables of a voice between quiet pauses, 2.5 s at 16 kHz; gain 0 is silence, a large one clips. */
    private short[] say(double pitch, double[] formants, double gain) {
        // 40000 samples are 2.5 s at 16000 samples per second.
        double[] x = new double[40000];
        // The pitch is jittered by about 3% per utterance, so no two utterances of one voice are
        // identical.
        double f0 = pitch * (1 + 0.03 * random.nextGaussian());
        for (int syllable = 0; syllable < 6; syllable++) {
            // Syllables start at 4800 + 5600·n samples and last 4000, leaving 1600-sample pauses.
            // The sixth, n = 5, runs from 32800 to 36800, inside the buffer.
            int start = 4800 + syllable * 5600;
            // Only harmonics below 3800 Hz are summed; at a pitch of exactly 120 that is k = 1 to
            // 31, since 31·120 = 3720 and 32·120 = 3840.
            for (int k = 1; k * f0 < 3800; k++) {
                double amplitude = 0, phase = 2 * Math.PI * random.nextDouble();
                for (double formant : formants) {
                    // Each formant adds a peak of height 1 and half-width 120 Hz. A harmonic 120
                    // Hz from a formant gets 0.5 from it.
                    amplitude += 1 / (1 + Math.pow((k * f0 - formant) / 120, 2));
                }
                for (int i = 0; i < 4000; i++) {
                    // The half-sine envelope rises from 0 to 1 at the syllable's midpoint and
                    // back, and each harmonic has a random phase.
                    x[start + i] += gain * amplitude * Math.sin(Math.PI * i / 4000)
                            * Math.sin(2 * Math.PI * k * f0 * i / 16000 + phase);
                }
            }
        }
        short[] pcm = new short[x.length];
        for (int i = 0; i < x.length; i++) {
            // Adds noise with a standard deviation of 0.0015, about 49 in sample units, then
            // scales to 16-bit range and clamps. Gain 0 leaves only the noise, and gain 1.5 pushes
            // the peaks into the clamp.
            pcm[i] = (short) Math.max(-32768, Math.min(32767, Math.round((x[i] + 0.0015 * random.nextGaussian()) * 32768)));
        }
        return pcm;
    }

    private short[] alice() {
        return say(120, ALICE, 0.08);
    }

    private short[] bob() {
        return say(210, BOB, 0.08);
    }

    /** Records an utterance on the voice screen (Record, the microphone hears it, Stop) and waits for its check. */
    private String speak(Activity screen, Ceremony ceremony, short[] utterance) {
        // The microphone is loaded before Record is pressed, so the recording reads this utterance
        // from its first sample.
        Button record = screen.findViewById(R.id.voice_record);
        await(record::isEnabled);
        microphone.hear(utterance);
        record.performClick();
        // Stop is pressed only after every sample has been read, so the whole utterance is
        // captured.
        await(microphone::heard);
        record.performClick();
        // After the last sample the ceremony may end without Record becoming enabled again, so
        // either condition ends the wait.
        await(() -> record.isEnabled() || ceremony.ended());
        return ((TextView) screen.findViewById(R.id.voice_info)).getText().toString();
    }

    private IRelyingPartyComms comms() {
        return CoreApplication.getRelyingPartyComms();
    }

    /** Registers the voice authenticator with the utterances after the given refused ones; the server's verdict. */
    private CreateAuthenticatorResponse enrol(Relay ceremony, CreateRegRequestResponse request, short[]... said) {
        sdk.register(request.getFidoRegistrationRequest(), ceremony);
        Activity screen = Ceremony.captureScreen();
        for (short[] utterance : said) {
            speak(screen, ceremony, utterance);
        }
        await(ceremony::ended);
        assertNull(ceremony.error);
        CreateAuthenticator created = new CreateAuthenticator();
        // The response is posted with this registration's challenge id, and the server's
        // confirmation and code are passed back to the SDK with notifyUafResult.
        created.setRegistrationChallengeId(request.getRegistrationRequestId());
        created.setFidoRegistrationResponse(ceremony.response);
        CreateAuthenticatorResponse verdict = comms().createAuthenticator(created);
        sdk.notifyUafResult(verdict.getFidoRegistrationConfirmation(), verdict.getFidoResponseCode().shortValue());
        return verdict;
    }

    private void enrol(short[]... said) {
        CreateRegRequestResponse request = comms().createRegPlusRequest();
        // The Relay carries the registration id and no transaction; the server must complete the
        // registration.
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, enrol(new Relay(request.getRegistrationRequestId(), null), request, said)
                .getFidoResponseCode().intValue());
    }

    @Test
    public void aReplayVerifyWithoutAPhraseIsAnsweredAsAReplayVerify() {
        List<String> answered = new ArrayList<>();
        // A dynamic proxy stands in for the callback and records the name of each method it
        // receives; every call returns null.
        DaonVoiceCallback callback = (DaonVoiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DaonVoiceCallback.class}, (proxy, method, args) -> {
                    answered.add(method.getName());
                    return null;
                });
        DaonVoice voice = new DaonVoice(TestSupport.app(), "EnUs", TestSupport.app().getFilesDir());
        voice.setPhraseId(null);
        // With no phrase set, a replay verify on two-byte buffers must answer with
        // verifyReplayComplete alone, only once.
        voice.verifyReplayAudio(new byte[2], new byte[2], callback);
        assertEquals(Collections.singletonList("verifyReplayComplete"), answered);
    }

    @Test
    public void enrolmentTakesThreeGoodSamplesAndRefusesSilentOrClippedOnes() {
        initialise(false);
        CreateRegRequestResponse request = comms().createRegPlusRequest();
        Relay ceremony = new Relay(request.getRegistrationRequestId(), null);
        sdk.register(request.getFidoRegistrationRequest(), ceremony);
        Activity screen = Ceremony.captureScreen();
        // Gain 0 is silence and is refused as too soft, and gain 1.5 clips and is refused as too
        // loud. Each refusal leaves the screen ready to record again.
        assertEquals(screen.getString(R.string.voice_too_soft), speak(screen, ceremony, say(120, ALICE, 0)));
        assertEquals(screen.getString(R.string.voice_too_loud), speak(screen, ceremony, say(120, ALICE, 1.5)));
        // The first good sample is counted as 1 of 3 needed.
        assertEquals(screen.getString(R.string.voice_sample_accepted, 1, 3), speak(screen, ceremony, alice()));
        speak(screen, ceremony, alice());
        speak(screen, ceremony, alice());
        await(ceremony::ended);
        assertNull(ceremony.error);
        // The two refused samples are the only failed attempts, and the third good sample
        // completes the registration.
        assertEquals(2, ceremony.failedAttempts.size());
    }

    @Test
    public void onlyTheEnrolledVoiceApprovesATransaction() {
        initialise(false);
        enrol(alice(), alice(), alice());
        CreateAuthRequestResponse request = transaction("Pay 40 to Carol");
        Ceremony ceremony = new Ceremony(VOICE);
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Activity screen = Ceremony.captureScreen();
        // A different voice is refused with not-recognised, counts one failed attempt, and leaves
        // the screen open.
        assertEquals(screen.getString(R.string.voice_not_recognised), speak(screen, ceremony, bob()));
        assertEquals(1, ceremony.failedAttempts.size());
        speak(screen, ceremony, alice());
        await(ceremony::ended);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    @Test
    public void fiveVoicesThatDoNotMatchLockTheAuthenticator() {
        initialise(false);
        enrol(alice(), alice(), alice());
        Ceremony ceremony = new Ceremony(VOICE);
        sdk.authenticate(transaction("Pay 90 to Dan").getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None,
                ceremony);
        Activity screen = Ceremony.captureScreen();
        for (int attempt = 0; attempt < 5; attempt++) {
            // Five non-matching voices in a row are spoken; the ceremony ends after the fifth.
            speak(screen, ceremony, bob());
        }
        await(ceremony::ended);
        assertEquals(Error.USER_LOCKOUT.getCode(), ceremony.error.getCode());
        // The fifth attempt's bundle, at index 4, reports the permanent lock.
        assertEquals("PERMANENT", ceremony.failedAttempts.get(4).getString("lockStatus"));
    }

    @Test
    public void theServerEnrolsAndChecksTheVoiceInServerSideMode() {
        // In server-side mode the server enrols the voice and checks it, and the app relays the
        // capture data.
        initialise(true);
        CreateRegRequestResponse registration = comms().createRegPlusRequest();
        Relay enrolment = new Relay(registration.getRegistrationRequestId(), null);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, enrol(enrolment, registration, alice(), alice(), alice()).getFidoResponseCode().intValue());

        CreateAuthRequestResponse request = transaction("Pay 15 to Erin");
        // The Relay holds the transaction's request id, so the server data is posted against this
        // authentication.
        Relay ceremony = new Relay(null, request);
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Activity screen = Ceremony.captureScreen();
        assertEquals("The voice does not match the enrolled one.", speak(screen, ceremony, bob()));
        speak(screen, ceremony, alice());
        await(ceremony::ended);
        assertNull(ceremony.error);
        // The server data kept by Relay is JSON that opens with this authenticator's aaid.
        assertTrue(ceremony.relayed.startsWith("{\"aaid\":\"" + VOICE + "\""));
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    /** The microphone: it hears the utterance it is given, then nothing more. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Both fields are volatile because the recording thread reads them while the test thread
         * calls hear and heard.
         */
        private volatile short[] audio = new short[0];
        private volatile int at;

        void hear(short[] utterance) {
            // The position is reset before the new audio is set.
            at = 0;
            audio = utterance;
        }

        boolean heard() {
            return at >= audio.length;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            // The read is capped by what is left, so a read never goes past the utterance's end.
            int count = Math.min(size, audio.length - at);
            if (count <= 0) {
                // When nothing is left it yields and returns 0 instead of blocking, so the
                // recorder keeps running until Stop.
                Thread.yield();
                return 0;
            }
            System.arraycopy(audio, at, buffer, offset, count);
            at += count;
            return count;
        }
    }

    /** A ceremony that posts server-side capture data to the stand-in as the open request's response, as the app does. */
    private final class Relay extends Ceremony {
        /**
         * The last server data this ceremony received.
         */
        String relayed;

        Relay(String registrationId, CreateAuthRequestResponse transaction) {
            super(VOICE);
            // Only one id is set, for registration or for authentication, and the other stays
            // null; Ceremony uses it to post the server data.
            registrationRequestId = registrationId;
            authenticationRequestId = transaction == null ? null : transaction.getAuthenticationRequestId();
        }

        @Override
        public void onServerData(String serverData, IServerDataAuthenticateCallback callback) {
            // The data is kept before Ceremony's handling passes it on.
            relayed = serverData;
            super.onServerData(serverData, callback);
        }
    }
}
