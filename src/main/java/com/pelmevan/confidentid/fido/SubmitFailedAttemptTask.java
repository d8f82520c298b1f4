/*
 * Sends a record of a failed authentication attempt to the relying-party server off the main
 * thread, then reports the outcome to a callback. The constructor builds the request at once from
 * the auth request ID and a Bundle of client error data, so the Bundle is read on the calling
 * thread. doInBackground posts that request through CoreApplication's relying-party comms. It
 * wraps either the response, or the error carried by a ServerError or CommunicationsException, in
 * a ServerOperationResult. onPostExecute runs on the UI thread and passes that result to one of
 * the two callback methods.
 */
package com.pelmevan.confidentid.fido;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.SubmitFailedAttemptRequest;

public class SubmitFailedAttemptTask extends AsyncTask<Void, Void, ServerOperationResult<CreateAuthRequestResponse>> {

    /**
     * Receives the outcome in onPostExecute; it is called once per execution, either for success
     * or for failure.
     */
    private final SubmitFailedAttemptCallback callback;
    /**
     * Built in the constructor and only read afterwards by doInBackground.
     */
    private final SubmitFailedAttemptRequest submitFailedAttemptRequest;

    /**
     * Callback interface so this task's result can be processed ...
     */
    interface SubmitFailedAttemptCallback {
        void onSubmitFailedAttemptComplete(CreateAuthRequestResponse result);
        void onSubmitFailedAttemptFailed(com.pelmevan.confidentid.fido.model.Error error);
    }


    SubmitFailedAttemptTask(String authRequestId, Bundle bundle, SubmitFailedAttemptCallback callback){
        this.callback = callback;
        this.submitFailedAttemptRequest = getSubmitFailedAttemptRequest(authRequestId, bundle);
    }

    /**
     * Helper: Get the Auth Request we are going to submit, based on the data from the bundle
     * @param authRequestId The auth request ID to submit
     * @param bundle Bundle of error data from the Client
     * @return The Request object to send up to the server
     */
    protected SubmitFailedAttemptRequest getSubmitFailedAttemptRequest(String authRequestId, Bundle bundle) {
        SubmitFailedAttemptRequest request = new SubmitFailedAttemptRequest();

        // missing values fall back to null / 0 / Integer.MIN_VALUE
        request.setEmailAddress(bundle.getString("userAccount", null));
        // A missing int key is sent as the text of Integer.MIN_VALUE, for example a Bundle without
        // "attempt" yields "-2147483648", so the server can tell it apart from a real count of
        // zero.
        request.setAttempt(Integer.toString(bundle.getInt("attempt", Integer.MIN_VALUE)));
        request.setAttemptsRemaining(Integer.toString(bundle.getInt("attemptsRemaining", Integer.MIN_VALUE)));
        request.setGlobalAttempt(Integer.toString(bundle.getInt("globalAttempt", Integer.MIN_VALUE)));
        request.setLockStatus(bundle.getString("lockStatus", null));
        // Unlike the counters, a missing error code or score is indistinguishable from a real
        // zero: they become "0" and "0.0".
        request.setErrorCode(Integer.toString(bundle.getInt("errorCode", 0)));
        request.setScore(Double.toString(bundle.getDouble("score", 0.0)));
        request.setUserAuthKeyId(bundle.getString("userAuthKeyId", null));
        request.setAuthenticationRequestId(authRequestId);

        Log.d(
                "CidFidoAuth",
                "Submit failed attempt request. " +
                        "Auth req ID: " + authRequestId + ", params: " + bundle);

        return request;
    }

    @Override
    protected ServerOperationResult<CreateAuthRequestResponse> doInBackground(Void... ign) {

        ServerOperationResult<CreateAuthRequestResponse> result;

        try {
            // Runs on the background thread; a ServerError or CommunicationsException becomes an
            // error result, so the task itself never fails with those.
            CreateAuthRequestResponse response = CoreApplication.getRelyingPartyComms().submitFailedAuthData(this.submitFailedAttemptRequest);

            result = new ServerOperationResult<>(response);
        }
        catch (ServerError e) {
            result = new ServerOperationResult<>(e.getError());
        }
        catch (CommunicationsException e) {
            result = new ServerOperationResult<>(e.getError());
        }

        return result;
    }

    @Override
    protected void onPostExecute(ServerOperationResult<CreateAuthRequestResponse> result) {
        // isSuccessful decides which accessor is meaningful: getResponse on success, getError
        // otherwise.
        if (result.isSuccessful())
            this.callback.onSubmitFailedAttemptComplete(result.getResponse());
        else
            this.callback.onSubmitFailedAttemptFailed(result.getError());
    }
}
