/*
 * Runs an enrollment session inside the shared recognizer fragment flow. It narrows the exit
 * reasons that finish directly to Completed and Aborted, so every other reason shows the base
 * class's error dialog with its retry option. While the enrollment is being saved, it hides the
 * camera and overlay behind an indeterminate progress dialog that onPause dismisses.
 */
package com.veldenia.smma.fragment;

import android.app.ProgressDialog;
import android.view.View;

import com.veldenia.smma.MultiEnroller;
import com.veldenia.smma.param.EnrollParams;
import com.veldenia.smma.session.EnrollListener;
import com.veldenia.smma.session.EnrollSession;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.vvutils.R;

public class EnrollFragment extends RecognizerFragment<MultiEnroller, EnrollParams>
    implements EnrollListener
{

  ProgressDialog _saveDlg;

  public static EnrollFragment newInstance(EnrollParams params)
  {
    return (EnrollFragment) setArguments(new EnrollFragment(), params);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_enroll;
  }

  @Override
  protected boolean isFinishableExitReason(ExitReason exitReason)
  {
    return (exitReason == ExitReason.Completed || exitReason == ExitReason.Aborted);
  }

  public void onPause()
  {
    // The base onPause runs first and aborts the session unless it is in the GetPermissions state.
    super.onPause();
    // if we blow the activity, kill the saving dlg
    if (_saveDlg != null)
    {
      _saveDlg.dismiss();
      _saveDlg = null;
    }
  }

  public void onSavingEnrollment(final EnrollSession session)
  {
    _cameraView.setVisibility(View.INVISIBLE);
    _overlay.setVisibility(View.INVISIBLE);
    // The dialog reference is kept so onPause can dismiss it and clear the field.
    _saveDlg = new ProgressDialog(getActivity(), R.style.VVDialogStyle);
    _saveDlg.setTitle(getString(R.string.enroller_activity_title));
    _saveDlg.setMessage(getString(R.string.enroll_saving_msg));
    _saveDlg.setIndeterminate(true);
    _saveDlg.show();
  }

  @Override
  protected RecognizerSession makeRecognitionSession(EnrollParams params)
  {

    // construct the RecognizerSession
    EnrollSession session = params.makeRecognitionSession(_cameraView);

    return session;
  }

}
