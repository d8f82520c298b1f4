/*
 * Tests the palm capture screens and controllers without going through FIDO. A
 * PalmCaptureController is built straight from a PalmAuthenticator, its host is wired to the ended
 * list, and it is optionally shown in a RegisterPalmFragment or AuthenticatePalmFragment inside a
 * Robolectric FragmentActivity. Synthetic PalmFrames pictures enter either through the shadow
 * camera1 preview callback or straight through processFrame. Results are read from ended, the
 * screen texts, toasts, the failed-attempt counter in shared preferences and PalmEngine's
 * enrolment state. Verification tests call enrol first, and they call camera() before show
 * whenever the camera2 preview or a camera1 hardware level must be set.
 */
package com.pelmevan.confidentid.fido.fragments.palm;

import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TestSupport;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.Authenticator.Lock;
import com.qualevik.sdk.authenticator.DefaultCaptureFragmentFactory;
import com.qualevik.sdk.authenticator.DynamicAuthenticator;
import com.qualevik.sdk.authenticator.controller.BaseCaptureController;
import com.qualevik.sdk.authenticator.controller.CaptureCompleteResult;
import com.qualevik.sdk.authenticator.controller.ClientLockingProtocol;
import com.qualevik.sdk.authenticator.controller.OnAttemptFailedListener;
import com.qualevik.sdk.authenticator.util.SharedPreference;
import com.qualevik.sdk.palmauthenticator.PalmErrorCodes;
import com.qualevik.sdk.palmauthenticator.authenticator.PalmAuthenticator;
import com.qualevik.sdk.palmauthenticator.controller.PalmEvent;
import com.qualevik.sdk.palmauthenticator.controller.PalmLivenessCheckResult;
import com.qualevik.sdk.palmauthenticator.controller.PalmSide;
import com.qualevik.sdk.palmauthenticator.controller.camera.CameraPreviewNew;
import com.qualevik.sdk.palmauthenticator.controller.camera.CameraPreviewOld;
import com.qualevik.sdk.palmauthenticator.controller.impl.PalmCaptureController;
import com.qualevik.sdk.palmauthenticator.palmApi.PalmEngine;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;
import com.qualevik.sdk.palmauthenticator.util.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The palm screens and controllers, begun behind the palm licence (the engine refuses every key, so the SDK does
 * not offer the palm): registration of both palms, verification with and without liveness, timeouts and lock-out.
 * Frames come through Robolectric's camera1 camera or straight to the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmTest {

    private final Context app = TestSupport.app();
    /**
     * Every capture result the controller hands to its host, in arrival order; the tests read
     * index 0 as the first result.
     */
    private final List<CaptureCompleteResult> ended = new ArrayList<>();
    /**
     * Kept so a test can destroy the activity and then check that the enrolment outlives the
     * screen.
     */
    private ActivityController<FragmentActivity> host;

    @Before
    public void setUp() {
        // The camera permission and a front-facing camera1 camera at 270 degrees are set up for
        // every test, so the camera1 preview can open even when camera() is never called.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The front camera; full camera2 support gets the camera2 preview, any other level the camera1 one. */
    private void camera(int camera2Level) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // The hardware level registered here decides which preview the fragment builds: FULL gives
        // CameraPreviewNew and LIMITED gives CameraPreviewOld.
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, camera2Level);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** The palm authenticator's default controller, as the SDK makes it, with the given extensions. */
    private PalmCaptureController controller(boolean registration, String... extensions) throws Exception {
        PalmAuthenticator palm = new PalmAuthenticator();
        // This overload is given no init callback, unlike the licence test below, so no success or
        // failure result is waited on here.
        palm.initialize(app, new DefaultCaptureFragmentFactory(), new Bundle());
        Bundle bundle = new Bundle();
        // Extensions are read as alternating key and value pairs, for example ("liveness.verify",
        // "true") gives one entry. An odd count would read past the array's end.
        for (int i = 0; i < extensions.length; i += 2) {
            bundle.putString(extensions[i], extensions[i + 1]);
        }
        PalmCaptureController controller = (PalmCaptureController) palm.createController(registration, bundle);
        // Each completed capture is appended to ended, which is how the tests see success, errors
        // and locking.
        controller.setHost(ended::add);
        return controller;
    }

    private <F extends BasePalmFragment> F show(F screen, PalmCaptureController controller) {
        // The controller is attached before the fragment is added, so it is in place when the
        // fragment starts.
        screen.setController(controller);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // commitNow attaches the fragment's views, and idle then runs the posted start-up work
        // before the test reads any text. Each call replaces host with a new activity.
        idle();
        return screen;
    }

    /** Enrols the person's palms through a registration controller (its screen not yet gone). */
    private void enrol(int person, PalmSide... sides) throws Exception {
        PalmCaptureController registration = controller(true);
        for (PalmSide side : sides) {
            // Each side gets its own startPalmCapture, and it is fed three frames moved by 0, 1
            // and 2 pixels.
            registration.setCurrentPalm(side);
            registration.startPalmCapture(null);
            for (int shift = 0; shift < 3; shift++) {
                registration.processFrame(PalmFrames.palm(person, side == PalmSide.RIGHT, shift), PalmFrames.WIDTH, PalmFrames.HEIGHT);
            }
            // Lets the controller's posted work for this side finish before the next side is
            // chosen.
            idle();
        }
        registration.completeCapture(null);
        // The registration's own result is dropped, so that ended[0] in the calling test is the
        // verification result.
        ended.clear();
    }

    private void cameraFrames(BasePalmFragment screen, int person, boolean right) {
        for (int shift = 0; shift < 3; shift++) {
            // The cast only works when the camera1 preview is in use; each frame is delivered as
            // if the shadow camera had captured it.
            shadowOf(((CameraPreviewOld) screen.cameraPreview).camera)
                    .invokePreviewCallback(PalmFrames.palm(person, right, shift));
        }
    }

    private static String text(BasePalmFragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private void awaitText(BasePalmFragment screen, int id, int expected) {
        // Polls until the view shows the given string resource.
        await(() -> text(screen, id).equals(app.getString(expected)));
    }

    /** The controller's count of failed attempts in a row, kept under its counter storage name. */
    private String failedAttempts(PalmCaptureController controller) throws Exception {
        // The counter's storage key comes from a private method, so it is read by reflection. The
        // value is a string count, and null means the counter has been removed.
        Method storageId = PalmCaptureController.class.getDeclaredMethod("getCounterStorageId");
        storageId.setAccessible(true);
        return SharedPreference.getString(app, (String) storageId.invoke(controller));
    }

    private static void elapse(int millis) {
        // Advances the main looper's clock, running only the delayed tasks that fall due within
        // that many milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void registersTheLeftThenTheRightPalm() throws Exception {
        // LIMITED gives the camera1 preview, which cameraFrames needs for its cast.
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        RegisterPalmFragment screen = show(new RegisterPalmFragment(), controller(true));
        assertEquals(app.getString(R.string.left_palm), text(screen, R.id.palmTextView));

        // Person 1's left hand is fed while the screen asks for the left palm.
        cameraFrames(screen, 1, false);
        awaitText(screen, R.id.resultTextView, R.string.palm_left_done);
        // Continue moves the screen to the right palm only after the left palm is done.
        screen.getView().findViewById(R.id.continueButton).performClick();
        assertEquals(app.getString(R.string.right_palm), text(screen, R.id.palmTextView));
        cameraFrames(screen, 1, true);
        awaitText(screen, R.id.resultTextView, R.string.palm_right_done);
        // Finishing the right palm does not report at once; the result arrives only after 1000 ms
        // of looper time.
        assertTrue(ended.isEmpty());
        elapse(1000);

        assertTrue(ended.get(0).isSuccess());
        assertEquals(2, SharedPreferenceHelper.getNumberOfRegisteredPalms(app, "user1"));
        host.destroy();
        // The enrolment is checked after the activity is destroyed, which shows that it does not
        // depend on the screen.
        assertTrue(PalmEngine.isEnrolled(app, "user1"));
    }

    @Test
    public void withSidednessEnforcedTheLeftCanBeSkippedAndTheWrongHandIsRefused() throws Exception {
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // With sidedness enforced, the screen offers to skip the left palm and checks which hand
        // it sees.
        RegisterPalmFragment screen = show(new RegisterPalmFragment(), controller(true, "sidedness.enforced", "true"));
        screen.getView().findViewById(R.id.skipButton).performClick();
        assertEquals(app.getString(R.string.palm_skip_left), text(screen, R.id.resultTextView));
        // After the skip message, the switch to the right palm is posted and needs 1000 ms of
        // looper time.
        elapse(1000);
        assertEquals(app.getString(R.string.right_palm), text(screen, R.id.palmTextView));

        // Left-hand frames shown while the right palm is asked for only raise the wrong-hand toast
        // and enrol nothing.
        cameraFrames(screen, 1, false);
        await(() -> app.getString(R.string.palm_enroll_wrong_right).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PalmEngine.isEnrolled(app, "user1"));
        cameraFrames(screen, 1, true);
        awaitText(screen, R.id.resultTextView, R.string.palm_right_done);
        elapse(1000);

        assertTrue(ended.get(0).isSuccess());
        assertTrue(SharedPreferenceHelper.isRightPalmEnabled(app, "user1"));
        // Only the right palm is enabled, because the left one was skipped.
        assertFalse(SharedPreferenceHelper.isLeftPalmEnabled(app, "user1"));
    }

    @Test
    public void verifiesAfterAFailedAttemptAndLeavesTheEnrolmentAlone() throws Exception {
        enrol(1, PalmSide.LEFT, PalmSide.RIGHT);
        // FULL support gives the camera2 preview, which the next line checks.
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        PalmCaptureController controller = controller(false);
        AuthenticatePalmFragment screen = show(new AuthenticatePalmFragment(), controller);
        assertTrue(screen.cameraPreview instanceof CameraPreviewNew);
        // The scan area is laid out to the full screen width that BaseUtil records.
        assertEquals(BaseUtil.screenWidth, screen.scanRootLayout.getLayoutParams().width);

        // Person 2 was never enrolled, so this frame is a failed attempt: a warning toast appears,
        // the counter becomes "1" and no result is reported yet.
        controller.processFrame(PalmFrames.palm(2, true, 0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.palm_verify_warning)));
        assertEquals("1", failedAttempts(controller));
        assertTrue(ended.isEmpty());

        // one of the two enrolled palms matches
        controller.processFrame(PalmFrames.palm(1, true, 7), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        // Person 1's right hand moved 7 pixels matches one of the enrolled palms, reports success
        // and removes the failed-attempt counter.
        idle();
        assertEquals(app.getString(R.string.check_success), text(screen, R.id.resultTextView));
        assertTrue(ended.get(0).isSuccess());
        assertNull(failedAttempts(controller));
        host.destroy();
        assertTrue(PalmEngine.isEnrolled(app, "user1"));
        // Verification leaves both enrolled palms in place, even after the screen is destroyed.
        assertEquals(2, SharedPreferenceHelper.getNumberOfRegisteredPalms(app, "user1"));
    }

    @Test
    public void withLivenessAMatchAsksForAFist() throws Exception {
        // Only the right palm is enrolled; the frames below are all right-hand frames.
        enrol(1, PalmSide.RIGHT);
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        PalmCaptureController controller = controller(false, "liveness.verify", "true");
        AuthenticatePalmFragment screen = show(new AuthenticatePalmFragment(), controller);

        controller.processFrame(PalmFrames.palm(1, true, 0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        idle();
        // With liveness on, a matching palm does not end the capture; the screen asks for a fist.
        assertEquals(app.getString(R.string.make_fist), text(screen, R.id.resultTextView));
        assertTrue(ended.isEmpty());
        // The fist frame passes the liveness check and the capture reports success.
        controller.processFrame(PalmFrames.fist(0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        idle();
        assertEquals(app.getString(R.string.check_success), text(screen, R.id.resultTextView));
        assertTrue(ended.get(0).isSuccess());
    }

    @Test
    public void aPassedLivenessCheckEndsItsTimeout() throws Exception {
        enrol(1, PalmSide.RIGHT);
        PalmCaptureController controller = controller(false, "liveness.verify", "true", "liveness.timeout", "1000");
        // No screen is shown here, so the capture is started by hand before frames are fed
        // straight to the controller.
        controller.startPalmCapture(null);
        controller.processFrame(PalmFrames.palm(1, true, 0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        controller.processFrame(PalmFrames.fist(0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        idle();
        assertTrue(ended.get(0).isSuccess());
        // Sleeping past the 1000 ms liveness timeout and then idling runs any timeout that is
        // still pending. Exactly one result proves that the success cancelled it.
        Thread.sleep(1300);
        idle();
        assertEquals(1, ended.size());
        assertNull(failedAttempts(controller));
    }

    @Test
    public void aStillPictureFailsTheLivenessCheck() throws Exception {
        enrol(1, PalmSide.RIGHT);
        // a device with no camera2 camera facing the user gets the camera1 preview
        PalmCaptureController controller = controller(false, "liveness.verify", "true");
        AuthenticatePalmFragment screen = show(new AuthenticatePalmFragment(), controller);
        // Without camera(), no camera2 camera is registered, so the fragment builds the camera1
        // preview.
        assertTrue(screen.cameraPreview instanceof CameraPreviewOld);
        List<PalmEvent> events = new ArrayList<>();
        controller.registerPalmEventListener(events::add);
        controller.startPalmCapture(null);
        byte[] picture = PalmFrames.palm(1, true, 0);
        // The same picture is fed 11 times, for i from 0 to 10, so the frames show no movement
        // between them.
        for (int i = 0; i <= 10; i++) {
            controller.processFrame(picture, PalmFrames.WIDTH, PalmFrames.HEIGHT);
        }
        idle();

        PalmLivenessCheckResult result = null;
        // Keeps the last liveness result event. If no such event is raised, result stays null and
        // the next assertion throws.
        for (PalmEvent event : events) {
            if (event.getType() == PalmEvent.Type.ON_LIVENESS_CHECK_RESULT) {
                result = (PalmLivenessCheckResult) event.getData();
            }
        }
        assertFalse(result.isSuccess());
        assertEquals(app.getString(R.string.check_failure), text(screen, R.id.resultTextView));
        // A failed liveness check also carries a lock result, and the capture ends with the
        // liveness-failed error code.
        assertNotNull(result.getLockResult());
        assertEquals(PalmErrorCodes.PALM_LIVENESS_FAILED, ended.get(0).getError().getCode());
    }

    @Test
    public void recognitionAndLivenessTimeOut() throws Exception {
        enrol(1, PalmSide.RIGHT);
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // A 100 ms recognition timeout is set and no frame is ever fed, so the capture ends by
        // timing out.
        PalmCaptureController recognition = controller(false, "recognition.timeout", "100");
        show(new AuthenticatePalmFragment(), recognition);
        await(() -> !ended.isEmpty());
        assertEquals(PalmErrorCodes.PALM_RECOGNITION_TIMEOUT, ended.get(0).getError().getCode());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.palm_verify_timeout)));
        // The timeout counts as a failed attempt in the controller's counter.
        assertEquals("1", failedAttempts(recognition));

        ended.clear();
        // The second controller is built only after ended is cleared, so ended[0] below belongs to
        // it.
        PalmCaptureController liveness = controller(false, "liveness.verify", "true", "liveness.timeout", "100");
        show(new AuthenticatePalmFragment(), liveness);
        // A matching frame starts the liveness step; no fist follows, so the 100 ms liveness
        // timeout ends the capture.
        liveness.processFrame(PalmFrames.palm(1, true, 0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
        await(() -> !ended.isEmpty());
        // The liveness timeout reports the same recognition-timeout code, and only the toast text
        // tells the two timeouts apart.
        assertEquals(PalmErrorCodes.PALM_RECOGNITION_TIMEOUT, ended.get(0).getError().getCode());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.palm_liveness_timeout)));
    }

    @Test
    public void theClientLocksThePalmAfterFiveFailedAttempts() throws Exception {
        enrol(1, PalmSide.RIGHT);
        camera(CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        PalmCaptureController controller = controller(false);
        // A one-element array lets the lambda change the count while the variable itself stays
        // effectively final.
        int[] failures = new int[1];
        // The client lock is replaced by a lambda: failures 1 to 4 answer UNLOCKED and the fifth
        // answers PERMANENT, and the attempt is passed back unchanged.
        controller.setClientLocking((attempt, listener) -> listener.onAttemptFailedComplete(
                new OnAttemptFailedListener.OnAttemptFailedResult(new ClientLockingProtocol.LockInfo(
                        ++failures[0] >= 5 ? Lock.PERMANENT : Lock.UNLOCKED), attempt)));
        show(new AuthenticatePalmFragment(), controller);

        for (int attempt = 1; attempt <= 5; attempt++) {
            assertTrue(ended.isEmpty());
            // Persons 2 to 6 are never enrolled, so each of the five frames fails; ended stays
            // empty until the fifth failure.
            controller.processFrame(PalmFrames.palm(1 + attempt, true, 0), PalmFrames.WIDTH, PalmFrames.HEIGHT);
            idle();
        }
        assertEquals(BaseCaptureController.LOCKED, ended.get(0).getType());
        // All five failures are in the counter when the controller reports LOCKED.
        assertEquals("5", failedAttempts(controller));
    }

    @Test
    public void theEngineRefusesTheLicenceSoThePalmIsNotOffered() throws Exception {
        Bundle config = new Bundle();
        // A licence key set in the config Bundle that the engine is expected to refuse.
        config.putString("com.qualevik.sdk.hand.license.key", "0123-4567-89AB-CDEF");
        Throwable[] refusal = new Throwable[1];
        new PalmAuthenticator().initialize(app, config, new DefaultCaptureFragmentFactory(),
                new DynamicAuthenticator.InitializeCallback() {
                    @Override
                    public void onAuthenticatorInitSuccess() {
                        fail("the licence was accepted");
                    }

                    @Override
                    public void onAuthenticatorInitFailure(Throwable throwable) {
                        refusal[0] = throwable;
                    }
                });
        // The assertion reads refusal straight after initialize returns, so the failure callback
        // must already have run. Its message carries the invalid-licence code.
        assertTrue(refusal[0].getMessage().contains(String.valueOf(PalmErrorCodes.PALM_INVALID_LICENSE)));

        // A fully initialised SDK's discovery must not list the palm authenticator's id.
        for (Authenticator offered : TestSupport.initialiseSdk(new DefaultCaptureFragmentFactory()).discover()
                .getAvailableAuthenticators()) {
            assertNotEquals("D409#0902", offered.getAaid());
        }
    }
}
