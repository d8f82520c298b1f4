/*
 * Base fragment that creates a recognizer session, wires listeners to it and turns its end into a
 * result broadcast. startRecognitionSession reads the params from the fragment arguments, has the
 * subclass build the session, registers this fragment, the overlay and the activity as listeners,
 * sends an init broadcast and starts the session. When the session finishes, the result code and
 * result intent are filled in. Then either the result is broadcast and the fragment finishes, or
 * an error dialog offers cancel, retry and, for permission failures, app settings. onResume
 * restarts a missing or stopped session and onPause aborts a running one.
 */
package com.veldenia.smma.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veldenia.fragment.FinishableFragment;
import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.MultiRecognizer;
import com.veldenia.smma.VoiceRecognizerState;
import com.veldenia.smma.param.SmmaParams;
import com.veldenia.smma.result.RecognizerSessionResult;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.smma.session.RecognizerSession.RecognitionSessionListener;
import com.veldenia.smma.session.RecognizerSession.RecognitionStateListener;
import com.veldenia.smma.session.state.GetPermissions;
import com.veldenia.smma.session.state.Stopped;
import com.veldenia.smma.view.RecognizerFragmentErrorDialog;
import com.veldenia.util.DataCache;
import com.veldenia.video.CameraPreview;
import com.veldenia.vvutils.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * T is the recognizer type and P the params type that produces it; both flow through the session
 * listener callbacks.
 */
public abstract class RecognizerFragment<T extends MultiRecognizer, P extends SmmaParams<T>> extends FinishableFragment
    implements RecognitionSessionListener<T, P>, RecognitionStateListener
{

  protected static final String RESULTCODE_FIELD = "resultCode";
  protected static final String RESULTINTENT_FIELD = "resultIntent";

  /**
   * Shown while the session regenerates; cleared in onRecognitionSessionStarted, onPause and
   * onCreateView.
   */
  ProgressDialog _regenerationDlg;
  /**
   * The dialog currently on screen for errors or unavailable media; onPause cancels it.
   */
  AlertDialog _errorDialog;
  protected Logger _logger = LoggerFactory.getLogger(this.getClass());

  // the CameraPreview
  protected CameraPreview _cameraView;

  protected ViewGroup _overlay;

  // handle we store to for clients
  protected RecognizerSession _recognitionSession;

  // we store the result we are going to send to the client
  protected int _resultCode = Activity.RESULT_CANCELED;
  /**
   * Broadcast to the client as the result; replaced with a fresh Intent on each session start and
   * on finish.
   */
  protected Intent _resultIntent = new Intent();

  /**
   * View.VISIBLE or View.GONE for the camera preview, chosen again on each session start.
   */
  protected int _faceVisibility;

  /*-----------------------------------------------------------
   * Ctor
   * ----------------------------------------------------------*/
  public RecognizerFragment()
  {
    // An empty Bundle is installed up front so setArguments and setParams can write into
    // getArguments without a null check.
    this.setArguments(new Bundle());
  }

  /*-----------------------------------------------------------
   * getRecognitionSession
   * ----------------------------------------------------------*/

  public RecognizerSession getRecognitionSession()
  {
    return _recognitionSession;
  }


  /*-----------------------------------------------------------
   * getVoiceModelAsset
   *
   *  returns the first model asset whose file name starts
   *  with "voice-", or an empty string
   * ----------------------------------------------------------*/
  protected static String getVoiceModelAsset(SmmaParams params)
  {

    String voiceModel = "";

    String[] assetPaths = params.getModelAssets();
    for (String asset : assetPaths)
    {
      // Splits on the platform path separator and tests only the last segment. For an asset
      // "models/voice-a.bin", the segment "voice-a.bin" matches and the full path
      // "models/voice-a.bin" is returned.
      String[] pathParts = asset.split(File.separator);
      String assetName = pathParts[pathParts.length - 1];
      if (assetName.startsWith("voice-"))
      {
        voiceModel = asset;
        break;
      }
    }

    return voiceModel;
  }

  /*-----------------------------------------------------------
   * setArguments
   * ----------------------------------------------------------*/
  protected static <P extends SmmaParams> Fragment setArguments(Fragment fragment, P params)
  {
    // Params are stored under SmmaParams.FIELD_NAME, the same key that getParams reads through
    // SmmaParams.fromBundle.
    fragment.getArguments().putParcelable(SmmaParams.FIELD_NAME, params);
    return fragment;
  }

  /*-----------------------------------------------------------
   * resume
   * ----------------------------------------------------------*/
  public void onResume()
  {
    super.onResume();
    // you could have turned the screen off
    // be paused
    // but there is not necessarily an active recog session
    if ((_recognitionSession == null) || (_recognitionSession.getCurrentState() instanceof Stopped))
    {
      // A null session means none was started yet, or finish or timeoutRecognitionSession dropped
      // it; a Stopped one is replaced by a newly built session.
      startRecognitionSession();
    }
  }

  /*-----------------------------------------------------------
   * on pause
   * ----------------------------------------------------------*/
  public void onPause()
  {
    _logger.debug("onPause");
    super.onPause();
    if (_errorDialog != null && _errorDialog.isShowing())
    {
      _logger.debug("cancelling error dialog");
      _errorDialog.cancel();
    }
    if (_regenerationDlg != null)
    {
      _regenerationDlg.cancel();
      _regenerationDlg = null;
    }
    _logger.debug("_recognitionSession {}", _recognitionSession);
    _logger.debug("getCurrentState {}", (_recognitionSession != null) ? _recognitionSession.getCurrentState() : null);
    // Don't abort the session while it is in the perms state.
    if (_recognitionSession != null && !(_recognitionSession.getCurrentState() instanceof GetPermissions))
    {
      _logger.debug("abortRecognitionSession");
      // A session in GetPermissions survives the pause, and since onResume restarts only null or
      // Stopped sessions, that session carries on after resume.
      abortRecognitionSession();
    }

  }

  /*----------------------------------------------------------------------------------------------------------------
   *                                       Implement RecognitionSessionListener
   *----------------------------------------------------------------------------------------------------------------*/
  public void onRegeneration()
  {
    // The dialog is created through runOnUiThread, so it is built on the UI thread whatever thread
    // calls onRegeneration.
    getActivity().runOnUiThread(new Runnable() {
      public void run()
      {
        _regenerationDlg = ProgressDialog.show(RecognizerFragment.this.getActivity(),
                RecognizerFragment.this.getString(R.string.autoregeneration_title),
                RecognizerFragment.this.getString(R.string.autoregeneration_msg),
                true);
      }
    });
  }

  public void onRecognitionSessionStarted(P params, T recognizer)
  {
    // Removes the regeneration dialog once the session reports that it has started.
    if (_regenerationDlg != null)
    {
      _regenerationDlg.dismiss();
      _regenerationDlg = null;
    }
  }

  public void onRecognitionSessionFinished(ExitReason exitReason, T recognizer)
  {
    _logger.info("onRecognitionSessionFinished {} {}", exitReason, recognizer);
    // The result code is computed before the result intent is updated. makeResultCode maps
    // Completed to RESULT_OK and every other reason to RESULT_CANCELED unless a subclass overrides
    // it.
    _resultCode = makeResultCode(exitReason, recognizer);
    // check in the result
    if (_recognitionSession != null)
    {
      updateResultIntent(_resultIntent, _recognitionSession.getSessionResult());
    }

    // Under the base rule, Perms and Error show the dialog below and every other reason finishes
    // at once.
    if (isFinishableExitReason(exitReason))
    {
      _logger.debug("finishable exit reason");
      // finish
      sendBroadcast();
      // sendBroadcast must come before finish, because finish replaces _resultIntent with an empty
      // Intent; the dialog handlers below keep the same order.
      finish();
    }
    else
    {
      _logger.debug("showing error dialog");
      AlertDialog.Builder dialogBuilder = new RecognizerFragmentErrorDialog(getActivity(), getParams(), exitReason)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog)
                {
                  _logger.debug("onCancel");
                  // launch next activity after done
                  sendBroadcast();
                  finish();
                }
              })
              .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                  _logger.debug("onClick (negative)");
                  // launch next activity after done
                  sendBroadcast();
                  finish();
                }
              })
              .setPositiveButton(R.string.dialog_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                  _logger.debug("onClick (positive)");
                  // The retry flag rides on the broadcast just sent; startRecognitionSession then
                  // builds a new _resultIntent, so the flag does not carry into the next session's
                  // result.
                  _resultIntent.putExtra("retry", true);
                  sendBroadcast();
                  startRecognitionSession();
                }
              });

      // Only permission failures get a third button, which opens the app's settings screen and
      // then finishes.
      if (exitReason == ExitReason.Perms)
      {
        dialogBuilder.setNeutralButton(R.string.app_settings, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which)
          {
            openAppSettings();
            sendBroadcast();
            finish();
          }
        });
      }
      _errorDialog = dialogBuilder.show();
    }
  }

  public void abortRecognitionSession()
  {
    if (_recognitionSession != null)
    {
      _recognitionSession.abort();
    }
  }

  public void timeoutRecognitionSession()
  {
    if (_recognitionSession != null)
    {
      _recognitionSession.onTimeout();
      // Unlike abortRecognitionSession, this drops the reference, so the next onResume starts a
      // new session.
      _recognitionSession = null;
    }
  }

  /*-----------------------------------------------------------
   * finish
   * ----------------------------------------------------------*/
  public void finish()
  {
    super.finish();
    _overlay = null;
    _cameraView = null;
    // Clearing the session makes onResume start a new one if the fragment is resumed again.
    _recognitionSession = null;
    // reset the result intent
    _resultIntent = new Intent();
  }

  protected void openAppSettings()
  {
    Context context = getContext();
    try
    {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      // The package: URI opens the details screen for this app; if no activity handles it, the
      // exception message is shown in a dialog instead.
      intent.setData(Uri.parse("package:" + context.getPackageName()));
      context.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      new AlertDialog.Builder(context)
              .setTitle(context.getString(R.string.bad_error_title))
              .setMessage(e.getLocalizedMessage())
              .setPositiveButton(android.R.string.ok, null)
              .show();
    }
  }

  public void onVoiceStateUpdated(VoiceRecognizerState voiceState)
  {
    // override this if you want to do something important with the
    // recognizer state
  }

  public void onFaceStateUpdated(FaceRecognizerState faceState)
  {
    // override this if you want to do something really important with the
    // recognizer state
  }

  /*-----------------------------------------------------------
   * set/getParams
   * ----------------------------------------------------------*/
  public void setParams(P params)
  {
    getArguments().putParcelable(SmmaParams.FIELD_NAME, params);
  }

  public P getParams()
  {
    // Rebuilt from the arguments on each call through SmmaParams.fromBundle rather than cached in
    // a field.
    return SmmaParams.fromBundle(getArguments(), getActivity());
  }

  /*-----------------------------------------------------------
   * create view
   * ----------------------------------------------------------*/
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    // create the view
    View view = inflater.inflate(getLayoutId(), container, false);

    // Any earlier regeneration dialog reference is dropped when the view is rebuilt.
    _regenerationDlg = null;

    // handle recreate
    if (savedInstanceState != null)
    {
      // Restores the values saved by onSaveInstanceState, so a recreated fragment keeps the result
      // of the session before it.
      _resultCode = savedInstanceState.getInt(RESULTCODE_FIELD);
      // restore the result intent too
      _resultIntent = savedInstanceState.getParcelable(RESULTINTENT_FIELD);
    }

    return view;
  }

  protected abstract int getLayoutId();

  protected abstract RecognizerSession makeRecognitionSession(P params);

  /*-----------------------------------------------------------
   * on save instance
   * ----------------------------------------------------------*/
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    // save state
    savedInstanceState.putInt(RESULTCODE_FIELD, _resultCode);
    // The result intent is saved alongside the code so onCreateView can restore both.
    savedInstanceState.putParcelable(RESULTINTENT_FIELD, _resultIntent);
  }

  /**
   * Returning true makes onRecognitionSessionFinished broadcast and finish; returning false shows
   * the error dialog with its retry option.
   */
  protected boolean isFinishableExitReason(ExitReason exitReason)
  {
    // override this if you need to
    return exitReason != ExitReason.Perms && exitReason != ExitReason.Error;
  }

  protected void showMediaUnavailableDialog(int msgId)
  {
    // A second unavailable-media report while the dialog is up replaces the message with
    // R.string.camera_audio_error, whatever msgId is. For example, onFaceUnavailable followed by
    // onVoiceUnavailable leaves that string shown.
    if (_errorDialog != null && _errorDialog.isShowing())
    {
      // just update the text of the dialog
      _errorDialog.setMessage(getString(R.string.camera_audio_error));
    }
    else
    {
      _errorDialog = new AlertDialog.Builder(getActivity(), R.style.VVDialogStyle)
              .setTitle(R.string.bad_error_title)
              .setMessage(msgId)
              .setCancelable(false)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                  // Closing the non-cancelable dialog with OK aborts the session with
                  // ExitReason.MediaUnavailable.
                  _recognitionSession.abort(ExitReason.MediaUnavailable);
                }
              })
              .create();
      _errorDialog.show();
    }
  }

  // create the result code normally
  public int makeResultCode(ExitReason exitReason, T recognizer)
  {
    // override this if you want custom behavior
    return (exitReason == ExitReason.Completed) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
  }

  public int getResultCode()
  {
    return _resultCode;
  }

  public Intent getResultIntent()
  {
    return _resultIntent;
  }

  // check in result
  public void updateResultIntent(Intent resultIntent, RecognizerSessionResult sessionResult)
  {
    // Overridable; the base version stores the session result under
    // RecognizerSessionResult.FIELD_NAME, replacing the value put there at session start.
    resultIntent.putExtra(RecognizerSessionResult.FIELD_NAME, sessionResult);
  }

  /*----------------------------------------------------------------------------------------------------------------
  *                                     start the session - this gets its own function!
  *----------------------------------------------------------------------------------------------------------------*/

  public void startRecognitionSession()
  {
    P params = getParams();
    View view = getView();

    // hide the camera display if we are only doing voice
    _faceVisibility = params.usesMode(2) ? View.VISIBLE : View.GONE;
    // The views are looked up again on each start because finish clears both fields.
    _cameraView = view.findViewById(R.id.camera_view);
    _cameraView.setVisibility(_faceVisibility);

    // overlay view
    _overlay = view.findViewById(R.id.overlay);

    // setup the result, broadcast that name and recreate the session
    _resultIntent = new Intent();
    // The result intent's action is the client's broadcast name, so sendBroadcast reaches the
    // receivers registered for that name.
    _resultIntent.setAction(params.getBroadcastName());
    _resultIntent.putExtra(SmmaParams.FIELD_NAME, params);
    try
    {
      // log params
      _logger.info("{}: {}", params.getClass().getSimpleName(), params);

      // make the session
      _recognitionSession = makeRecognitionSession(params);

      // add the smma results
      _resultIntent.putExtra(RecognizerSessionResult.FIELD_NAME, _recognitionSession.getSessionResult());

      // add as a _recognitionListener of the main controller
      _recognitionSession.addListener(this);
      // All listeners are registered before start, so callbacks raised while the session starts
      // reach this fragment, the overlay and the activity.
      _recognitionSession.addStateListener(this);

      // try to add a de-facto UI controller/overlay
      if (_overlay instanceof RecognitionSessionListener)
      {
        // The overlay and the activity are added only when they implement the listener interfaces,
        // so layouts and hosts opt in by type.
        _recognitionSession.addListener((RecognitionSessionListener) _overlay);
      }
      if (_overlay instanceof RecognitionStateListener)
      {
        _recognitionSession.addStateListener((RecognitionStateListener) _overlay);
      }

      // try to add the current activity if it is also a listener
      if (getActivity() instanceof RecognitionSessionListener)
      {
        _recognitionSession.addListener((RecognitionSessionListener) getActivity());
      }
      if (getActivity() instanceof RecognitionStateListener)
      {
        _recognitionSession.addStateListener((RecognitionStateListener) getActivity());
      }

      // The init broadcast goes out before start and carries the session through DataCache under
      // the "session" extra, so receivers hold the session before it runs.
      sendInitBroadcast(params);

      _recognitionSession.start();
    }
    catch (Exception e)
    {
      _logger.error("{}", e);
      // An exception whose message is exactly "no users enrolled" ends as NoEnrollments and any
      // other failure ends as Error; both go through onRecognitionSessionFinished with a null
      // recognizer.
      if (e.getMessage() != null && e.getMessage().equals("no users enrolled"))
      {
        onRecognitionSessionFinished(ExitReason.NoEnrollments, null);
      }
      else
      {
        onRecognitionSessionFinished(ExitReason.Error, null);
      }
    }
  }

  protected void sendInitBroadcast(SmmaParams params)
  {
    _logger.debug("sending init broadcast");
    Intent initBroadcast = new Intent(params.getInitBroadcastName());
    DataCache.putIntentExtra(initBroadcast, "session", _recognitionSession);
    // LocalBroadcastManager delivers only within this app's process.
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(initBroadcast);
  }

  protected void sendBroadcast()
  {
    _logger.debug("sending broadcast");
    // Broadcasts the current _resultIntent, including any session result or retry flag added to
    // it.
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(_resultIntent);
  }

  public void onFaceUnavailable()
  {
    showMediaUnavailableDialog(R.string.camera_error);
  }

  @Override
  public void onRecognitionSessionInit(P params)
  {
    // do nothing
  }

  @Override
  public void onRecognitionSessionLoaded(P params, T recognizer)
  {
    // do nothing
  }

  public void onVoiceUnavailable()
  {
    showMediaUnavailableDialog(R.string.audio_record_error);
  }

  public void onRecognitionSessionPaused()
  {
  }
}
