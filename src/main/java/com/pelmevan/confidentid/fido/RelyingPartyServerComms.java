/*
 * Sends the app's requests to a relying-party server as JSON over HTTP and turns the replies into
 * model objects. Each public method picks a relative path and a request object or id, then calls a
 * typed get, post or deleteResource helper; that helper calls a raw method of the same verb, which
 * opens the connection through createConnection and reads the status and body. The base URL is
 * rebuilt from shared preferences on every request. Every Gson instance comes from one shared
 * builder whose Date adapter is registered in the constructor. Non-success statuses become
 * ServerError and transport failures become CommunicationsException, with codes -1 to -3 set by
 * the raw methods and -4 used as the fallback.
 */
package com.pelmevan.confidentid.fido;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelmevan.confidentid.fido.exception.CommunicationsException;
import com.pelmevan.confidentid.fido.exception.ServerError;
import com.pelmevan.confidentid.fido.model.ActiveAuthResponse;
import com.pelmevan.confidentid.fido.model.AddDeviceRequest;
import com.pelmevan.confidentid.fido.model.AddDeviceResponse;
import com.pelmevan.confidentid.fido.model.CancelTransaction;
import com.pelmevan.confidentid.fido.model.CancelTransactionResponse;
import com.pelmevan.confidentid.fido.model.CreateAccount;
import com.pelmevan.confidentid.fido.model.CreateAccountResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateAuthenticator;
import com.pelmevan.confidentid.fido.model.CreateAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.CreateRegRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateSession;
import com.pelmevan.confidentid.fido.model.CreateSessionResponse;
import com.pelmevan.confidentid.fido.model.CreateSponsorSession;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.model.DeleteAccountResponse;
import com.pelmevan.confidentid.fido.model.FidoAppIdInfo;
import com.pelmevan.confidentid.fido.model.GetAuthenticatorResponse;
import com.pelmevan.confidentid.fido.model.GetPendingTransactionResponse;
import com.pelmevan.confidentid.fido.model.GetPolicyResponse;
import com.pelmevan.confidentid.fido.model.GetTransHistoryResponse;
import com.pelmevan.confidentid.fido.model.GetUserPendingTransaction;
import com.pelmevan.confidentid.fido.model.ListAuthenticatorsResponse;
import com.pelmevan.confidentid.fido.model.PendingValidationRequest;
import com.pelmevan.confidentid.fido.model.PendingValidationResponse;
import com.pelmevan.confidentid.fido.model.SubmitFailedAttemptRequest;
import com.pelmevan.confidentid.fido.model.SubmitOfflineOTPRequest;
import com.pelmevan.confidentid.fido.model.TransHistRecord;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuthResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelyingPartyServerComms implements IRelyingPartyComms {
	/**
	 * Header names, content type and HTTP verbs used by every request built in createConnection
	 * and the raw helpers.
	 */
	private static final String CONTENT_TYPE_HEADER = "Content-Type";
	private static final String SESSION_IDENTIFIER_HEADER = "Session-Id";
	private static final String CONTENT_TYPE = "application/json";
	private static final String POST_METHOD = "POST";
	private static final String GET_METHOD = "GET";
	private static final String DELETE_METHOD = "DELETE";

	/**
	 * Timeouts in milliseconds: reads wait up to 90 s and connects up to 20 s. createConnection
	 * applies them to every request.
	 */
	private static final int READ_TIMEOUT = 90000;
	private static final int CONNECTION_TIMEOUT = 20000;

	private Context mContext;
    /**
     * Every parse and serialise call creates a fresh Gson from this builder, so the Date adapter
     * registered in the constructor applies to all traffic.
     */
    private GsonBuilder builder = new GsonBuilder();

	/**
	 * Holds a status code with the body text. The payload can be null, for example after a DELETE
	 * that is not read or that has no error stream.
	 */
	public class HttpResponse {
		private final int httpStatusCode;
		private final String payload;
		
		public HttpResponse(String payload, int httpStatusCode) {
			this.httpStatusCode = httpStatusCode;
			this.payload = payload;
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		public String getPayload() {
			return payload;
		}
	}

	/**
	 * Registers the Date deserializer before any request can run, so every later builder.create()
	 * call includes it.
	 */
	public RelyingPartyServerComms(Context context) {
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                // Built on each call rather than shared because SimpleDateFormat keeps mutable
                // state. The Z pattern expects a numeric offset such as +0000.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                try {
                    // Stray double quotes are stripped before parsing. Any failure drops through
                    // to the fallback below.
                    return formatter.parse(json.getAsJsonPrimitive().getAsString().replaceAll("\"", ""));
                } catch (Exception e) {
                    // Unparseable dates fall back to the current time
                }
                // Reached only when parsing fails, so a bad date becomes the time of
                // deserialisation rather than an error.
                return new Date();
            }
        });
		mContext = context;
	}

    /**
     * Only the id is set, so the fraud flag keeps the CancelTransaction default. The reply body is
     * parsed as a plain String.
     */
    public String cancelSignTimeoutTransaction(String transactionId) {
        CancelTransaction cancelTransaction = new CancelTransaction();
        cancelTransaction.setId(transactionId);
        return post("cancelSignTimeoutTransaction", cancelTransaction, String.class);
    }

    /**
     * Posts the id and fraud flag to cancelTransaction. A reply other than 200 or 201 throws
     * ServerError from post.
     */
    @Override
	public CancelTransactionResponse cancelTransaction(String id, boolean isFraud) {
		CancelTransaction cancelTransaction = new CancelTransaction();
		cancelTransaction.setId(id);
		cancelTransaction.setFraud(isFraud);
		return post("cancelTransaction", cancelTransaction, CancelTransactionResponse.class);
	}

	@Override
	public CreateAccountResponse createAccount(CreateAccount account) {
		return post("accounts", account, CreateAccountResponse.class);
	}

	/**
	 * GET with no parameters. The parameterised overloads below add an id or a userId.
	 */
	@Override
	public CreateAuthRequestResponse createAuthRequest() {
		return get("authRequests", CreateAuthRequestResponse.class);
	}

	/**
	 * Retrieve auth request for push notifications.
	 *
	 * @param id
	 */
	@Override 
	public CreateAuthRequestResponse createAuthRequestPush(String id) {
		// Expands to a GET of "authRequests/" followed by the id, through the get(path, id, clazz)
		// helper.
		return get("authRequests", id, CreateAuthRequestResponse.class);
	}

	@Override
	public CreateAuthenticatorResponse createAuthenticator(CreateAuthenticator authenticator) {
		return post("authenticators", authenticator, CreateAuthenticatorResponse.class);
	}

	/**
	 * Helper to create a HTTP connection for a HTTP request.
	 */
	protected HttpURLConnection createConnection(String relativePath, String method, boolean doOutput) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		// The base URL is recomputed from preferences on every call, so a changed server setting
		// takes effect on the next request.
		URL fullUrl = new URL(getAbsoluteUrl(relativePath));
		HttpURLConnection connection = (HttpURLConnection) fullUrl.openConnection();
		
		// Only POST passes true, because it must write a body before reading the response.
		connection.setDoOutput(doOutput);
		connection.setRequestMethod(method);
		// Disables caching so each call reaches the server.
		connection.setUseCaches(false);
		
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		
		connection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE);
		// The session header is added only when CoreApplication reports a session id. Calls made
		// before a session exists go without it.
		if (CoreApplication.getSessionId()!=null) {
	        connection.setRequestProperty(SESSION_IDENTIFIER_HEADER, CoreApplication.getSessionId());
		}


		// Opens the connection here. Callers then write the body, if any, and ask for the response
		// code.
		connection.connect();
		return connection;
	}
	
	/**
	 * Submits a failed transaction attempt to the server.
	 */
	@Override
	public CreateAuthRequestResponse submitFailedAuthData(SubmitFailedAttemptRequest request) {
		// The reply is parsed as CreateAuthRequestResponse, the same type used by the auth-request
		// GETs.
		return post("failedTransactionData", request, CreateAuthRequestResponse.class);
	}	
	
    @Override
    public CreateAuthRequestResponse submitOfflineOTPRequest(SubmitOfflineOTPRequest request) {
		return post("submitOfflineOTP", request, CreateAuthRequestResponse.class);
    }

	@Override
	public AddDeviceResponse validateAddDeviceCode(AddDeviceRequest value) {
		return post("addNewDevice", value, AddDeviceResponse.class);
	}

	@Override
	public ValidateTransactionAuthResponse validateTransactionAuthRequest(ValidateTransactionAuth value) {
		return post("transactionAuthValidation", value, ValidateTransactionAuthResponse.class);
	}

    @Override
    public CreateAuthRequestResponse createOOTPUpdateAuthRequest(String userId) {
        // The userId is URL-encoded into the query string.
        return get("authRequests?userId=" + Uri.encode(userId) + "&offlineSync=true", CreateAuthRequestResponse.class);
    }

    @Override
    public CreateRegRequestResponse createRegPlusRequest() {
        return get("regPlusRequests", CreateRegRequestResponse.class);
    }

    @Override
    public CreateRegRequestResponse createRegRequest() {
        return get("regRequests", CreateRegRequestResponse.class);
    }


    @Override
    public CreateSessionResponse createSession(CreateSession value) {
        return post("sessions", value, CreateSessionResponse.class);
    }

    public CreateRegRequestResponse createSilentRegRequest() {
        return get("regSilentRequests", CreateRegRequestResponse.class);
    }

	@Override
	public CreateSessionResponse createSponsorSession(CreateSponsorSession value) {
		return post("sponsor_sessions", value, CreateSessionResponse.class);
	}

	/**
	 * Sends the user as a query parameter on authRequests rather than as a path segment.
	 */
	@Override
    public CreateAuthRequestResponse createAuthRequest(String userId) {
        return get("authRequests?userId=" + userId, CreateAuthRequestResponse.class);
    }

	@Override
	public CreateAuthRequestResponse createTransactionAuthRequest(CreateTransactionAuthRequest request) {
		return post("transactionAuthRequests", request, CreateAuthRequestResponse.class);
	}

	/**
	 * Joins the path and id with a slash, so "accounts" and "a1" become "accounts/a1".
	 */
	protected HttpResponse delete(String path, String id, boolean readResponse) {
		return delete(path + "/" + id, readResponse);
	}

	@Override
	public DeleteAccountResponse deleteAccount(String accountId) {
		// Uses the typed overload, which always reads the body and parses it into
		// DeleteAccountResponse.
		return deleteResource("accounts", accountId, DeleteAccountResponse.class);
	}

	@Override
	public String deleteAuthenticator(String authenticatorId) {
		// Returns the raw JSON text of the reply instead of a parsed object.
		return deleteResource("authenticators", authenticatorId, true);
	}

	/**
	 * Super simple error handling for delete.
	 *
	 * @param path
	 * @param id
	 * @param readResponse
	 */
	protected String deleteResource(String path, String id, boolean readResponse) {
		// On a 200 or 204 this returns null when readResponse is false; any other status throws
		// ServerError.
		HttpResponse result = delete(path, id, readResponse);
		// Stays null on success when readResponse is false, which is why deleteSession gets
		// nothing back.
		String json = null;

		if (result.getHttpStatusCode() == HttpURLConnection.HTTP_OK || result.getHttpStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			if (readResponse) {
				json = result.getPayload();
			}
		} else {
			com.pelmevan.confidentid.fido.model.Error error;
            Gson gson = builder.create();

            try {
				// Gson returns null for a null or empty payload. requireNonNull turns that into an
				// exception, so the -4 fallback is used instead of a null error.
				error = Objects.requireNonNull(gson.fromJson(result.getPayload(),com.pelmevan.confidentid.fido.model.Error.class));
			} catch (Exception e){
				Log.e("CidFido", "Server communications error. HttpResponse code: " + result.getHttpStatusCode());
				error = new com.pelmevan.confidentid.fido.model.Error(-4, "Server communications error. Check Internet connection.");
			}
			throw new ServerError(error);
		}

		return json;
	}

	/**
	 * Deletes a resource and parses the response body into the given type.
	 */
	protected <T> T deleteResource(String path, String id, Class<T> clazz) {
		// Always reads the body, because the caller wants a parsed result.
		HttpResponse result = delete(path, id, true);

		// Success requires 200 or 204; here 201 is treated as an error.
		if (result.getHttpStatusCode() == HttpURLConnection.HTTP_OK || result.getHttpStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			// A 204 with an empty body parses to null, so callers can receive null on success.
			return builder.create().fromJson(result.getPayload(), clazz);
		}

		com.pelmevan.confidentid.fido.model.Error error;
		Gson gson = builder.create();

		try {
			// Uses the same null guard as the String overload. This path falls back to the message
			// "Unknown server error".
			error = Objects.requireNonNull(gson.fromJson(result.getPayload(), com.pelmevan.confidentid.fido.model.Error.class));
		} catch (Exception e) {
			error = new com.pelmevan.confidentid.fido.model.Error(-4, "Unknown server error");
		}
		throw new ServerError(error);
	}


	@Override
	public void deleteSession(String value) {
		// The returned body is ignored. Only failure matters, and it arrives as a ServerError or a
		// CommunicationsException.
		deleteResource("sessions", value, false);
	}

	/**
	 * Builds "path/id" and then uses the typed GET.
	 */
	protected <T> T get(String path, String id, Class<T> clazz) {
		return get(path + "/" + id, clazz);
	}

	/**
	 * Returns the absolute URL for a supplied URL fragment.
	 * 
	 * @param relativePath
	 * @return absolute URL.
	 * @throws MalformedURLException
	 */
	protected String getAbsoluteUrl(String relativePath) throws MalformedURLException {
		// Plain concatenation. getBaseUrl always ends with "/", so relative paths are written
		// without a leading slash.
		return (getBaseUrl() + relativePath);
	}

	@Override
	public GetAuthenticatorResponse getAuthenticator(String authId) {
		return get("authenticators", authId, GetAuthenticatorResponse.class);
	}

	/**
	 * Returns the base URL of the server that should handle requests.
	 * 
	 * @throws MalformedURLException
	 */
	protected String getBaseUrl() throws MalformedURLException {
	    // Reads the preferences on each call rather than caching them.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

		String serverUrl = sp.getString("pref_server_url", getContext().getResources().getString(R.string.default_server_url));		
		String port = sp.getString("pref_server_port", getContext().getResources().getString(R.string.default_server_port));
		// Boolean.valueOf gives true only for the text "true" in any letter case. Any other
		// resource text means plain http.
		boolean secure = sp.getBoolean("pref_server_secure", Boolean.valueOf(getContext().getResources().getString(R.string.default_server_secure)));

		String protocol = "http";

		if (secure) {
			protocol = "https";
		}

		// The stored value has no scheme, so one is prefixed to let URL split out the host and
		// path. Any port inside the stored value is dropped in favour of pref_server_port.
		URL url = new URL(protocol + "://" + serverUrl);
		Log.i("CID", protocol + "://" + url.getHost() + ":" + port + url.getPath() + "/");
		return protocol + "://" + url.getHost() + ":" + port + url.getPath() + "/";
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	@Override
	public FidoAppIdInfo getFidoAppId() {
		return get("getFidoAppId", FidoAppIdInfo.class);
	}

	@Override
	public GetPendingTransactionResponse getFidoPendingTransaction(String id) {
		return get("getFidoPendingTransaction", id, GetPendingTransactionResponse.class);
	}

	@Override
	public GetPolicyResponse getPolicy(String policyId) {
		return get("policies", policyId, GetPolicyResponse.class);
	}

	@Override
	public GetTransHistoryResponse getTransactionHistory(String value) {
	    // Parses the reply by hand instead of using the typed post, because the records sit inside
	    // a "transHistory" array.
	    GetTransHistoryResponse transHistresponse = new GetTransHistoryResponse();
        Gson gson = builder.create();
        // The value is sent as the body exactly as given, without Gson serialisation, so the
        // caller supplies JSON text.
        HttpResponse response = post("getTransactionHistory", value);
        // Like the other POST calls, this treats 201 or 200 as success.
        if (response.getHttpStatusCode() == HttpURLConnection.HTTP_CREATED || response.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            String json = response.getPayload();
            JSONArray historyArray = null;
            try {
                JSONObject root = new JSONObject(json);
                // getJSONArray throws JSONException when the key is missing or is not an array,
                // and that is reported below as code -4.
                historyArray = root.getJSONArray("transHistory");
                ArrayList<TransHistRecord> records = new ArrayList<TransHistRecord>();
                if (historyArray != null) {
                    for (int i=0; i < historyArray.length(); i++){
                        // Each array element is taken back as JSON text and deserialised by Gson,
                        // so the registered Date adapter applies to the records.
                        records.add(gson.fromJson(historyArray.getString(i),TransHistRecord.class));
                    }
                }
                transHistresponse.setTransHistory(records);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ServerError(new com.pelmevan.confidentid.fido.model.Error(-4,"Server communications error. Check internet connection."));
            }
        } else {
            com.pelmevan.confidentid.fido.model.Error error;
            try {
                // Parses the error body. If parsing throws, the -4 connection message below is
                // used instead.
                error = gson.fromJson(response.getPayload(),com.pelmevan.confidentid.fido.model.Error.class);
            } catch (Exception e){
                Log.e("CidFido", "Server communications error. HttpResponse code: " + response.getHttpStatusCode());
                error = new com.pelmevan.confidentid.fido.model.Error(-4,"Server communications error. Check internet connection.");
            }
            throw new ServerError(error);
        }

        return transHistresponse;
	}

	@Override
	public ActiveAuthResponse getUserActiveAuth(String userId) {
		// GET of activeAuthCount/<userId>.
		return get("activeAuthCount", userId, ActiveAuthResponse.class);
	}

	@Override
	public GetPendingTransactionResponse getUserFidoPendingTransaction(GetUserPendingTransaction value) {
		return post("getUserFidoPendingTransaction",value,GetPendingTransactionResponse.class);
	}

	@Override
	public ListAuthenticatorsResponse listAuthenticators() {
		return get("listAuthenticators", ListAuthenticatorsResponse.class);
	}

	@Override
	public PendingValidationResponse pendingValidation(String transInstanceId) {
		// Wraps the bare id in a PendingValidationRequest, because the server expects a JSON
		// object body.
		PendingValidationRequest newRequest = new PendingValidationRequest();
		newRequest.setTrans_instanceId(transInstanceId);
		return post("pendingValidation", newRequest, PendingValidationResponse.class);
	}

	/**
	 * Appends "/id" to the path and then serialises and posts the request like the three-argument
	 * post.
	 */
	protected <T> T post(String path, String id, Object request, Class<T> clazz) {
		return post(path + "/" + id, request, clazz);
	}

	/**
	 * Decodes the stream as UTF-8 and joins the lines without their line breaks, so "a\nb" becomes
	 * "ab". JSON keeps its meaning unless a break falls inside a string. Closing the reader also
	 * closes the stream.
	 */
	protected String readStream(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is,"utf-8"));
		String line = r.readLine();
		
		while (line != null) {
			sb.append(line);
			line = r.readLine(); 
		}
		
		r.close();
		return sb.toString();
	}

	protected HttpResponse delete(String path, boolean readResponse) {
		HttpURLConnection connection = null;
		HttpResponse response = null;
		
		try {
			connection = createConnection(path, DELETE_METHOD, false);
			// Sends the request and waits for the status, within the timeouts set in
			// createConnection.
			int responseCode = connection.getResponseCode();
			String json = null;

			// For DELETE only 200 and 204 (no content) count as success, so a 201 is read as an
			// error body, unlike in GET and POST.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				if (readResponse) {					
					json = readStream(connection.getInputStream());
				}
			} else if (connection.getErrorStream() != null) {
				json = readStream(connection.getErrorStream());
			}

			response = new HttpResponse(json, responseCode);
		} catch (MalformedURLException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-1);
			error.setMessage("Unable to connect to the server - likely a programming error");
			throw new CommunicationsException(error);
		} catch (IOException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-2);
			error.setMessage("Unable to connect to the server.\nCheck the internet connection and server URL");
			throw new CommunicationsException(error);
		} catch (GeneralSecurityException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-3);
			error.setMessage("Security error initialising HTTPS connection");
			throw new CommunicationsException(error);
		} finally {
			// Runs on success and on every thrown path, so a connection is never left open.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return response;
	}
	
	/**
	 * Parses 200 or 201 into clazz. Any other status is read as the server's Error JSON and thrown
	 * as ServerError.
	 */
	protected <T> T get(String path, Class<T> clazz) {
	    HttpResponse response = get(path);
		T result = null;
		
		if (response.getHttpStatusCode() == HttpURLConnection.HTTP_CREATED || response.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            String json = response.getPayload();
            result = builder.create().fromJson(json, clazz);
		} else {
			com.pelmevan.confidentid.fido.model.Error error;
            Gson gson = builder.create();

            try {
				// A parse failure of the error body falls back to code -4 with a connection
				// message.
				error = gson.fromJson(response.getPayload(),com.pelmevan.confidentid.fido.model.Error.class);
			} catch (Exception e){
				Log.e("CidFido", "Server communications error. HttpResponse code: " + response.getHttpStatusCode());
				error = new com.pelmevan.confidentid.fido.model.Error(-4,"Server communications error. Check Internet connection.");
			}
			throw new ServerError(error);
		}
		
		return result;
	}
	
	protected HttpResponse get(String path) {
        HttpURLConnection connection = null;
		HttpResponse response = null;
		
		try {
			// GET carries no body, so doOutput is false.
			connection = createConnection(path, GET_METHOD, false);
			
			int responseCode = connection.getResponseCode();
			String json;

            if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
                json = readStream(connection.getInputStream());
            } else if (responseCode==HttpURLConnection.HTTP_UNAVAILABLE) {
                throw new IOException("The server connection is unavailable.");
            } else {
                // Other statuses carry their explanation in the error stream, which the typed get
                // parses as Error.
                json = readStream(connection.getErrorStream());
            }

            response = new HttpResponse(json, responseCode);
		} catch (MalformedURLException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-1);
			error.setMessage("Unable to connect to the server - likely a programming error");
			throw new CommunicationsException(error);
		} catch (IOException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-2);
			error.setMessage("Unable to connect to the server.\nCheck the internet connection and server URL.");
			throw new CommunicationsException(error);
		} catch (GeneralSecurityException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-3);
			error.setMessage("Security error initialising HTTPS connection");
			throw new CommunicationsException(error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return response;
	}

	/**
	 * Serialises the request with the shared builder, posts it, and parses 200 or 201 replies into
	 * clazz.
	 */
	protected <T> T post(String path, Object request, Class<T> clazz) {
		HttpResponse response = post(path, builder.create().toJson(request));
		T result = null;

		if (response.getHttpStatusCode() == HttpURLConnection.HTTP_CREATED || response.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
            String json = response.getPayload();
            result = builder.create().fromJson(json, clazz);
		} else {
			com.pelmevan.confidentid.fido.model.Error error;
            Gson gson = builder.create();

            try {
				// A parse failure of the error body falls back to code -4.
				error = gson.fromJson(response.getPayload(),com.pelmevan.confidentid.fido.model.Error.class);
			} catch (Exception e){
				Log.e("CidFido", "Server communications error. HttpResponse code: " + response.getHttpStatusCode());
				error = new com.pelmevan.confidentid.fido.model.Error(-4, "Server communications error. Check Internet connection.");
			}
			throw new ServerError(error);
		}
		return result;
	}
	
	/**
	 * Raw POST. The caller supplies the body already serialised.
	 */
	protected HttpResponse post(String path, String request) {
		HttpURLConnection connection = null;
		HttpResponse response = null;
		
		try {
			connection = createConnection(path, POST_METHOD, true);
            // OutputStreamWriter uses the platform default charset, which is UTF-8 on Android and
            // matches readStream. Closing it flushes the body before the response code is
            // requested.
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(request);
            out.close();
			
			int responseCode = connection.getResponseCode();
			String json;

            // Success bodies come from the input stream and other statuses from the error stream,
            // and the typed post decides what each means.
            if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
                json = readStream(connection.getInputStream());
            } else {
                json = readStream(connection.getErrorStream());
            }

            response = new HttpResponse(json, responseCode);
		} catch (MalformedURLException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-1);
			error.setMessage("Unable to connect to the server - likely a programming error");
			throw new CommunicationsException(error);
		} catch (IOException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-2);
			error.setMessage("Unable to connect to the server.\nCheck the internet connection and server URL");
			throw new CommunicationsException(error);
		} catch (GeneralSecurityException e) {
			com.pelmevan.confidentid.fido.model.Error error = new com.pelmevan.confidentid.fido.model.Error();
			error.setCode(-3);
			error.setMessage("Security error initialising HTTPS connection");
			throw new CommunicationsException(error);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return response;
	}
}
