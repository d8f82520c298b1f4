/*
 * Drives the recognition kit's EnrollFragment and AuthFragment inside a plain AppCompatActivity
 * with a shadow front camera, feeding synthetic face frames through the preview's camera callback.
 * show() registers a receiver for the fragment's broadcast name before adding the fragment, so
 * every session result lands in results in order, and lastExit reads the newest one. Dialog checks
 * take the latest dialog from ShadowDialog and click its buttons. SensoryFaceRecognizer is called
 * directly and polled, because its setup runs on its own thread. The enrolment stores are checked
 * through Parcel and file round trips.
 */
package com.veldenia.smma;

import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelmevan.confidentid.fido.FaceFrames;
import com.qualevik.sdk.face.liveness.SensoryFaceRecognizer;
import com.veldenia.smma.enrollment.ByteEnrollmentStore;
import com.veldenia.smma.enrollment.FileEnrollmentStore;
import com.veldenia.smma.fragment.AuthFragment;
import com.veldenia.smma.fragment.EnrollFragment;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.video.CameraPreview;
import com.veldenia.vvutils.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The recognition kit's screens on the host's camera: enrolment and authentication with their result broadcasts,
 * the retry and settings dialogs, liveness through SensoryFaceRecognizer, and the enrolment stores.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionKitTest {

    /**
     * Gives FileEnrollmentStore a directory that is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<AppCompatActivity> host;
    private Activity activity;
    /**
     * Collects every broadcast received in one test, across all the fragments that test shows.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The front camera is added before the activity is built, so fragments find it when they
        // open; tearDown clears it, and one test clears it midway to have no camera at all.
        FaceFrames.addFrontCamera();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = host.get();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The receiver is registered before commitNow, because a session can broadcast while the
     * fragment is being added. With no enrolment store, for example, the result is already there
     * when show returns.
     */
    private <F extends Fragment> F show(F fragment, SmmaParams<?> params) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(params.getBroadcastName()));
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    /** Hands the frames to the preview's camera as it would, until the session closes it. */
    private static void feed(Fragment fragment, byte[]... frames) {
        CameraPreview preview = fragment.getView().findViewById(R.id.camera_view);
        // Checking getCamera before each frame stops once the session has released the camera, so
        // later frames are dropped instead of being passed to shadowOf with null.
        for (int i = 0; i < frames.length && preview.getCamera() != null; i++) {
            shadowOf(preview.getCamera()).invokePreviewCallback(frames[i]);
        }
        idle();
    }

    private static byte[][] moving(long seed) {
        // Six frames of the same seed with varied second arguments (0, 3, -2, 1, 4, 0); the
        // liveness test contrasts these with six identical frames.
        return new byte[][]{FaceFrames.face(seed, 0), FaceFrames.face(seed, 3), FaceFrames.face(seed, -2),
                FaceFrames.face(seed, 1), FaceFrames.face(seed, 4), FaceFrames.face(seed, 0)};
    }

    private ExitReason lastExit() {
        // Reads the newest broadcast; with no result received, results.get(-1) throws.
        RecognizerSessionResult result = results.get(results.size() - 1)
                .getParcelableExtra(RecognizerSessionResult.FIELD_NAME);
        return result.getExitReason();
    }

    private ByteEnrollmentStore enrol(long seed) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ByteEnrollmentStore store = new ByteEnrollmentStore();
        EnrollParams params = new EnrollParams(activity, store);
        EnrollFragment fragment = show(EnrollFragment.newInstance(params), params);
        // A blank frame stores nothing; the moving frames that follow complete the enrolment, and
        // the fragment then removes itself.
        feed(fragment, FaceFrames.blank());
        assertEquals(0, store.getBytes().length);
        feed(fragment, moving(seed));
        assertEquals(ExitReason.Completed, lastExit());
        assertFalse(fragment.isAdded());
        return store;
    }

    @Test
    public void aFaceEnrolledWithEnrollFragmentAuthenticatesWithAuthFragment() {
        ByteEnrollmentStore store = enrol(7);
        assertTrue(store.getBytes().length > 0);

        AuthParams params = new AuthParams(activity);
        params.setEnrollmentStore(store);
        AuthFragment fragment = show(AuthFragment.newInstance(params), params);
        // A single frame of the enrolled seed 7 is enough for the session to complete with
        // RESULT_OK.
        feed(fragment, FaceFrames.face(7, 2));
        assertEquals(ExitReason.Completed, lastExit());
        assertEquals(Activity.RESULT_OK, fragment.getResultCode());
    }

    @Test
    public void anotherFaceTimesOutToTheRetryDialog() {
        AuthParams params = new AuthParams(activity);
        params.setEnrollmentStore(enrol(7));
        // Clearing the enrolment's broadcast makes indexes 0 and 1 below refer to this
        // authentication only.
        results.clear();
        AuthFragment fragment = show(AuthFragment.newInstance(params), params);
        feed(fragment, moving(8));
        assertTrue(results.isEmpty());

        // Frames of seed 8 never match, so nothing is broadcast until the main looper is advanced
        // by the full timeout and the retry dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(params.getTimeoutMS()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button stays hidden here; it is shown only in the permission case below.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button broadcasts an Error exit flagged retry=true, yet the fragment stays
        // and goes on taking frames.
        assertTrue(results.get(0).getBooleanExtra("retry", false));
        assertEquals(ExitReason.Error, lastExit());

        // The enrolled face then completes the session, and this second broadcast carries no retry
        // flag.
        feed(fragment, FaceFrames.face(7, 1));
        assertEquals(ExitReason.Completed, lastExit());
        assertFalse(results.get(1).getBooleanExtra("retry", false));
    }

    @Test
    public void aRefusedCameraPermissionOffersTheAppSettings() {
        AuthParams params = new AuthParams(activity);
        // A non-empty store gets the session past the missing-enrolment check, so it stops at the
        // camera permission instead.
        params.setEnrollmentStore(new ByteEnrollmentStore(new byte[]{1}));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        show(AuthFragment.newInstance(params), params);
        host.pause().resume();
        idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.kit_error_perms),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button opens this package's app-details settings and ends the session with
        // Perms.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(ExitReason.Perms, lastExit());
    }

    @Test
    public void noEnrolmentOrNoCameraEndsTheSession() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AuthParams params = new AuthParams(activity);
        AuthFragment fragment = show(AuthFragment.newInstance(params), params);
        // With no enrolment store, the session ends at once with exactly one broadcast and removes
        // its fragment.
        assertEquals(1, results.size());
        assertFalse(fragment.isAdded());

        ShadowCamera.clearCameraInfo();
        // A 16 × 16 × 4 = 1024-byte store passes the enrolment check, so the missing camera is
        // what ends this session, through the camera_error dialog.
        params.setEnrollmentStore(new ByteEnrollmentStore(new byte[16 * 16 * 4]));
        show(AuthFragment.newInstance(params), params);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.camera_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ExitReason.MediaUnavailable, lastExit());
    }

    @Test
    public void theLivenessRecognizerTellsALiveFaceFromAStillOne() throws Exception {
        Bundle settings = new Bundle();
        Bundle live = analyse(new SensoryFaceRecognizer(activity, 0), settings, moving(3));
        assertTrue(live.getBoolean("status.liveness"));
        // Live moving frames score exactly 1.
        assertEquals(1f, live.getFloat("status.score"), 0f);

        byte[] still = FaceFrames.face(3, 0);
        // Six identical frames are flagged as spoof and not live.
        Bundle spoof = analyse(new SensoryFaceRecognizer(activity, 0), settings, still, still, still, still, still, still);
        assertTrue(spoof.getBoolean("status.spoof"));
        assertFalse(spoof.getBoolean("status.liveness"));

        SensoryFaceRecognizer odd = new SensoryFaceRecognizer(activity, 0);
        // A height of 481 instead of HEIGHT is polled for up to 500 × 5 ms = 2.5 s, until the
        // recognizer reports the format error.
        Bundle error = odd.analyze(still, FaceFrames.WIDTH, 481, settings);
        for (int i = 0; i < 500 && error.getString("result.error") == null; i++) {
            Thread.sleep(5);
            error = odd.analyze(still, FaceFrames.WIDTH, 481, settings);
        }
        assertTrue(error.getString("result.error").contains("Incorrect image format"));
        // Once the error has been reported, even a correctly sized frame gets null back.
        assertNull(odd.analyze(still, FaceFrames.WIDTH, FaceFrames.HEIGHT, settings));
    }

    /** Feeds the frames once the recognizer has started (its setup runs on a thread of its own). */
    private static Bundle analyse(SensoryFaceRecognizer recognizer, Bundle settings, byte[]... frames)
            throws InterruptedException {
        // The first frame is re-sent until the result carries status.frames, which shows setup has
        // finished; that frame may therefore be analysed several times. The rest are fed once
        // each, and the bundle from the last frame is returned after stop.
        Bundle result = recognizer.analyze(frames[0], FaceFrames.WIDTH, FaceFrames.HEIGHT, settings);
        for (int i = 0; i < 500 && !result.containsKey("status.frames"); i++) {
            Thread.sleep(5);
            result = recognizer.analyze(frames[0], FaceFrames.WIDTH, FaceFrames.HEIGHT, settings);
        }
        for (int i = 1; i < frames.length; i++) {
            result = recognizer.analyze(frames[i], FaceFrames.WIDTH, FaceFrames.HEIGHT, settings);
        }
        recognizer.stop();
        return result;
    }

    @Test
    public void enrolmentStoresRoundTripThroughAParcelAndAFile() throws Exception {
        // Both ways of building ByteEnrollmentStore must return the same three bytes after a
        // parcel round trip.
        for (boolean viaCache : new boolean[]{false, true}) {
            Parcel parcel = Parcel.obtain();
            new ByteEnrollmentStore(new byte[]{4, 5, 6}, viaCache).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertArrayEquals(new byte[]{4, 5, 6}, ByteEnrollmentStore.CREATOR.createFromParcel(parcel).getBytes());
            parcel.recycle();
        }

        // The store reads as empty before anything has been written, even though its subdirectory
        // does not exist yet.
        File file = new File(folder.getRoot(), "enrolments/face.bin");
        FileEnrollmentStore store = new FileEnrollmentStore(file);
        assertEquals(0, store.getBytes().length);
        store.setBytes(new byte[]{9, 8});
        Parcel parcel = Parcel.obtain();
        store.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FileEnrollmentStore copy = FileEnrollmentStore.CREATOR.createFromParcel(parcel);
        // The unparcelled copy equals the original and reads the same file, so deleting through
        // the copy removes the file both of them use.
        assertEquals(store, copy);
        assertEquals(8, copy.getBytes()[1]);
        copy.delete();
        assertFalse(file.exists());
        assertNotNull(store.toJSON().getString("file"));
    }
}
