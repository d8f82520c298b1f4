/*
 * Runs an authentication session inside the shared recognizer fragment flow. Besides building the
 * AuthSession from the params, it can show a button that aborts the session with
 * ExitReason.ExternalAuth. It also watches face state updates, so that a liveness challenge
 * reporting status 2 aborts the session with ExitReason.ChallengeFail.
 */
package com.veldenia.smma.fragment;

import android.view.View;
import android.widget.ImageButton;

import com.veldenia.smma.FaceLivenessChallengeState;
import com.veldenia.smma.FaceRecognizerState;
import com.veldenia.smma.MultiAuthenticator;
import com.veldenia.smma.param.AuthParams;
import com.veldenia.smma.session.AuthListener;
import com.veldenia.smma.session.AuthSession;
import com.veldenia.smma.session.ExitReason;
import com.veldenia.smma.session.RecognizerSession;
import com.veldenia.vvutils.R;

public class AuthFragment extends RecognizerFragment<MultiAuthenticator, AuthParams> implements AuthListener
{
  public ImageButton externalAuthButton;

  public static AuthFragment newInstance(AuthParams params)
  {
    // Stores the params in the fragment arguments, where getParams later reads them back.
    return (AuthFragment) setArguments(new AuthFragment(), params);
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_auth;
  }

  @Override
  public void onRecognitionSessionPaused()
  {
  }

  @Override
  protected RecognizerSession makeRecognitionSession(AuthParams params)
  {
    // construct the RecognizerSession
    AuthSession session = params.makeRecognitionSession(_cameraView);

    // The button is shown only when the layout contains it and the params supply an alternate
    // icon; the field is assigned by the lookup in either case.
    if ((externalAuthButton = getView().findViewById(R.id.external_authenticator_btn)) != null &&
        (params.getAltAuthIcon() != null))
    {
      externalAuthButton.setImageDrawable(params.getIconDrawable(getContext(), params.getAltAuthIcon()));
      externalAuthButton.setVisibility(View.VISIBLE);
      externalAuthButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v)
        {
          // Reads the fragment field at click time rather than the local session, and checks for
          // null because finish clears that field.
          RecognizerSession session = _recognitionSession;
          if (session != null)
          {
            session.abort(ExitReason.ExternalAuth);
          }
        }
      });
    }

    return session;
  }

  @Override
  public void onRecognitionSessionFinished(ExitReason reason, MultiAuthenticator recognizer)
  {
    super.onRecognitionSessionFinished(reason, recognizer);
  }

  @Override
  public void onFaceStateUpdated(FaceRecognizerState state)
  {
    super.onFaceStateUpdated(state);

    // liveness type 4 reports a liveness challenge state
    if (state.getLivenessType() == 4)
    {
      // Only read for liveness type 4; the debug lines log the challenge status, target, feedback
      // and failure strings on every such face update.
      FaceLivenessChallengeState faceLivenessChallengeState = state.getFaceLivenessChallengeState();

      _logger.debug("________FLC___________");
      _logger.debug("getChallengeStatus {}", faceLivenessChallengeState.getChallengeStatusString());
      _logger.debug("getChallengeTarget {}", faceLivenessChallengeState.getChallengeTargetString());
      _logger.debug("getChallengeFeedback {}", faceLivenessChallengeState.getChallengeFeedbackString());
      _logger.debug("getFailureStatus {}", faceLivenessChallengeState.getChallengeFailureStatusString());

      // a failed challenge aborts recognition
      if (faceLivenessChallengeState.getChallengeStatus() == 2)
      {
        _recognitionSession.abort(ExitReason.ChallengeFail);
      }
    }
  }

}
