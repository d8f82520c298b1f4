/*
 * Base class for the app's activities that sets up process-wide FIDO state and offers shared
 * dialogs. Its static fields are shared by every subclass instance: the first onCreate builds the
 * relying-party comms object and the FIDO SDK and hands both to CoreApplication, and later
 * activities reuse them. The display helpers build MyCFAlertDialog alerts whose OK buttons dismiss
 * and, for the exit variants or an expired session, finish the activity. Resuming and any user
 * interaction both call CoreApplication.startGps, and restartApplication relaunches the app and
 * kills the process so static state starts over.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.fido.client.sdk.core.FidoSdkFactory;
import com.qualevik.fido.client.sdk.core.IFidoSdk;
import com.pelmevan.confidentid.fido.ui.MyCFAlertDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class BaseActivity extends AppCompatActivity
{
	/**
	 * Static, so one set serves all activities for the life of the process; the getters below
	 * expose it directly.
	 */
	private static Set<String> availableAuthenticatorAaids = new HashSet<String>();
	private static IRelyingPartyComms relyingPartyComms;

	/**
	 * A process-wide flag kept only through its getter and setter; it resets when
	 * restartApplication kills the process.
	 */
	private static boolean isUafInitialised = false;

	protected static IFidoSdk getFidoUaf()
	{
		return CoreApplication.getFidoSdk();
	}

	protected static IRelyingPartyComms getRelyingPartyComms()
	{
		return relyingPartyComms;
	}

	protected static boolean hasAuthenticator(String aaid)
	{
		return availableAuthenticatorAaids.contains(aaid);
	}

	public static boolean isUafInitialised()
	{
		return isUafInitialised;
	}

	private void openSettings()
	{
		// Explicit intent to SettingsActivity, reached from the action_settings menu item.
		startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
	}

	public static void setIsUafInitialised(boolean isUafInitialised)
	{
		BaseActivity.isUafInitialised = isUafInitialised;
	}


	/**
	 * Display a about message
	 * 
	 * @param message the message to display
	 */
	protected void displayAbout(String message)
	{
		Context context = this;

		MyCFAlertDialog.Builder builder = new MyCFAlertDialog.Builder(context)
                .setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setContentImageDrawable(R.drawable.logo_dxc_bt)
                .setHtmlMessage(message)
                .addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                dialogInterface.dismiss();
                            }
                        });
		builder.show();
	}

	/**
	 * Display an error method.
	 * 
	 * @param message the error message to display
	 */
	protected void displayError(final String message)
	{
		// A message equal to the user-cancelled string resource shows no dialog, so a cancelled
		// operation passes silently. The message must not be null, since compareTo is called on
		// it.
		if(message.compareTo(getString(R.string.uaf_error_user_cancelled)) == 0)
		{
			return;
		}

		Context context = this;

		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle("Error")
				.setTextTitleColor(Color.RED)
                .setMessage(message)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								// An exact, case-sensitive match: only this literal text closes
								// the activity after OK, and any other error just closes the
								// dialog.
								if(message.compareTo("The specified session has expired") == 0)
								{
									finish();
									return;
								}

							}
						});
		cfadBuilder.show();
	}

	/**
	 * Display an error message and close the activity
	 * 
	 * @param message the error message to display
	 */
	protected void displayErrorExit(String message, int errorCode)
	{
		// Code 272 replaces the caller's message with fixed text, while the code still appears in
		// the title, e.g. "ERROR (272)".
		if(errorCode == 272)
		{
			message = "No registered authenticator found.";
		}
		Context context = this;
		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle(String.format("ERROR (%d)", errorCode))
		 		.setMessage(message)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								finish();
							}
						});
		cfadBuilder.show();
	}

	/**
	 * Display an error message and close the activity
	 * 
	 * @param message the error message to display
	 */
	protected void displayErrorExit(String message)
	{
		// Same as the coded overload, but with a plain "Error" title and no message substitution.
		Context context = this;
		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
		 		.setTitle("Error")
				.setMessage(message)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								finish();
							}
						});
		cfadBuilder.show();
	}

	/**
	 * Display an message
	 * 
	 * @param message the message to display
	 */
	protected void displayMessage(String message)
	{
		Context context = this;
		// Bottom-sheet style with no button added, unlike the other helpers.
		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
				.setMessage(message);
		cfadBuilder.show();
	}

	/**
	 * Display an message
	 *
	 * @param message the message to display
	 */
	protected void displayMessageWithIcon(final String message, String title, int iconResId, final boolean exitActivity)
	{
		Context context = this;
		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle(title)
				.setMessage(message)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								if(exitActivity)
									finish();
							}
						});
		// An id of zero or below skips the image, so callers can pass 0 for a text-only dialog.
		if(iconResId > 0)
			cfadBuilder.setContentImageDrawable(iconResId);
		cfadBuilder.show();
	}

	public String[] getAvailableAuthenticatorAaids()
	{
		// Copies into a new array, so changing the returned array does not touch the shared set.
		String[] aaids = availableAuthenticatorAaids.toArray(new String[availableAuthenticatorAaids.size()]);
		return aaids;
	}

	public Set<String> getAvailableAuthenticatorAaidsAsSet()
	{
		// Returns the shared static set itself. Adding or removing entries changes what
		// hasAuthenticator and hasFIDOClient report for every activity.
		return availableAuthenticatorAaids;
	}

	protected boolean hasFIDOClient()
	{
		return availableAuthenticatorAaids.size() > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The comms object is built once per process, with this first activity as its argument,
		// and the base context is stored alongside it. Later activities skip this block because
		// the static field is already set.
		if(relyingPartyComms == null)
		{
			relyingPartyComms = new RelyingPartyServerComms(this);
			CoreApplication.setRelyingPartyComms(relyingPartyComms);
			CoreApplication.setContext(getBaseContext());
		}
		// The SDK is created from the application context rather than from this activity.
		if(CoreApplication.getFidoSdk() == null)
		{
			IFidoSdk fidoSdk = FidoSdkFactory.getFidoSdk(getApplicationContext());
			CoreApplication.setFidoSdk(fidoSdk);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		if (item.getItemId() == R.id.action_settings)
		{
			openSettings();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Also called from onUserInteraction, so it runs on every resume and on every touch or key
		// event.
		CoreApplication.startGps();
	}

	@Override
	public void onUserInteraction()
	{
		CoreApplication.startGps();
	}

	void restartApplication(final Context context)
	{
		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(this)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle("Info")
				.setMessage(R.string.restart_required)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();
								// The package's launch intent with NEW_TASK and CLEAR_TASK starts
								// the app in a fresh task. The process is then killed, so every
								// static field here is rebuilt by the next onCreate.
								PackageManager packageManager = context.getPackageManager();
								Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
										Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
								finish();
							}
						});
		cfadBuilder.show();
	}

	/**
	 * Like displayError(String), but onDismissed is called after dismissal. Its exceptions are printed,
	 * not rethrown.
	 */
	protected void displayError(final String message, final Callable<Void> onDismissed)
	{
		// A cancelled message returns before any dialog is built, so onDismissed is never called
		// in that case.
		if(message.compareTo(getString(R.string.uaf_error_user_cancelled)) == 0)
		{
			return;
		}

		Context context = this;

		MyCFAlertDialog.Builder cfadBuilder = new MyCFAlertDialog.Builder(context)
				.setDialogStyle(MyCFAlertDialog.CFAlertStyle.ALERT)
				.setTitle("Error")
				.setTextTitleColor(Color.RED)
				.setMessage(message)
				.addButton("OK", -1, -1, MyCFAlertDialog.CFAlertActionStyle.POSITIVE, MyCFAlertDialog.CFAlertActionAlignment.END,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								dialogInterface.dismiss();

						// finish does not return from the handler, so onDismissed still runs for an
						// expired session.
						if(message.compareTo("The specified session has expired") == 0)
						{
							finish();
						}

						try
						{
							onDismissed.call();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
		cfadBuilder.show();
	}
}
