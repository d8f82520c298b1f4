/*
 * Settings screen built from two preference XML resources, whose listeners keep summaries in step
 * with stored values, tie two checkboxes together, and route an alternate root certificate from a
 * file chooser or from fragment arguments into CertificateAccessor. Changing the environment id
 * fetches that environment's FIDO server settings from a config gateway and writes URL, port and
 * HTTPS flag into shared preferences. Creating the view fetches the marketing theme list for the
 * last logged-in user and fills the theme list preference. The preference fields are looked up in
 * onCreate and read later by OkHttp callbacks, which run off the main thread and post UI work
 * through runOnUiThread, so onCreate must have run before either fetch starts.
 */
package com.pelmevan.confidentid.fido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.uaf.UafMessageUtils;
import com.qualevik.sdk.authenticator.util.BusyIndicator;
import com.pelmevan.confidentid.fido.ados.CertificateAccessor;
import com.pelmevan.confidentid.fido.ados.CertificateParser;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * Request code passed to startActivityForResult by the file chooser; onActivityResult uses it
     * to send only that result to certificate parsing.
     */
    private static final int REQ_CODE_CHOOSE_FILE = 0x7b;

	/**
	 * Shared listener that sets a preference's summary from its value: a ListPreference shows the
	 * human-readable entry at the index of the stored value, anything else shows the raw string.
	 * If the value is not among the entry values, findIndexOfValue gives -1 and the summary is
	 * cleared to null. Returning true lets the framework persist the new value.
	 */
	private static Preference.OnPreferenceChangeListener bindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			String stringValue = value.toString();

			if (preference instanceof ListPreference)
			{
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			}
			else
			{
				preference.setSummary(stringValue);
			}
			
			return true;
		}
	};
	/**
	 * Checkbox showing whether an alternate root certificate has been stored;
	 * storeAlternativeAdosRootCert ticks it, and it stays null when the XML does not declare that
	 * key.
	 */
	CheckBoxPreference adosRootCertSet;
	/**
	 * Attaches the shared listener, then calls it once with the currently stored string so the
	 * summary is correct as soon as the screen opens; a key with nothing stored shows an empty
	 * summary. A null preference is ignored, so keys missing from the XML are harmless here.
	 */
	private static void bindPreferenceSummaryToValue(Preference preference)
	{		
		if (null == preference)
		{
			return;
		}
		preference.setOnPreferenceChangeListener(bindPreferenceSummaryToValueListener);
		bindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}

    /**
     * Below API 23 there are no runtime permissions, so the permission counts as granted; from 23
     * on the activity's grant state decides.
     */
    private boolean checkPermission(String permission)
    {
        if (Build.VERSION.SDK_INT >= 23 && getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

	/**
	 * Only the yes button ticks the checkbox and writes true under the given key; cancel leaves
	 * both the box and the stored value as they were. commit writes synchronously, so the value is
	 * on disk when the dialog closes.
	 */
	private void confirmChange(final CheckBoxPreference preference, final String key)
	{
		String msg = getString(R.string.confirm_tabbed_ui);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_confirm_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				preference.setChecked(true);
				SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsFragment.this.getActivity());
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				editor.putBoolean(key, true);
				editor.commit();
			}
		});
		builder.setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User cancelled the dialog
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    
    /**
     * The message/rfc822 type makes the chooser offer email apps; if the SDK returns no facet id,
     * no intent is sent.
     */
    private void emailFacetID()
    {
        String facetId = UafMessageUtils.getFacetId(this.getActivity());
        
        if (facetId != null)
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "IdentityX FIDO Facet ID");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Facet ID:\n" + facetId);
            this.startActivity(Intent.createChooser(emailIntent, "email"));
        }
    }

    /**
     * Returns the certificate text passed in the fragment arguments, or null when there are no
     * arguments or the key is absent.
     */
    private String getAlternativeAdosRootCertArg()
    {
        String altCert = null;
        Bundle arguments = getArguments();
        if (null != arguments)
        {
            altCert = arguments.getString("arg_ados_root_cert", null);
        }
        return altCert;
    }
    
    /**
     * Asks for confirmation, then has the FIDO SDK reset registrations for this app id. Local
     * registered accounts and the environment's email list are cleared only in the success
     * callback, so a failed reset leaves them in place and only shows the error message.
     */
    private void resetApp()
    {
		String msg = getString(R.string.confirm_reset);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_confirm_yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
                CoreApplication.getFidoSdk().reset(CoreApplication.getAppId(), new IUafDeregistrationCallback()
                {
                    @Override
                    public void onUafDeregistrationComplete()
                    {
                        CoreApplication.clearRegisteredFidoAccounts();
                        CoreApplication.removeAllUsersFromCurrentEnvEmailList();
                        Toast.makeText(getActivity(), "Reset succeeded", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onUafDeregistrationFailed(int errorCode, String errorMessage)
                    {
                        Toast.makeText(getActivity(), "Reset failed: " + errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
			}
		});
		builder.setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User cancelled the dialog
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    /**
     * Accepts any MIME type; the picked URI comes back in onActivityResult under
     * REQ_CODE_CHOOSE_FILE.
     */
    private void selectAlternativeAdosRootCert()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        this.startActivityForResult(Intent.createChooser(intent, "Select a file"), REQ_CODE_CHOOSE_FILE);
    }
    
    /**
     * Stores the PEM text through CertificateAccessor, then ticks the checkbox directly, since its
     * change listener refuses to tick itself and waits for this call.
     */
    private void storeAlternativeAdosRootCert(String cert)
    {
        CertificateAccessor ca = new CertificateAccessor();
        ca.storeCertificate(cert, this.getActivity());
        
        if (null != this.adosRootCertSet)
        {
            this.adosRootCertSet.setChecked(true);
        }
        
        Toast.makeText(getActivity(), R.string.ados_root_cert_set, Toast.LENGTH_LONG).show();
    }
    
	/**
	 * Filled in onCreate and read later by the network callbacks, which is why they are fields and
	 * not locals.
	 */
	ProgressDialog pDialog;
	ListPreference mktListPreference = null;
	Preference cidfidoenv = null;
	Preference serverPort = null;
	CheckBoxPreference serverSecure = null;
	Preference serverUrl = null;
	String [] envIds = null;
	String [] envURLs = null;
	ListPreference faceLivenessPreference = null;

    /**
     * Fetches the server config for an environment id asynchronously from the gateway base URL
     * plus /fidoconfig/ plus the id. The busy indicator shown first is cleared on each exit path
     * of both callbacks. A network failure or a reply without RP_url shows the server error
     * dialog, which finishes the activity when acknowledged.
     */
    void getServerConfig(String cidenvid)
    {
        BusyIndicator.setBusy(getActivity(), true, "Please wait ...", false, false);
        String cmUrl = CidmNotification.getCfgProperty("cidgwconfig", getActivity());

        final String url = cmUrl + "/fidoconfig/" + cidenvid;

        Request request = new Request.Builder().url(url).build();

        OkHttpClient httpClient = new OkHttpClient();
        // enqueue runs the callbacks on an OkHttp worker thread, so preference and dialog updates
        // inside them go through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                BusyIndicator.setNotBusy(getActivity());
                showErrorExit("Unable to get CID Service. Please try again later. ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String jsonData = null;
                try
                {
                    jsonData = response.body().string();
                    JSONObject config = new JSONObject(jsonData);
                    // A missing key throws JSONException, which is caught below and shown as a
                    // service error. The check that follows catches a key that is present but empty.
                    String rpUrl = config.getString("RP_url");

                    if ((null == rpUrl) || (rpUrl.isEmpty()))
                    {
                        BusyIndicator.setNotBusy(getActivity());
                        showErrorExit("Invalid Server Environment ID.");
                        return;
                    }

                    // Splits the RP URL into the three stored settings. Example: an https URL with
                    // host h, path /fido and no port gives path "h/fido", ssl true, and port "443"
                    // because getPort returns -1 when no port is written; an http URL with port
                    // 8080 gives port "8080" and ssl false.
                    URI uri = new URI(rpUrl);
                    String urlPort = String.valueOf(uri.getPort());
                    String urlPath = uri.getHost() + uri.getPath();
                    boolean urlSSL = false;
                    if (uri.getScheme().compareToIgnoreCase("https") == 0)
                    {
                        urlSSL = true;
                        if (uri.getPort() == -1)
                        {
                            urlPort = "443";
                        }
                    }

                    final String port = urlPort;
                    final boolean ssl = urlSSL;
                    // Each of the four preferences gets both its summary and its stored value. The
                    // environment id is stored here, and only after the server has returned a
                    // non-empty RP_url, because the id's change listener returns false and the
                    // framework therefore never saves the typed id itself.
                    getActivity().runOnUiThread(() -> {
                    serverUrl.setSummary(urlPath);
                    serverUrl.getEditor().putString("pref_server_url", urlPath).commit();

                    serverSecure.setChecked(ssl);
                    serverSecure.getEditor().putBoolean("pref_server_secure", ssl).commit();

                    serverPort.setSummary(port);
                    serverPort.getEditor().putString("pref_server_port", port).commit();

                    cidfidoenv.setSummary(cidenvid);
                    cidfidoenv.getEditor().putString("pref_cidfidoenv", cidenvid).commit();
                    });


                } catch (JSONException e)
                {
                    e.printStackTrace();
                    showErrorExit("Unable to get CID Service. Please try again later. ");
                } catch (URISyntaxException e)
                {
                    e.printStackTrace();
                }
                BusyIndicator.setNotBusy(getActivity());
                return;
            }
        });
    }

	/**
	 * Asynchronous theme fetch. The base URL is the "theme" field of the stored environment JSON
	 * when present, otherwise the theme_server config property; the user's email is POSTed as a
	 * form to base plus /mkt/themes. On a reply the shared theme list is rebuilt and shown in the
	 * list preference; on a network failure it is replaced by a single built-in entry.
	 */
	void getThemeList(String email)
	{
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

		final Object regsync = new Object();
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String overrideThemeURL = null;
		// The "{}" default makes a missing environment JSON parse to an empty object and fall back
		// to theme_server; only a stored value that is not valid JSON ends the method early.
		String jsonData = defaultSharedPreferences.getString("cidenvjson", "{}");
		JSONObject  jObject = null;
		try
		{
			jObject = new JSONObject(jsonData);
			if (jObject.has("theme"))
				overrideThemeURL = jObject.getString("theme");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			pDialog.dismiss();
			return;
		}

		String url = overrideThemeURL;

		if (url == null) {
			url = CidmNotification.getCfgProperty("theme_server", getActivity().getApplicationContext());
		}

		url += "/mkt/themes";
        OkHttpClient httpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder().url(url).post(formBody).build();
		httpClient.newCall(request).enqueue(new Callback()
		{
			@Override public void onFailure(Call call, IOException e)
			{
			    CoreApplication.mktEntries.clear();
                CoreApplication.mktEntries.add(new Mkt_Entry("dxc","DXC Technology","ALL"));
				pDialog.dismiss();
				return;
			}

			@Override public void onResponse(Call call, Response response) throws IOException
			{
				try
				{
					String jsonData = response.body().string();
					JSONObject themeList = new JSONObject(jsonData);
					String key = "themes";
					int i = 0;
					// The list is cleared before the array is read, so a reply without "themes"
					// leaves it empty while the list preference keeps its previous entries.
					CoreApplication.mktEntries.clear();
					JSONArray mktarray = themeList.getJSONArray(key);
					for (i=0; i< mktarray.length(); i++)
					{
						JSONObject mktobject = (JSONObject) mktarray.get(i);
						// Only entries whose Mkt_Entry constructor throws JSONException are
						// dropped. Example: three themes where the second one's constructor throws
						// leave two entries, in their original order.
						try
						{
					        Mkt_Entry me = new Mkt_Entry(mktobject);
							CoreApplication.mktEntries.add(me);
						}
						catch (JSONException je)
						{
							continue;
						}
					}
					getActivity().runOnUiThread(() -> {
					mktListPreference.setTitle("Marketing Theme");
					int count = CoreApplication.mktEntries.size();
					// Values and entries are parallel arrays: index j of each describes the same
					// theme, which is how ListPreference maps a chosen label to its stored id.
					String[] mktValues = new String[count];
					for (int j = 0; j < count; j++) {
						mktValues[j] = CoreApplication.mktEntries.get(j).getId();
					}
					String[] mktEntries = new String[count];
					for (int j = 0; j < count; j++) {
						mktEntries[j] = CoreApplication.mktEntries.get(j).getName();
					}
                    mktListPreference.setEntryValues(mktValues);
                    mktListPreference.setEntries(mktEntries);
					// With zero or one theme there is nothing to choose, so the preference is
					// disabled; two or more enable it.
					if (count <= 1) {
						setMktMenu(false);
					} else {
						setMktMenu(true);
					}
					pDialog.dismiss();
                    // getDialog returns a dialog only while the preference's dialog exists, so
                    // nothing new opens when it is null; the reference is kept so onDestroyView
                    // can dismiss it.
                    mktDialog = mktListPreference.getDialog();
                    // Show it programmatically
                    if (mktDialog != null)
                        mktDialog.show();
					});
				} catch (JSONException e)
				{
					e.printStackTrace();
					synchronized (regsync)
					{
						regsync.notify();
					}
					pDialog.dismiss();
					return;
				}
			}
		});
	}
	/**
	 * Blocking version of getThemeList: execute() holds the calling thread until the response
	 * arrives. Unlike the async version, an unparseable cidenvjson falls back to theme_server, and
	 * a non-success status gives the single built-in entry.
	 */
	void getThemeListSync(String email)
	{
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

		final Object regsync = new Object();
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String overrideThemeURL = null;
		String jsonData = defaultSharedPreferences.getString("cidenvjson", null);
		JSONObject  jObject = null;
		try
		{
			jObject = new JSONObject(jsonData);
			if (jObject.has("theme"))
				overrideThemeURL = jObject.getString("theme");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		String url = overrideThemeURL;

		if (url == null) {
			url = CidmNotification.getCfgProperty("theme_server", getActivity().getApplicationContext());
		}

		url += "/mkt/themes";
		OkHttpClient httpClient = new OkHttpClient();
		FormBody formBody = new FormBody.Builder()
				.add("email", email)
				.build();
		Request request = new Request.Builder().url(url).post(formBody).build();

		try
		{
			Response response = httpClient.newCall(request).execute();
            // Only a successful HTTP status is parsed; any other status replaces the list with the
            // single built-in entry and leaves the list preference unchanged.
            if (response.isSuccessful())
            {
                jsonData = response.body().string();
                JSONObject themeList = new JSONObject(jsonData);
                String key = "themes";
                int i = 0;
                CoreApplication.mktEntries.clear();
                JSONArray mktarray = themeList.getJSONArray(key);
                for (i = 0; i < mktarray.length(); i++) {
                    JSONObject mktobject = (JSONObject) mktarray.get(i);
                    try {
                        Mkt_Entry me = new Mkt_Entry(mktobject);
                        CoreApplication.mktEntries.add(me);
                    } catch (JSONException je) {
                        continue;
                    }
                }
                mktListPreference.setTitle("Marketing Theme");
                int count = CoreApplication.mktEntries.size();
                String[] mktValues = new String[count];
                for (int j = 0; j < count; j++) {
                    mktValues[j] = CoreApplication.mktEntries.get(j).getId();
                }
                String[] mktEntries = new String[count];
                for (int j = 0; j < count; j++) {
                    mktEntries[j] = CoreApplication.mktEntries.get(j).getName();
                }
                mktListPreference.setEntryValues(mktValues);
                mktListPreference.setEntries(mktEntries);
                // Sets the enabled state directly here, while the async version goes through
                // setMktMenu.
                if (count <= 1) {
                    mktListPreference.setEnabled(false);
                } else {
                    mktListPreference.setEnabled(true);
                }
            }
            else
            {
                CoreApplication.mktEntries.clear();
                CoreApplication.mktEntries.add(new Mkt_Entry("dxc","DXC Technology","ALL"));
            }
            pDialog.dismiss();
            return;
		} catch (IOException|JSONException e)
		{
			e.printStackTrace();
			synchronized(regsync)
			{
				regsync.notify();
			}
            pDialog.dismiss();
			return;
		}
	}

    /**
     * A chosen file is read into bytes, turned into PEM text by CertificateParser and stored. Any
     * exception along the way is shown as a toast with its message and nothing is stored, so the
     * checkbox stays unticked. A cancelled chooser does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQ_CODE_CHOOSE_FILE == requestCode)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                try
                {
                    byte[] encodedCertificate = SettingsActivity.readFileContents(data.getData(), getActivity());
                    CertificateParser cp = new CertificateParser();
                    String pemCert = cp.parse(encodedCertificate);
                    this.storeAlternativeAdosRootCert(pemCert);
                }
                catch (Exception e)
                {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The two resources are merged into one screen; mkt_pref is added second, so its
		// preferences follow those from preferences.
		addPreferencesFromResource(R.xml.preferences);
		
        CoreApplication.setContext(getActivity());
        CoreApplication.findUsersFromCurrentEnvEmailList(getActivity());
        CoreApplication.getLastLoggedInUserEmail();

		addPreferencesFromResource(R.xml.mkt_pref);
		// Summaries are bound before the fields are looked up; the lookups below find the same
		// preference objects.
		bindPreferenceSummaryToValue(findPreference("pref_server_url"));
		bindPreferenceSummaryToValue(findPreference("pref_server_port"));
        bindPreferenceSummaryToValue(findPreference("pref_cidfidoenv"));

		serverUrl = getPreferenceManager().findPreference("pref_server_url");
		if (serverUrl != null)
		{
            // Preference.performClick shows the edit dialog before calling this listener, so the
            // cursor lands at the end of the text already in the field, and that text is written
            // straight back to storage.
            serverUrl.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    EditTextPreference editPref = (EditTextPreference) preference;
                    editPref.getEditText().setSelection(editPref.getText().length());
                    serverUrl.getEditor().putString("pref_server_url", editPref.getEditText().getText().toString()).commit();
                    return true;
                }
            });
		}
        serverPort = getPreferenceManager().findPreference("pref_server_port");
        if (serverPort != null)
        {
            serverPort.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    EditTextPreference editPref = (EditTextPreference) preference;
                    editPref.getEditText().setSelection(editPref.getText().length());
                    serverPort.getEditor().putString("pref_server_port", editPref.getEditText().getText().toString()).commit();
                    return true;
                }
            });
        }
        // Used without a null check here and below, so the XML must declare this key. By the time
        // this listener runs the click has already toggled the box, so isChecked is the new value
        // being saved.
        serverSecure = (CheckBoxPreference)getPreferenceManager().findPreference("pref_server_secure");
        serverSecure.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference cp = (CheckBoxPreference)preference;
                boolean value = cp.isChecked();
                serverSecure.getEditor().putBoolean("pref_server_secure", value).commit();
                return false;
            }
        });

		// The summary shows the installed package's versionName; if the package cannot be found
		// the summary from the XML stays.
		PreferenceCategory preferenceCategory = (PreferenceCategory)findPreference("pref_fido_app_info");
		Preference preference = getPreferenceManager().findPreference("app_version_preference");
				
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo = null;
		try 
		{	
			if (preference != null) 
			{
				packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
				if (packageInfo != null) 
				{
					preference.setSummary(packageInfo.versionName);
				}
			}	
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			// Nothing to do.
		}
		
		preference = getPreferenceManager().findPreference("app_user_info_preference");
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean guestFunc = defaultSharedPreferences.getBoolean("pref_guest_func", false);
		// User details appear only when logged in and guest mode is off; otherwise the row is
		// removed from the app info category. A null user id shows as an empty string.
		if (preference != null) 
		{
			if (CoreApplication.isLoggedin && !guestFunc)
			{
				String summary = String.format("Email: %s\nProfile: %s\nUserId: %s", CoreApplication.getEmail(), CoreApplication.getCidProfile(), (CoreApplication.getCidUid() == null) ? "" : CoreApplication.getCidUid());
				preference.setSummary(summary);
			}
			else
			{
				preferenceCategory.removePreference(preference);
			}
		}


		// If external client is not present grey out the auth mode option.
		Preference nativeLogonAlwaysPreference = getPreferenceManager().findPreference("pref_native_logon_always");
		// Dereferenced without a null check, so the XML must declare this key.
		nativeLogonAlwaysPreference.setEnabled(CoreApplication.hasExternalClient());
		
		// Unchecking the alt ADOS root cert shows a notice; checking it opens a file chooser for the certificate.
		this.adosRootCertSet = (CheckBoxPreference)getPreferenceManager().findPreference("pref_alt_ados_root_cert_provided");
		if (null != this.adosRootCertSet)
		{
			this.adosRootCertSet.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					// isChecked still holds the old value inside a change listener. Unticking is
					// accepted with a notice, and the stored certificate is left as it is. Ticking
					// opens the file chooser and returns false, so the box stays unticked until a
					// file has been parsed and stored.
					if (adosRootCertSet.isChecked())
					{
						Toast.makeText(getActivity(), R.string.ados_root_cert_unset, Toast.LENGTH_LONG).show();
						return true;
					}
					else
					{
						selectAlternativeAdosRootCert();
						return false;
					}
				}
			});
		}

        // Store the arg ados root cert, if present.
        String altAdosRootCert = this.getAlternativeAdosRootCertArg();
        // Runs on every onCreate, so a certificate passed in the arguments is stored again each
        // time the fragment is created.
        if (null != altAdosRootCert)
        {
            // Mark the pref as set and store the supplied certificate.
            SharedPreferences defaultSharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = defaultSharedPreferences1.edit();
            editor.putBoolean("pref_alt_ados_root_cert_provided", true);
            editor.commit();

            storeAlternativeAdosRootCert(altAdosRootCert);
        }

		// Changes to this preference only apply after the app is restarted.
		preference = getPreferenceManager().findPreference("pref_ados_dec_san");
		if (null != preference)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

		CheckBoxPreference adosEnabledPreference = (CheckBoxPreference)getPreferenceManager().findPreference("pref_ados_enabled");
		final CheckBoxPreference srpAdosPasscodeEnabledPreference = (CheckBoxPreference)getPreferenceManager().findPreference("pref_srp_ados_passcode_enabled");
		if (null != adosEnabledPreference)
		{
			adosEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					// Checked before the change, so this branch runs when ADOS is being turned off
					// while SRP with ADOS passcode is on. Together with the listener below it
					// keeps the rule that SRP with ADOS passcode is never on while ADOS is off.
					if (adosEnabledPreference.isChecked() && srpAdosPasscodeEnabledPreference.isChecked())
					{
						// If ADOS is being disabled when SRP with ADOS passcode is set then SRP with ADOS passcode is disabled too.
						srpAdosPasscodeEnabledPreference.setChecked(false);
						SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = defaultSharedPreferences.edit();
						editor.putBoolean("pref_srp_ados_passcode_enabled", false);
						editor.commit();						
					}
					
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

		if (null != srpAdosPasscodeEnabledPreference)
		{
			srpAdosPasscodeEnabledPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Checked before the change: this branch runs when SRP with ADOS passcode is
					// being turned on while ADOS is off.
					if (!srpAdosPasscodeEnabledPreference.isChecked() && !adosEnabledPreference.isChecked())
					{
						// If SRP with ADOS passcode is being enabled then ADOS is enabled too.
						adosEnabledPreference.setChecked(true);
						SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = defaultSharedPreferences.edit();
						editor.putBoolean("pref_ados_enabled", true);
						editor.commit();						
					}
					
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}
		
		preference = getPreferenceManager().findPreference("pref_screen_capture");
		if (null != preference)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}
		
		preference = getPreferenceManager().findPreference("pref_silent_finger_reg");
		if (null != preference)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}	
		
		preference = getPreferenceManager().findPreference("pref_invalidate_finger_on_new_enrolment");
		if (null != preference)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

		mktListPreference = (ListPreference)getPreferenceManager().findPreference("marketing_logo");
		if (null != mktListPreference)
		{
			mktListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
				    // Setting the three refresh flags lets the logo, home screen logo and vcard
				    // reload with the new theme. Ids are matched case-insensitively; with
				    // duplicate ids the last match's type and overlay win, and with no match
				    // mkt_type and mkt_overlay keep their old values.
				    String mktId = (String)newValue;
				    int i;
                    CoreApplication.logoRefresh = true;
                    CoreApplication.homeScreenlogoRefresh = true;
                    CoreApplication.vcardRefresh = true;
                    Log.d("PREFVCARD=", Boolean.toString(true));
				    for (i = 0; i <CoreApplication.mktEntries.size(); i++)
                    {
                        if (CoreApplication.mktEntries.get(i).getId().compareToIgnoreCase(mktId)==0)
                        {
                            String mktType = CoreApplication.mktEntries.get(i).getType();
                            preference.getEditor().putString("mkt_type", mktType).putBoolean("mkt_overlay", CoreApplication.mktEntries.get(i).getOverlay()).commit();
                        }
                    }
					return true;
				}
			});
		}
		
		preference = getPreferenceManager().findPreference("pref_reset");
		if (null != preference)
		{
			preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					resetApp();
					return true;
				}
			});
		}
		preference = getPreferenceManager().findPreference("pref_ados_root_cert_supplied");
		if (null != preference)
		{
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{	
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{	
					Toast.makeText(getActivity(), R.string.settings_app_restart_warning, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

		PreferenceCategory serverPrefCategory = (PreferenceCategory)findPreference("pref_fido_server");

        preference = getPreferenceManager().findPreference("pref_cidfidoenv");

        cidfidoenv = preference;

        if (cidfidoenv != null)
        {
            ((EditTextPreference)preference).getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            cidfidoenv.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    EditTextPreference editPref = (EditTextPreference)preference;
                    editPref.getEditText().setSelection(editPref.getText().length());
                    cidfidoenv.getEditor().putString("pref_cidfidoenv", editPref.getEditText().getText().toString()).commit();
                    return true;
                }
            });
            cidfidoenv.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // Returning false stops the framework saving the typed id; getServerConfig
                    // saves it only after the server accepts it, so an unknown id leaves the
                    // previous one stored.
                    String cidenvid=(String)newValue;
                    getServerConfig(cidenvid);

                    return false;
                }
            });
        }

        // Server URL, port and HTTPS flag can only be filled in by getServerConfig. The
        // environment id is editable only while logged out, and once logged in the three server
        // rows are removed from the screen while the fields still point at them.
        serverPort.setEnabled(false);
        serverUrl.setEnabled(false);
        serverSecure.setEnabled(false);
        cidfidoenv.setEnabled(!CoreApplication.isLoggedin);

        if (CoreApplication.isLoggedin)
		{
			serverPrefCategory.removePreference(serverPort);
			serverPrefCategory.removePreference(serverUrl);
			serverPrefCategory.removePreference(serverSecure);
		}
	}


	/**
	 * Themes are fetched only when the current environment's email list has users. The preference
	 * is enabled at once, and getThemeList may disable it again once results arrive with one theme
	 * or fewer.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ArrayList<String> emailUsers = CoreApplication.findUsersFromCurrentEnvEmailList(getActivity());
		final String lastLoggedInUserEmail = CoreApplication.getLastLoggedInUserEmail();

		if (emailUsers.size() <= 0)
		{
			mktListPreference.setEnabled(false);
		}
		else
		{
			getThemeList(lastLoggedInUserEmail);
			mktListPreference.setEnabled(true);
		}
	}
	/**
	 * Set in getThemeList and dismissed in onDestroyView.
	 */
	Dialog mktDialog = null;
	
	/**
	 * Dismissing the theme dialog when the view goes away avoids Android's leaked-window error
	 * when the activity is destroyed with the dialog still open.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
        if (mktDialog!=null)
        {
            mktDialog.dismiss();
        }
	}
	
    /**
     * Posts to the UI thread, so OkHttp callback threads can call it.
     */
    void setMktMenu(final boolean value)
    {
		this.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mktListPreference.setEnabled(value);
			}
		});
    }

    /**
     * Shows the message on the UI thread; pressing OK finishes the hosting activity, so an
     * acknowledged server error closes the settings screen.
     */
    void showErrorExit(String message)
    {
        getActivity().runOnUiThread(() -> new AlertDialog.Builder(getActivity())
                .setTitle("Server Error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        getActivity().finish();
                    }
                }).show());
    }

}
