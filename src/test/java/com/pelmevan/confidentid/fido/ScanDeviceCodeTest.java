/*
 * Drives the home screen's device-code scan from end to end under Robolectric. To get a code, the
 * signed-in user registers a passcode authenticator and approves a new-device-code transaction
 * through the FIDO client; the token the server returns is prefixed with the server environment.
 * scan then opens the scanner from the home drawer, gives it the text as a decoded QR result and
 * passes the scanner's result back to the home screen, whose answer is read from the latest
 * dialog. setUp signs in first and then sets the environment preference to qa, matching the qa-
 * prefix of the hand-written code.
 */
package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.app;
import static com.pelmevan.confidentid.fido.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;
import com.pelmevan.confidentid.fido.model.CreateAuthRequestResponse;
import com.pelmevan.confidentid.fido.model.CreateTransactionAuthRequest;
import com.pelmevan.confidentid.fido.model.ValidateTransactionAuth;
import com.qualevik.fido.client.sdk.core.IFidoSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Scanning a device code from the home screen: the server adds the device to the code's account, or refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceCodeTest {

    /**
     * The account signIn created; the success message is expected to name it.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        email = TestSupport.signIn();
        // Written after signIn, whose pointAppAtServer writes the other server preferences but
        // leaves this one alone.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_cidfidoenv", "qa").commit();
    }

    /** A device code as DeviceCodeActivity shows it, from an approved new-device-code transaction. */
    private String deviceCode() throws Exception {
        // The client has to be initialised and a passcode authenticator registered before a
        // transaction can be approved; 1357 is what is typed on the capture screen.
        IFidoSdk sdk = TestSupport.initialiseSdk(new CustomCaptureFragmentFactory());
        Ceremony.register(sdk, "D409#0302", "1357");
        CreateTransactionAuthRequest transaction = new CreateTransactionAuthRequest();
        transaction.setTransactionDescription("New Device Code");
        // A step-up transaction with action code AUTH_NEWDEVICECODE makes the server return a
        // deviceToken once it is approved; the action content is sent empty, not null.
        transaction.setStepUpAuth(true);
        transaction.setActionCode("AUTH_NEWDEVICECODE");
        transaction.setActionContent("");
        CreateAuthRequestResponse request =
                CoreApplication.getRelyingPartyComms().createTransactionAuthRequest(transaction);
        Ceremony ceremony = new Ceremony("D409#0302");
        // authenticate runs asynchronously: the capture screen appears, the passcode is typed
        // there, and await idles the main looper until the ceremony reports that it has ended.
        sdk.authenticate(request.getFidoAuthenticationRequest(), IFidoSdk.AuthenticatorFilter.None, ceremony);
        Ceremony.enter(Ceremony.captureScreen(), "1357");
        await(ceremony::ended);
        ValidateTransactionAuth validation = new ValidateTransactionAuth();
        validation.setAuthenticationRequestId(request.getAuthenticationRequestId());
        validation.setFidoAuthenticationResponse(ceremony.response);
        // The validated transaction's answer carries a JSON string holding the deviceToken.
        String details = CoreApplication.getRelyingPartyComms().validateTransactionAuthRequest(validation)
                .getActionResponseContent();
        // For example, environment qa and token abc give the code qa-abc.
        return String.format("%s-%s", CoreApplication.getCidServerEnv(), new JSONObject(details).getString("deviceToken"));
    }

    /** Opens the scanner from the home drawer, hands its view a scanned text as the camera would; gives the answer. */
    private String scan(String text) {
        // Picking the drawer entry makes home start the scanner; the intent is kept so that the
        // result can be delivered to home as the answer to it.
        HomeActivity home = TestSupport.openFromHome(R.id.nav_scan_device_code);
        Intent toScanner = TestSupport.awaitStarted();
        MyQRCodeScannerActivity scanner = TestSupport.openStarted(MyQRCodeScannerActivity.class);
        // handleResult is called directly in place of the camera; the scanner must then finish
        // with its result.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass activity results on by itself, so the scanner's result code
        // and intent are handed to home by hand.
        shadowOf(home).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return StepUp.dialogText();
    }

    @Test
    public void aScannedDeviceCodeAddsTheDeviceToTheAccount() throws Exception {
        // The camera is granted, so the denied-permission path of the last test is not taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String code = deviceCode();
        assertEquals("The device is added to " + email + ".", scan(code));
        // a code is good once
        ShadowDialog.reset();
        // The same code scanned a second time is refused.
        assertEquals("The device code is not valid.", scan(code));
    }

    @Test
    public void aCodeTheServerDidNotIssueIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The prefix matches the qa environment, but the server never issued the rest as a token.
        assertEquals("The device code is not valid.", scan("qa-NOTACODE"));
    }

    @Test
    public void aRefusedCameraPermissionClosesTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // setup() runs the start of the activity's lifecycle, during which the scanner asks for
        // the denied camera permission.
        MyQRCodeScannerActivity scanner = Robolectric.buildActivity(MyQRCodeScannerActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with the request code the scanner itself used, so its handler
        // recognises the request.
        scanner.onRequestPermissionsResult(shadowOf(scanner).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.CAMERA + " Access Denied", ShadowToast.getTextOfLatestToast());
        // The toast names the permission, and the scanner finishes instead of staying open without
        // a camera.
        assertTrue(scanner.isFinishing());
    }
}
