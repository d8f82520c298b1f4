/*
 * Tests registration and step-up authentication with the fingerprint and face authenticators,
 * using Robolectric's fingerprint manager and camera shadows, the FIDO SDK and the relying-party
 * server. register() runs the SDK ceremony, performs the capture step on its screen, sends the
 * response to the server and tells the SDK the verdict. After that, authenticate() starts a
 * ceremony for a server transaction and leaves its capture screen open. Face tests feed the camera
 * synthetic frames: show() passes one frame, and showUntil() cycles frames until the ceremony
 * ends. The face liveness tests depend on varied frames passing and on one repeated frame failing
 * until lockout.
 */
package com.pelmevan.confidentid.fido.fragments;

import static com.pelmevan.confidentid.fido.Ceremony.transaction;
import static com.pelmevan.confidentid.fido.Ceremony.validate;
import static com.pelmevan.confidentid.fido.TestSupport.app;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevan.confidentid.fido.Ceremony;
import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.FaceFrames;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TestSupport;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthenticator;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.uaf.UafServerResponseCodes;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.veldenia.video.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Registration and step-up authentication with the fingerprint and face authenticators on the host's sensor and
 * camera, through the FIDO client and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintAndFaceTest {

    /**
     * The authenticator ids handed to each Ceremony and to getLockStatus.
     */
    private static final String FINGERPRINT = "D409#0102";
    private static final String FACE = "D409#0205";

    private IFidoSdk sdk;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        // Reports sensor hardware with one enrolled fingerprint, so the fingerprint authenticator
        // can be used.
        sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // The face authenticator needs a front camera feature, the camera permission and a front
        // camera entry before the SDK is set up.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceFrames.addFrontCamera();
        sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
    }

    @After
    public void tearDown() {
        // ShadowCamera keeps camera info in static state, so it is cleared here to keep the front
        // camera from leaking into the next test.
        ShadowCamera.clearCameraInfo();
    }

    /** Registers for the signed-in user, capturing as given, and has the server keep the key; its answer code. */
    private int register(String aaid, Consumer<Activity> capture) {
        // The request id is kept so the server can link the response to its challenge.
        CreateRegRequestResponse request = CoreApplication.getRelyingPartyComms().createRegPlusRequest();
        Ceremony ceremony = new Ceremony(aaid);
        sdk.register(request.getFidoRegistrationRequest(), ceremony);
        capture.accept(Ceremony.captureScreen());
        // The ceremony ends asynchronously after the capture, so this waits for it before reading
        // its error or response.
        await(ceremony::ended);
        assertNull(ceremony.error);
        CreateAuthenticator created = new CreateAuthenticator();
        created.setRegistrationChallengeId(request.getRegistrationRequestId());
        created.setFidoRegistrationResponse(ceremony.response);
        CreateAuthenticatorResponse verdict = CoreApplication.getRelyingPartyComms().createAuthenticator(created);
        // Gives the SDK the server's confirmation and its response code, narrowed to a short, so
        // it can finish the registration on its side.
        sdk.notifyUafResult(verdict.getFidoRegistrationConfirmation(), verdict.getFidoResponseCode().shortValue());
        return verdict.getFidoResponseCode();
    }

    /** A step-up transaction authenticated with the authenticator; the ceremony's capture screen is open. */
    private Ceremony authenticate(String aaid, CreateAuthRequestResponse request) {
        Ceremony ceremony = new Ceremony(aaid);
        // AuthenticatorFilter.None puts no limit on which authenticator answers; the Ceremony
        // picks the one with its id.
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        // Lets the main looper open the capture screen before callers look for it.
        idle();
        return ceremony;
    }

    /** Hands a frame to the face screen's camera as it would. */
    private static void show(Activity screen, byte[] frame) {
        ViewGroup preview = screen.findViewById(R.id.preview);
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof CameraPreview) {
                // Frames are dropped silently while no camera is open yet.
                Camera camera = ((CameraPreview) preview.getChildAt(i)).getCamera();
                if (camera != null) {
                    shadowOf(camera).invokePreviewCallback(frame);
                }
            }
        }
        // Runs the main looper so that updates the frame posts, such as messages and button
        // visibility, show before callers check them.
        idle();
    }

    /** Shows the frames in turn until the condition holds (the liveness check starts on a thread of its own). */
    private static void showUntil(Activity screen, BooleanSupplier done, byte[]... frames) throws Exception {
        // Cycles the frames, frames[i % frames.length], for at most 2000 rounds with a 2 ms sleep
        // between them, which gives the liveness thread time to reach a result.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            show(screen, frames[i % frames.length]);
            Thread.sleep(2);
        }
        assertTrue("the capture did not reach its end", done.getAsBoolean());
    }

    private static String info(Activity screen) {
        return ((TextView) screen.findViewById(R.id.infoFace)).getText().toString();
    }

    /** Takes a photo of the face on the registration screen and enrols it. */
    private static void enrolFace(Activity screen) {
        // Uses the frame that aFrameWithNoFaceGivesTheQualityMessage shows makes the take-photo
        // button visible.
        show(screen, FaceFrames.face(5, 0));
        screen.findViewById(R.id.takePhotoButton).performClick();
        screen.findViewById(R.id.doneButton).performClick();
        idle();
    }

    @Test
    public void aFingerprintRegistersAndApprovesAStepUpTransaction() {
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, register(FINGERPRINT, screen -> {
            // The capture screen must be in registration mode before the sensor reports success.
            assertEquals(screen.getString(R.string.fingerprint_register),
                    ((TextView) screen.findViewById(R.id.fingerprint_subtitle)).getText().toString());
            sensor.authenticationSucceeds();
        }));

        CreateAuthRequestResponse request = transaction("Pay 40 to Carol");
        Ceremony ceremony = authenticate(FINGERPRINT, request);
        Ceremony.captureScreen();
        sensor.authenticationSucceeds();
        await(ceremony::ended);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    @Test
    public void anUnrecognisedFingerIsAFailedAttempt() {
        register(FINGERPRINT, screen -> sensor.authenticationSucceeds());
        CreateAuthRequestResponse request = transaction("Add payee Dave");
        Ceremony ceremony = authenticate(FINGERPRINT, request);
        Ceremony.captureScreen();
        // A single unrecognised finger counts as attempt 1 while the authenticator stays UNLOCKED
        // with no error; the same ceremony then succeeds.
        sensor.authenticationFails();
        idle();
        assertEquals(1, ceremony.failedAttempts.size());
        assertEquals(1, ceremony.failedAttempts.get(0).getInt("attempt"));
        assertEquals("UNLOCKED", ceremony.failedAttempts.get(0).getString("lockStatus"));
        assertNull(ceremony.error);

        sensor.authenticationSucceeds();
        await(ceremony::ended);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    @Test
    public void aFaceRegistersAndApprovesAStepUpTransactionOnceFoundLive() throws Exception {
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, register(FACE, FingerprintAndFaceTest::enrolFace));

        CreateAuthRequestResponse request = transaction("Pay 60 to Erin");
        Ceremony ceremony = authenticate(FACE, request);
        // Four different frames in turn pass the liveness check, and the server accepts the
        // response.
        showUntil(Ceremony.captureScreen(), ceremony::ended, FaceFrames.face(5, 0), FaceFrames.face(5, 3),
                FaceFrames.face(5, -2), FaceFrames.face(5, 1));
        assertNull(ceremony.error);
        assertEquals(UafServerResponseCodes.OPERATION_COMPLETED, validate(request, ceremony.response));
    }

    @Test
    public void aFrameWithNoFaceGivesTheQualityMessage() {
        Ceremony ceremony = new Ceremony(FACE);
        sdk.register(CoreApplication.getRelyingPartyComms().createRegPlusRequest().getFidoRegistrationRequest(),
                ceremony);
        Activity screen = Ceremony.captureScreen();
        show(screen, FaceFrames.blank());
        assertEquals(screen.getString(R.string.face_quality_no_face), info(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.takePhotoButton).getVisibility());
        // This frame draws the centring message instead of the no-face one.
        show(screen, FaceFrames.face(5, 120));
        assertEquals(screen.getString(R.string.face_quality_center), info(screen));
        show(screen, FaceFrames.face(5, 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.takePhotoButton).getVisibility());
    }

    @Test
    public void aStillPhotoFailsTheLivenessCheckUntilTheFaceLocks() throws Exception {
        register(FACE, FingerprintAndFaceTest::enrolFace);
        Ceremony ceremony = authenticate(FACE, transaction("Pay 80 to Mallory"));
        // The same frame repeated fails the liveness check on each try; after five failed
        // attempts, the fifth with errorCode 300, the ceremony ends in USER_LOCKOUT and the
        // authenticator is Locked.
        showUntil(Ceremony.captureScreen(), ceremony::ended, FaceFrames.face(5, 0));
        assertEquals(Error.USER_LOCKOUT.getCode(), ceremony.error.getCode());
        assertEquals(5, ceremony.failedAttempts.size());
        assertEquals(300, ceremony.failedAttempts.get(4).getInt("errorCode"));
        assertEquals(IFidoSdk.LockStatus.Locked, sdk.getLockStatus(FACE));
    }

    @Test
    public void aTimeoutWithNoFaceSeenIsNotCounted() {
        register(FACE, FingerprintAndFaceTest::enrolFace);
        Ceremony ceremony = authenticate(FACE, transaction("Pay 5 to Frank"));
        Activity screen = Ceremony.captureScreen();
        show(screen, FaceFrames.blank());
        // Thirty seconds pass with only a blank frame seen; the result must be a warning toast,
        // with no failed attempt counted and no error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(screen.getString(R.string.face_verify_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(ceremony.failedAttempts.isEmpty());
        assertNull(ceremony.error);
    }
}
