/*
 * Receives Firebase push messages and turns a data payload into an Intent for PushActivity that
 * describes a transaction. onMessageReceived hands the data to handleData, which copies
 * description, id, instanceId, provider and the first push argument into the Intent. In the
 * foreground, PendingValidationTask first asks the relying party about instanceId and starts the
 * activity only if the status is Valid. In the background, the Intent goes into a system
 * notification without that check. onNewToken forwards refreshed tokens to the FIDO SDK when one
 * exists.
 */
package com.pelmevan.confidentid.fido.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmevan.confidentid.fido.CoreApplication;
import com.pelmevan.confidentid.fido.PushActivity;
import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ServerOperationResult;
import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.PendingValidationResponse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FidoFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String TAG = FidoFirebaseMessagingService.class.getSimpleName();
	private NotificationUtils notificationUtils;

	/**
	 * Any key missing from the data map reads as null; only instanceId is required before anything
	 * happens.
	 */
	private void handleData(RemoteMessage message)
	{
		String desc = message.getData().get("description");
		String provider = message.getData().get("provider");
		String pushType = message.getData().get("push.type");
		String tid = message.getData().get("id");
		String instance_id = message.getData().get("instanceId");
		String ttl = message.getData().get("time_to_live");
		String pushArgs = message.getData().get("push.arguments");
		Log.d(TAG, "Push Data Desc:" + desc + " provider:" + provider + " push type:" + pushType + " id:" + tid + " time:" + ttl);
		// Without instanceId there is nothing to validate or pass as transaction_id, so the
		// message is logged and dropped.
		if (instance_id == null)
		{
			Log.e("CIDFCM", "Invalid push data");
		}else{
			if (!NotificationUtils.isAppInBackground(getApplicationContext()))
			{
				// app is in foreground, start PushActivity once the transaction is validated
				Log.d(TAG, "App foreground, starting PushActivity");
				Intent intent = new Intent(this, PushActivity.class);
				intent.putExtra("description", desc);
				intent.putExtra("transaction_request_id", tid);
				intent.putExtra("transaction_id", instance_id);
				intent.putExtra("provider", provider);
				if (pushArgs != null)
				{
					// split takes a regex, so the pipe is escaped; "env1|a|b" gives args[0]
					// "env1", and a string with no pipe gives itself as args[0].
					String[] args = pushArgs.split("\\|");
					intent.putExtra("pushCidEnv", args[0]);
				}				
				// NEW_TASK is needed to start an activity from a Service context, which has no
				// activity task of its own; CLEAR_TOP clears activities above an existing
				// PushActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//this is to make sure the tid is valid
				PendingValidationTask  task = new PendingValidationTask(instance_id, intent);
				// handleData returns at once; the activity is started later from onPostExecute,
				// and only after the server confirms the transaction.
				task.execute();
			}
			else
			{ // app is in background, pop up notification to user.
				Log.d(TAG, "App background, sending Notification payload data only");

				// Same extras as the foreground path, but no pending validation runs before the
				// notification is shown.
				Intent intent = new Intent(this, PushActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("description", desc);
				intent.putExtra("transaction_request_id", tid);
				intent.putExtra("transaction_id", instance_id);
				intent.putExtra("provider", provider);
				if (pushArgs != null)
				{
					String[] args = pushArgs.split("\\|");
					intent.putExtra("pushCidEnv", args[0]);
				}

				showNotificationMessage(getApplicationContext(), getString(R.string.app_name), desc, intent);
			}
		}
	}

	private void handleNotification(String message)
	{
		NotificationUtils.isAppInBackground(getApplicationContext());
	}

	private void showNotificationMessage(Context context, String title, String message, Intent intent)
	{
		// A new NotificationUtils is created for each notification and replaces the one held in
		// the field.
		notificationUtils = new NotificationUtils(context);
		notificationUtils.showNotificationMessage(title, message, intent);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.e(TAG, "FireBaseService onMessageReceived:" + remoteMessage.getFrom());
		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null)
		{
			Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
			Log.e(TAG, "Notification Body sound: " + remoteMessage.getNotification().getSound());
			handleNotification(remoteMessage.getNotification().getBody());
		}
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0)
		{
			Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
			handleData(remoteMessage);
		}
	}

	@Override
	public void onNewToken(String token)
	{
		// The SDK may be absent; the token is then not forwarded from here.
		if (CoreApplication.getFidoSdk() != null)
		{
			CoreApplication.getFidoSdk().setPushNotificationServiceToken(token);
		}
	}

	/*
	 * This task validates pending push payload
	 * */
	public class PendingValidationTask extends AsyncTask<Void, Void, ServerOperationResult<PendingValidationResponse>>
	{
		String tid;
		Intent pushintent;
		
		public PendingValidationTask(String tid, Intent intent)
		{
			this.tid = tid;
			this.pushintent = intent;
		}
		
		public String getTid()
		{
			return tid;
		}

		@Override
		protected ServerOperationResult<PendingValidationResponse> doInBackground(Void... params)
		{
			ServerOperationResult<PendingValidationResponse> result;
			try
			{
				// Perform the pending validation request.
				PendingValidationResponse response = CoreApplication.getRelyingPartyComms().pendingValidation(getTid());
				result = new ServerOperationResult<>(response);
			}
			catch (ServerError error)
			{
				result = new ServerOperationResult<>(error.getError());
			}
			catch (CommunicationsException error)
			{
				result = new ServerOperationResult<>(error.getError());
			}

			return result;
		}
		
		@Override
	    protected void onPostExecute(ServerOperationResult<PendingValidationResponse> result) 
		{
	    	super.onPostExecute(result);
	    	// A failed result is dropped without logging; on success, only a status of "Valid", in
	    	// any letter case, starts the activity.
	    	if (result.isSuccessful()){
				PendingValidationResponse resp = result.getResponse();
				if(resp.getStatus().equalsIgnoreCase("Valid")){
					startActivity(pushintent);
				}else{
					// transaction no longer pending
					Log.i("CIDFCM", "The transaction is no longer in pending");
				}
			}
			
		}
	}
}
