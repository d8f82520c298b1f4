/*
 * Drives one front-camera recognition from start to a single finish. start() reports init, then
 * either requests the camera permission and waits in GetPermissions until PermissionWatch sees the
 * activity resume, or calls begin() at once. begin() makes the recognizer, enters Running, opens
 * the camera and posts the timeout. onPreviewFrame feeds each frame to the recognizer, reports the
 * face state and lets the subclass decide in onFrameProcessed whether to finish. finish() is the
 * one exit: it sets Stopped, closes the camera, timeout and recognizer, records the reason in the
 * shared result and tells the listeners; later calls return at once.
 */
package com.veldenia.smma.session;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.state.GetPermissions;
import com.veldenia.smma.session.state.Running;
import com.veldenia.smma.session.state.State;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.smma.smma;
import com.veldenia.video.CameraFactory;
import com.veldenia.video.CameraPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * One recognition with the front camera shown in a {@link CameraPreview}: it asks for the camera permission if it
 * must (and waits for the user's answer, which comes back when the activity resumes), makes the recognizer, hands it
 * every preview frame and tells its listeners what each frame showed and how the session ended. A session ends once;
 * its timeout ends it with {@link ExitReason#Error}.
 */
public abstract class RecognizerSession<T extends MultiRecognizer, P extends SmmaParams<T>>
        implements Camera.PreviewCallback {

    /** What a session reports as it goes. */
    public interface RecognitionSessionListener<T, P> {
        void onRecognitionSessionInit(P params);

        void onRecognitionSessionLoaded(P params, T recognizer);

        void onRecognitionSessionStarted(P params, T recognizer);

        void onRecognitionSessionFinished(ExitReason exitReason, T recognizer);
    }

    /** What each frame showed, and whether the camera can be had. */
    public interface RecognitionStateListener {
        void onFaceStateUpdated(FaceRecognizerState faceState);

        void onFaceUnavailable();
    }

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Passed to requestPermissions. The answer is never read from a result callback;
     * PermissionWatch rechecks the permission when the activity resumes.
     */
    private static final int PERMISSION_REQUEST = 0x5e55;
    /**
     * This is only the size asked for. The descriptor is built from the preview size the camera
     * reports, so frames may differ from it.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    protected final P params;
    private final CameraPreview preview;
    private final Activity activity;
    /**
     * Main-looper handler: the timeout, post() and the resume check all run on the main thread, in
     * the order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RecognitionSessionListener<T, P>> listeners = new ArrayList<>();
    private final List<RecognitionStateListener> stateListeners = new ArrayList<>();
    private final RecognizerSessionResult result = new RecognizerSessionResult();
    /**
     * Kept in a field so that releaseCamera removes the same Runnable instance that begin posted.
     */
    private final Runnable timeout = this::onTimeout;
    private final PermissionWatch permissionWatch = new PermissionWatch();
    /**
     * Null until start(); then GetPermissions, Running or Stopped. Stopped is final, because
     * finish returns early once it is set.
     */
    private State state;
    private T recognizer;
    private CameraFactory.CameraInstance camera;
    private ImageDescriptor descriptor;

    protected RecognizerSession(P params, CameraPreview preview) {
        this.params = params;
        this.preview = preview;
        // Resolved once here. It throws if the preview's context chain holds no Activity, so a
        // session can only be built for a view inside an activity.
        this.activity = activityOf(preview.getContext());
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers, for example a theme wrapper around the activity, until an
        // Activity turns up. A context that is not a wrapper ends the loop and falls through to
        // the throw.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The camera preview is not shown by an activity.");
    }

    public void addListener(RecognitionSessionListener<T, P> listener) {
        listeners.add(listener);
    }

    public void addStateListener(RecognitionStateListener listener) {
        stateListeners.add(listener);
    }

    public State getCurrentState() {
        return state;
    }

    public RecognizerSessionResult getSessionResult() {
        return result;
    }

    protected Activity getActivity() {
        return activity;
    }

    public void start() {
        // Listeners are iterated over a copy, so a callback may add listeners without a
        // ConcurrentModificationException.
        for (RecognitionSessionListener<T, P> listener : new ArrayList<>(listeners)) {
            listener.onRecognitionSessionInit(params);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            state = new GetPermissions();
            // The watch is registered before the request so that the resume after the prompt is
            // seen. Only on this path does it exist, together with the abort on activity
            // destruction.
            activity.getApplication().registerActivityLifecycleCallbacks(permissionWatch);
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST);
            return;
        }
        // A failure in begin moves the session to Stopped and rethrows to the caller. finish is
        // not called here, so listeners hear no onRecognitionSessionFinished.
        try {
            begin();
        } catch (RuntimeException e) {
            // the caller reports the failure; this session is over
            state = new Stopped();
            releaseCamera();
            throw e;
        }
    }

    /** Makes the recognizer and opens the camera; a camera that cannot be had is reported to the state listeners. */
    private void begin() {
        // If makeRecognizer throws, state keeps its previous value and the exception reaches start
        // or PermissionWatch.
        recognizer = params.makeRecognizer();
        state = new Running();
        for (RecognitionSessionListener<T, P> listener : new ArrayList<>(listeners)) {
            listener.onRecognitionSessionLoaded(params, recognizer);
        }
        // A camera that throws on opening is treated like one that returned null. The session then
        // stays Running, with no frames and no timeout posted; ending it is left to whoever
        // handles onFaceUnavailable.
        try {
            camera = CameraFactory.getCameraInstance(activity, Camera.CameraInfo.CAMERA_FACING_FRONT,
                    PREVIEW_WIDTH, PREVIEW_HEIGHT);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null || camera.camera == null) {
            camera = null;
            for (RecognitionStateListener listener : new ArrayList<>(stateListeners)) {
                listener.onFaceUnavailable();
            }
            return;
        }
        Camera.Size size = camera.camera.getParameters().getPreviewSize();
        // The Camera.Size height is passed first and its width second; rotation and facing come
        // from the opened camera instance.
        descriptor = new ImageDescriptor(size.height, size.width, camera.imageRotation,
                camera.info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, smma.FORMAT_NV21);
        preview.setCamera(camera.camera, camera.info);
        // A single callback buffer is queued and handed back at the end of each onPreviewFrame, so
        // frames arrive one at a time.
        camera.camera.addCallbackBuffer(CameraFactory.makePreviewCallbackBuffer(camera.camera));
        camera.camera.setPreviewCallbackWithBuffer(this);
        // The recognizer is started before the preview so the first frame finds it ready. The
        // timeout counts from here, not from start().
        recognizer.start();
        camera.camera.startPreview();
        handler.postDelayed(timeout, params.getTimeoutMS());
        for (RecognitionSessionListener<T, P> listener : new ArrayList<>(listeners)) {
            listener.onRecognitionSessionStarted(params, recognizer);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Frames after finish or releaseCamera are dropped, and their buffer is not requeued.
        if (!(state instanceof Running) || camera == null) {
            return;
        }
        try {
            // Only the face mode is fed here, stamped with wall-clock milliseconds, whatever modes
            // the params set.
            recognizer.processData(MultiRecognizer.MODE_FACE,
                    smma.makeImageContainer(System.currentTimeMillis(), data, descriptor));
        } catch (RuntimeException e) {
            // finish has released the camera, so returning skips requeueing the buffer.
            finish(ExitReason.Error);
            return;
        }
        FaceRecognizerState faceState = recognizer.getFaceRecognizerState();
        for (RecognitionStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onFaceStateUpdated(faceState);
        }
        // Rechecked because a state listener may have aborted the session while handling the face
        // state.
        if (state instanceof Running) {
            onFrameProcessed(recognizer);
        }
        // camera is null if onFrameProcessed released it, as EnrollSession does, so the buffer
        // goes back only while frames should keep coming.
        if (camera != null) {
            frameCamera.addCallbackBuffer(data);
        }
    }

    /** Decides, after each frame, whether the session has reached its goal. */
    protected abstract void onFrameProcessed(T recognizer);

    public void abort() {
        abort(ExitReason.Aborted);
    }

    public void abort(ExitReason reason) {
        finish(reason);
    }

    /** Nothing was recognized in time. */
    public void onTimeout() {
        finish(ExitReason.Error);
    }

    /** Closes the camera; frames stop coming. */
    protected void releaseCamera() {
        // Removing the timeout here means a subclass that releases the camera early, such as
        // EnrollSession while saving, is not ended by the timeout.
        handler.removeCallbacks(timeout);
        if (camera != null) {
            camera.camera.setPreviewCallbackWithBuffer(null);
            camera.camera.stopPreview();
            camera.camera.release();
            // Nulling the field makes a second releaseCamera and any late onPreviewFrame see the
            // camera as gone.
            camera = null;
            preview.setCamera(null, null);
        }
    }

    protected void post(Runnable work) {
        handler.post(work);
    }

    /** Ends the session once: closes the camera and the recognizer and tells the listeners why. */
    protected void finish(ExitReason reason) {
        // Guards against a second end, for example the timeout firing after abort().
        if (state instanceof Stopped) {
            return;
        }
        state = new Stopped();
        activity.getApplication().unregisterActivityLifecycleCallbacks(permissionWatch);
        releaseCamera();
        // recognizer is still null when the session ends before begin, as with a denied
        // permission.
        if (recognizer != null) {
            recognizer.stop();
        }
        // The reason is set before the listeners run, so they can read it from getSessionResult.
        result.setExitReason(reason);
        for (RecognitionSessionListener<T, P> listener : new ArrayList<>(listeners)) {
            listener.onRecognitionSessionFinished(reason, recognizer);
        }
        // The recognizer is deleted only after the listeners got it in
        // onRecognitionSessionFinished; they must not use it afterwards.
        if (recognizer != null) {
            recognizer.delete();
        }
        if (descriptor != null) {
            descriptor.delete();
        }
    }

    protected List<RecognitionSessionListener<T, P>> getListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * The permission prompt pauses the activity; when it resumes (after its fragments have), the user has answered.
     */
    private class PermissionWatch implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity resumed) {
            // Resumes of other activities are ignored. The check is posted to run after the work
            // already queued on the main thread, and the GetPermissions test lets only the first
            // resume begin.
            if (resumed == activity) {
                handler.post(() -> {
                    if (state instanceof GetPermissions) {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(permissionWatch);
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // A denied permission ends the session with Perms, which
                            // RecognizerFragmentErrorDialog maps to its permission message.
                            finish(ExitReason.Perms);
                            return;
                        }
                        try {
                            begin();
                        } catch (RuntimeException e) {
                            // Here there is no caller to rethrow to, so a failure in begin becomes
                            // an Error finish that the listeners hear.
                            finish(ExitReason.Error);
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                // The watch is unregistered once begin runs, so this aborts only a session still
                // waiting for the permission answer.
                finish(ExitReason.Aborted);
            }
        }

        @Override
        public void onActivityCreated(Activity created, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity started) {
        }

        @Override
        public void onActivityPaused(Activity paused) {
        }

        @Override
        public void onActivityStopped(Activity stopped) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity saved, Bundle outState) {
        }
    }
}
