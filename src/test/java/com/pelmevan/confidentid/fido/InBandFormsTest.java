/*
 * Exercises the in-band screens end to end. setUp signs a user in and registers a passcode
 * authenticator. Each test opens a screen through the home menu, fills it in, submits it and
 * approves the resulting step-up transaction. It then checks both the screen's state and the
 * description the server recorded.
 */
package com.pelmevan.confidentid.fido;

import static com.pelmevan.confidentid.fido.TestSupport.await;
import static com.pelmevan.confidentid.fido.TestSupport.openStarted;
import static com.pelmevan.confidentid.fido.TestSupport.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelmevan.confidentid.fido.fragments.CustomCaptureFragmentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The store and the in-band forms (transfer, new payee, new biller), opened from the home menu by a signed-in
 * user with a registered passcode; each submit is approved through the step-up screens against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InBandFormsTest {

    /**
     * Registration must finish before any test submits, because each approval authenticates with
     * the authenticator registered here.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        Ceremony.register(TestSupport.initialiseSdk(new CustomCaptureFragmentFactory()), StepUp.PASSCODE, "1234");
    }

    /**
     * idle() after the lookup lets the new screen finish its queued start-up work before the test
     * touches its views.
     */
    private static <T extends Activity> T open(int item, Class<T> type) {
        TestSupport.openFromHome(item);
        T screen = openStarted(type);
        TestSupport.idle();
        return screen;
    }

    /** Approves the transaction the screen started and waits for the message it then shows. */
    private static void approvedWith(Activity screen, String message) {
        // Only the start of the dialog text is compared with the expected message.
        StepUp.approve(screen);
        await(() -> StepUp.dialogText().startsWith(message));
    }

    /** Opens the store and selects its first two items. */
    private static RecyclerViewActivity storeWithTwoItems() {
        RecyclerViewActivity store = open(R.id.nav_store, RecyclerViewActivity.class);
        RecyclerView items = store.findViewById(R.id.rv);
        // Waits, advancing the clock, until the list has bound a holder for position 1, because
        // the next lines click both of the first two rows.
        StepUp.awaitWithClock(() -> items.findViewHolderForAdapterPosition(1) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // idle() lets the selection updates, such as the total, run before the caller reads them.
        TestSupport.idle();
        return store;
    }

    @Test
    public void anOrderOfTheSelectedItemsIsApproved() {
        RecyclerViewActivity store = storeWithTwoItems();
        assertEquals("Your total is 56.63", ((TextView) store.findViewById(R.id.totalPay)).getText().toString());
        // Selecting items leaves the checkout sheet collapsed.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(store.findViewById(R.id.layout_bottom_sheet)).getState());
        store.findViewById(R.id.do_checkout).performClick();
        approvedWith(store, "Your Order is complete");
        // Checks the description the server recorded for the approved order, taken from the first
        // history entry.
        assertEquals("Purchase Order $56.63", StepUp.history().get(0).getDescription());
    }

    /**
     * Under a German locale, where decimals are written with a comma, the description sent to the
     * server must still read 56.63.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void whereACommaMarksDecimalsTheOrderStillGoesOutWithAPoint() {
        RecyclerViewActivity store = storeWithTwoItems();
        store.findViewById(R.id.do_checkout).performClick();
        approvedWith(store, "Your Order is complete");
        assertEquals("Purchase Order $56.63", StepUp.history().get(0).getDescription());
    }

    @Test
    public void theFormsKeepOneFormWhenRecreated() {
        for (Class<? extends Activity> form : Arrays.asList(InBandTransferMoneyActivity.class, InBandBillPayActivity.class)) {
            // setup() followed by recreate() takes each form through a full teardown and rebuild;
            // the holder must still have exactly one child, so a restored fragment is not joined
            // by a newly added one.
            Activity recreated = Robolectric.buildActivity(form).setup().recreate().get();
            assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.frag_holder)).getChildCount());
        }
    }

    @Test
    public void moneyIsTransferredOnceTheAmountIsGiven() {
        InBandTransferMoneyActivity transfer = open(R.id.nav_transfer, InBandTransferMoneyActivity.class);
        transfer.findViewById(R.id.submitRQ).performClick();
        // An empty amount is refused with a dialog.
        assertEquals("Incomplete input data.", StepUp.dialogText());
        // A lone decimal point is refused the same way as an empty field.
        type(transfer, R.id.editAmount, ".");
        transfer.findViewById(R.id.submitRQ).performClick();
        assertEquals("Incomplete input data.", StepUp.dialogText());
        type(transfer, R.id.editAmount, "12.5");
        transfer.findViewById(R.id.submitRQ).performClick();
        approvedWith(transfer, "Money Transfer completed.");
        // Approval clears the amount field, and the recorded description shows the amount with two
        // decimals: 12.5 becomes $12.50.
        assertEquals("", ((EditText) transfer.findViewById(R.id.editAmount)).getText().toString());
        assertEquals("Transfer Money $12.50", StepUp.history().get(0).getDescription());
    }

    @Test
    public void aNewPayeeIsAddedAtTheTop() {
        InBandTransferMoneyActivity transfer = open(R.id.nav_transfer, InBandTransferMoneyActivity.class);
        transfer.findViewById(R.id.btn_add_payee).performClick();
        type(transfer, R.id.editPayeeName, "Garcia");
        type(transfer, R.id.editRTNo, "021000021");
        type(transfer, R.id.editAcct, "4455");
        transfer.findViewById(R.id.submitPayee).performClick();
        approvedWith(transfer, "New payee is added");
        // After approval, the new payee is the selected spinner entry and the transfer layout is
        // shown again.
        assertEquals("Garcia", ((Spinner) transfer.findViewById(R.id.spinner1)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.layout_xfer_money).getVisibility());
        assertEquals("Add Payee", StepUp.history().get(0).getDescription());
    }

    @Test
    public void aNewBillerIsAppendedFromTheServersAnswer() {
        InBandBillPayActivity bills = open(R.id.nav_billpay, InBandBillPayActivity.class);
        bills.findViewById(R.id.btn_add_biller).performClick();
        type(bills, R.id.editTextBillName, "Water");
        type(bills, R.id.editTextBillAmount, "42");
        bills.findViewById(R.id.calButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the start date comes out as
        // 20310307.
        picker.updateDate(2031, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ((Spinner) bills.findViewById(R.id.spinner_cycle)).setSelection(2);
        // Cycle position 2 was selected just above; the assertion below reads it back as Yearly.
        bills.findViewById(R.id.submitBilRQ).performClick();
        approvedWith(bills, "New biller added.");
        // Index 2 is the appended biller: the list ends with three groups, so two were there
        // before.
        BillPayItem added = bills.ibBillersName.get(2);
        assertEquals("Water 42.0 Yearly 20310307",
                added.getName() + " " + added.getAmount() + " " + added.getCycle() + " " + added.getStartDate());
        ExpandableListView list = bills.findViewById(R.id.expandableListViewPayees);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, bills.findViewById(R.id.layout_bill_list).getVisibility());
    }
}
