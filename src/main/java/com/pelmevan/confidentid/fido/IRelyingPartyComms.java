/*
 * Declares the calls the screens make to the relying-party server, each returning the server's
 * answer as a model object (deleteSession returns nothing). HomeActivity and LoggedInActivity make
 * them on worker threads. CoreApplication holds the instance the screens use: it is built as
 * RelyingPartyServerComms in onCreate and can be replaced through setRelyingPartyComms. The calls
 * cover accounts and sessions, registration and authentication requests, authenticators, pending
 * and past transactions, policies and device codes.
 */
package com.pelmevan.confidentid.fido;

import com.pelmevan.confidentid.fido.model.ActiveAuthResponse;
import com.pelmevan.confidentid.fido.model.AddDeviceRequest;
import com.pelmevan.confidentid.fido.model.AddDeviceResponse;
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
import com.pelmevan.confidentid.fido.model.PendingValidationResponse;
import com.pelmevan.confidentid.fido.model.SubmitFailedAttemptRequest;
import com.pelmevan.confidentid.fido.model.SubmitOfflineOTPRequest;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuthResponse;

/**
 * The relying-party server's API. Each call throws the unchecked ServerError for an error answer and
 * CommunicationsException when the server cannot be reached.
 */
public interface IRelyingPartyComms {

    /**
     * Both error types are unchecked, so no throws clauses appear here and the compiler never
     * forces callers to catch them.
     */
    CancelTransactionResponse cancelTransaction(String id, boolean isFraud);

    /**
     * CreateAccountActivity sends the new user's email, names and password through this call.
     */
    CreateAccountResponse createAccount(CreateAccount account);

    /**
     * This call, its push and user-ID forms, the failed-attempt and offline-OTP submissions, the
     * OTP update and the transaction request all answer with CreateAuthRequestResponse.
     */
    CreateAuthRequestResponse createAuthRequest();

    CreateAuthRequestResponse createAuthRequestPush(String id);

    CreateAuthenticatorResponse createAuthenticator(CreateAuthenticator authenticator);

    CreateAuthRequestResponse submitFailedAuthData(SubmitFailedAttemptRequest request);

    CreateAuthRequestResponse submitOfflineOTPRequest(SubmitOfflineOTPRequest request);

    /**
     * HomeActivity passes the scanned device token here and shows the message in the answer.
     */
    AddDeviceResponse validateAddDeviceCode(AddDeviceRequest value);

    ValidateTransactionAuthResponse validateTransactionAuthRequest(ValidateTransactionAuth value);

    CreateAuthRequestResponse createOOTPUpdateAuthRequest(String userId);

    CreateRegRequestResponse createRegPlusRequest();

    CreateRegRequestResponse createRegRequest();

    CreateSessionResponse createSession(CreateSession value);

    CreateSessionResponse createSponsorSession(CreateSponsorSession value);

    /**
     * Differs from the no-argument createAuthRequest only in taking a user ID.
     */
    CreateAuthRequestResponse createAuthRequest(String userId);

    CreateAuthRequestResponse createTransactionAuthRequest(CreateTransactionAuthRequest request);

    DeleteAccountResponse deleteAccount(String accountId);

    /**
     * Answers with plain text rather than a model object.
     */
    String deleteAuthenticator(String authenticatorId);

    /**
     * Returns nothing. LoggedInActivity calls it with the session ID on a worker thread and
     * discards any RuntimeException.
     */
    void deleteSession(String value);

    GetAuthenticatorResponse getAuthenticator(String authId);

    FidoAppIdInfo getFidoAppId();

    GetPendingTransactionResponse getFidoPendingTransaction(String id);

    GetPolicyResponse getPolicy(String policyId);

    GetTransHistoryResponse getTransactionHistory(String value);

    ActiveAuthResponse getUserActiveAuth(String userId);

    /**
     * The by-request counterpart of getFidoPendingTransaction, taking a GetUserPendingTransaction
     * instead of an ID.
     */
    GetPendingTransactionResponse getUserFidoPendingTransaction(GetUserPendingTransaction value);

    ListAuthenticatorsResponse listAuthenticators();

    PendingValidationResponse pendingValidation(String transInstanceId);
}
