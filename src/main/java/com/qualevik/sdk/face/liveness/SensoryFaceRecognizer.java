/*
 * Feeds camera frames to a liveness recognizer and reports per-frame status in one shared Bundle.
 * analyze() is the entry point: the first frame launches AuthTask on a background thread, which
 * builds the image descriptor and recognizer, and each frame gets placeholder status until that
 * task finishes. After setup succeeds, processFrame passes each frame to the recognizer and copies
 * its face, light and liveness state into the Bundle. stop() releases both objects and cancels
 * setup, and the task checks for cancellation under the same instance lock before publishing what
 * it built.
 */
package com.qualevik.sdk.face.liveness;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.ImageDescriptor;
import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.smma;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class SensoryFaceRecognizer {

     private MultiAuthenticator recognizer;
     private ImageDescriptor imageDescriptor;

     private FutureTask<Boolean> authTask;

     private final Context context;
     private final int rotation;

     private String securityKey = "liveness.settings.security";
     private String eyesOpenKey = "liveness.settings.eyes.open";
     private String eyesSecurityKey = "liveness.settings.eyes.security";

     private int frameCount;
     /**
      * Reused across calls and returned by reference, so keys from earlier frames stay visible;
      * once "result.error" is set it is never cleared, not even by stop().
      */
     private Bundle result = new Bundle();

     public SensoryFaceRecognizer(Context context, int rotation) {

          this.context = context;
          this.rotation = rotation;

          this.frameCount = 0;

     }

     /**
      * Returns null for every call after an error was recorded, otherwise this same Bundle updated
      * by the frame. Any exception, including a setup failure rethrown through the task, is stored
      * as both error and message.
      */
     synchronized public Bundle analyze(byte[] data, int width, int height, Bundle params) {

          /* Once an error has been reported, no further frames are processed */
          if (result.getString("result.error") != null) {
               return null;
          }

          try {
               processFrame(data, width, height, params);
          } catch (Exception e) {
               result.putString("result.error", e.getLocalizedMessage());
               result.putString("result.message", e.getLocalizedMessage());
          }

          return result;

     }

     /**
      * The recognizer is stopped before it is deleted, then the descriptor is deleted, then setup
      * is cancelled with interruption so a running AuthTask discards what it built. Clearing
      * authTask makes the next frame start a fresh setup.
      */
     synchronized public void stop() {

          if (recognizer != null) {

               if (recognizer.isStarted()) {
                    recognizer.stop();
               }

               recognizer.delete();
          }

          recognizer = null;

          if (imageDescriptor != null) {
               imageDescriptor.delete();
          }

          imageDescriptor = null;

          if (authTask != null) {
               authTask.cancel(true);
          }

          authTask = null;

          this.frameCount = 0;

     }

     /**
      * Starts setup only on the first call, then polls without blocking: get() is reached only
      * once the task is done, so it never waits. A finished task that returned false stays in
      * place, so later frames keep getting false until stop(); a task that threw makes get()
      * throw, which analyze records as an error.
      */
     private boolean startAuth(int width, int height, Bundle params) throws Exception {

          if (authTask == null) {
               authTask = new FutureTask<>(new AuthTask(width, height, params));

               Thread recognizerThread = new Thread(authTask);
               recognizerThread.start();

          }

          // The recognizer is ready only once the setup task has finished
          if (authTask != null) {

                if (authTask.isDone()) {
                    return authTask.get();
                }

          }

          return false;

     }

     private void processFrame(byte[] data, int width, int height, Bundle params) throws Exception {

          if (startAuth(width, height, params)) {

               // Only reached after setup returned true, so recognizer and imageDescriptor are
               // set; each frame is stamped with the current wall-clock time.
               recognizer.processData(2, smma.makeImageContainer(System.currentTimeMillis(), data, imageDescriptor));

               frameCount++;

               FaceRecognizerState faceState = recognizer.getFaceRecognizerState();

               if (faceState != null) {

                    result.putInt("status.face", faceState.getFaceStatus());
                    result.putInt("status.light", faceState.getLightStatus());
                    result.putInt("status.frames", frameCount);
                    // Spoof is flagged only for liveness result 0 and liveness only for 1; any
                    // other value leaves both false.
                    result.putBoolean("status.spoof", (faceState.getLivenessResult() == 0));

                    if (faceState.getLivenessResult() == 1) {

                         result.putFloat("status.score", 1f);
                         result.putBoolean("status.liveness", true);

                    } else {

                         result.putFloat("status.score", 0f);
                         result.putBoolean("status.liveness", false);

                    }

               }

          } else {

               // Placeholder status while setup is pending or has yielded false; these frames are
               // not counted in frameCount.
               result.putFloat("status.score", 0f);
               result.putBoolean("status.liveness", false);

               result.putInt("status.face", 3);
               result.putInt("status.light", 3);
               result.putBoolean("status.spoof", false);

          }

     }

     /**
      * Prepares and starts the authenticator on a separate thread.
      */
     private class AuthTask implements Callable<Boolean> {

          /**
           * Size and settings are captured when setup starts; frames that arrive later with
           * another size are not rechecked.
           */
          int width;
          int height;
          Bundle settings;

          public AuthTask(int width, int height, Bundle settings) {
               this.width = width;
               this.height = height;
               this.settings = settings;
          }

          @Override
          public Boolean call() throws Exception {

               AuthParams authParams = new AuthParams(context);
               authParams.setModes(2);
               authParams.setLivenessType(1);
               // Absent keys fall back to defaults: liveness security 3, eyes-open detection off,
               // eyes-open security 2.
               authParams.setLivenessSecurityLevel(settings.getInt(securityKey, 3));
               authParams.setSecurityLevel(1);
               authParams.setEyesOpenDetection(settings.getBoolean(eyesOpenKey, false));
               authParams.setEyesOpenSecurityLevel(settings.getInt(eyesSecurityKey, 2));
               authParams.setTimeoutMS(30000);
               authParams.setLogDir(new File(""));
               authParams.setAuthStatePath(new File(""));

               Log.i("DAON", "Liveness: Version: " + authParams.getSmmaVersion());
               Log.i("DAON", "Liveness: Params: " + settings);

               // Rejects an odd width or a height that is not a multiple of three, for example
               // 640x480 passes because 480 % 3 == 0 while 640x481 fails; the exception reaches
               // analyze through get() in startAuth.
               if ((width % 2 != 0) || (height % 3 != 0)) {
                    throw new Exception("Incorrect image format: width % 2 == 0 && height % 3 == 0");
               }

               // Height is passed before width here.
               ImageDescriptor descriptor = new ImageDescriptor(height, width, rotation, false, 11);
               MultiAuthenticator made = authParams.makeRecognizer();

               // Holding the instance lock keeps this publish step from interleaving with stop(),
               // whose cancel interrupt is seen by the check below.
               synchronized (SensoryFaceRecognizer.this) {
                    // stop() cancelled this task (interrupting it) while it ran: what it made is
                    // deleted instead of kept.
                    if (Thread.currentThread().isInterrupted()) {
                         if (made != null) {
                              made.delete();
                         }
                         descriptor.delete();
                         return false;
                    }
                    imageDescriptor = descriptor;
                    recognizer = made;

                    // The recognizer could not be created.
                    if (recognizer == null) {
                         return false;
                    }

                    // Start the recognizer.
                    if (!recognizer.isStarted()) {
                         recognizer.start();
                         return true;
                    }

                    // A recognizer that is already started yields false, so frames are not passed
                    // to it.
                    return false;
               }

          }

     }

}
