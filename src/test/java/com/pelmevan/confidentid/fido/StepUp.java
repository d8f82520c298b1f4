package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.awaitStarted;
import static com.pelmevan.confidentid.fido.TestSupport.idle;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelmevan.confidentid.fido.model.TransHistRecord;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Walks a step-up transaction through the screens as its user does: the passcode chosen on the SDK's chooser, the
 * transaction confirmed (or refused) on the confirmation screen, and the passcode typed on the capture screen.
 */
final class StepUp {

    static final String PASSCODE = "D409#0302";

    private StepUp() {
    }

    /** Opens the confirmation screen the host started and presses a button on it (none for 0). */
    static Activity confirmationScreen(int button) {
        awaitStarted();
        Activity screen = openStarted(MyCustomDisplayTransactionActivity.class);
        if (button != 0) {
            screen.findViewById(button).performClick();
        }
        return screen;
    }

    /** Hands the confirmation screen's result back to the host that started it. */
    static void answer(Activity host, Activity screen) {
        shadowOf(host).receiveResult(new Intent(host, MyCustomDisplayTransactionActivity.class),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Chooses the passcode, accepts the transaction and types the passcode. */
    static void approve(Activity host) {
        Ceremony.chooseOnScreen(host, PASSCODE);
        answer(host, confirmationScreen(R.id.transaction_ok));
        Ceremony.enter(Ceremony.captureScreen(), "1234");
    }

    /** Waits for the app to start the given screen and opens it. */
    static <T extends Activity> T opened(Class<T> type) {
        awaitStarted();
        return openStarted(type);
    }

    /** Idles until the condition holds while the clock runs (Picasso's dispatcher waits on it between batches). */
    static void awaitWithClock(BooleanSupplier condition) {
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** The text of the app's latest dialog, once one shows. */
    static String dialogText() {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_dialog_content_desc);
        text = text != null ? text : dialog.findViewById(android.R.id.message);
        return text != null ? text.getText().toString() : "";
    }

    /** The text of the QR code an image view shows. */
    static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** The signed-in user's transactions as the server lists them, newest first. */
    static List<TransHistRecord> history() {
        return CoreApplication.getRelyingPartyComms().getTransactionHistory(CoreApplication.getSessionId())
                .getTransHistory();
    }
}
