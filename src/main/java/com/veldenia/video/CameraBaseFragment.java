/*
 * Runs camera start and stop work on a background looper thread tied to the fragment's resume and
 * pause. Subclasses override startCamera and stopCamera, and the base stopCamera quits that
 * looper, which ends the thread that onPause waits for.
 */
package com.veldenia.video;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.Fragment;

public abstract class CameraBaseFragment extends Fragment {

    protected HandlerThread _workerThread;
    protected Handler _workerHandler;

    protected void asyncStartCamera() {
        try {
            // Each resume builds a fresh thread, named after the concrete subclass, because the
            // previous one was ended on pause.
            _workerThread = new HandlerThread(getClass().getSimpleName() + "Worker");
            _workerThread.start();
            _workerHandler = new Handler(_workerThread.getLooper());
            _workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // startCamera therefore runs off the UI thread, so any view work inside it
                    // must be posted back.
                    startCamera();
                }
            });
        }
        catch (Exception ex) {
            new AlertDialog.Builder(getActivity())
                .setTitle(ex.getClass().getSimpleName())
                .setMessage(ex.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
        }
    }

    protected void asyncStopCamera() {
        _workerHandler.post(new Runnable() {
            @Override
            public void run() {
                stopCamera();
            }
        });
    }

    protected void startCamera() {

    }

    protected void stopCamera() {
        // Drops any still-pending posts, then quits the looper so the thread can finish. Overrides
        // must call this last.
        _workerHandler.removeCallbacksAndMessages(null);
        _workerHandler.getLooper().quit();
    }

    @Override
    public void onPause() {
        super.onPause();
        asyncStopCamera();
        try {
            // Blocks the UI thread until the worker has run stopCamera and its looper has quit.
            _workerThread.join();
        }
        catch (InterruptedException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        asyncStartCamera();
    }

}
