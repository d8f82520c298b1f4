/*
 * Builder collects the title, messages, header image and buttons. show() inflates the card layout,
 * hides the text views left unset, and colours and adds one push button per addButton call. It
 * then shows a full-screen transparent window around the card. Buttons are kept as untyped arrays
 * read back by position, so addButton and show must agree on the order, and each show call makes a
 * fresh dialog.
 */
package com.pelmevan.confidentid.fido.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.databinding.CfalertLayoutBinding;
import com.pelmevan.confidentid.fido.databinding.CfdialogImageviewHeaderBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alert: a card with an optional header image, a title, a plain or HTML message and a row of buttons,
 * shown in the middle of the screen (ALERT) or at its bottom (BOTTOM_SHEET). A tap outside the card closes it.
 */
public class MyCFAlertDialog extends Dialog {

    /**
     * BOTTOM_SHEET moves the card's container from the centre to the bottom of the full-screen
     * root; ALERT keeps the layout's placement.
     */
    public enum CFAlertStyle {
        ALERT, BOTTOM_SHEET
    }

    /**
     * Picks the default colours of a button whose colours are -1: POSITIVE is white text on the
     * primary colour, NEGATIVE is primary-coloured text on transparent.
     */
    public enum CFAlertActionStyle {
        POSITIVE, NEGATIVE
    }

    public enum CFAlertActionAlignment {
        END
    }

    /**
     * Private, so a dialog comes only from Builder.show().
     */
    private MyCFAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CFAlertStyle style = CFAlertStyle.ALERT;
        private CharSequence title;
        /**
         * -1 means unset, and show() then leaves the layout's title colour.
         */
        private int titleColor = -1;
        private CharSequence message;
        private String htmlMessage;
        /**
         * Zero means no header image; show() inflates the header only for a positive resource ID.
         */
        private int imageResId;
        /**
         * Each entry holds text, text colour, background colour, action style and listener at
         * indexes 0 to 4, cast back in show().
         */
        private final List<Object[]> buttons = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTextTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageResId) {
            // The string is looked up now, so the message is fixed when this is called rather than
            // when the dialog shows.
            return setMessage(context.getString(messageResId));
        }

        public Builder setHtmlMessage(String html) {
            htmlMessage = html;
            return this;
        }

        public Builder setContentImageDrawable(int drawableResId) {
            imageResId = drawableResId;
            return this;
        }

        /** Adds a button; -1 for a colour keeps the style's colour. */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle actionStyle,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            buttons.add(new Object[]{text, textColor, backgroundColor, actionStyle, listener});
            return this;
        }

        public MyCFAlertDialog show() {
            MyCFAlertDialog dialog = new MyCFAlertDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            CfalertLayoutBinding layout = CfalertLayoutBinding.inflate(LayoutInflater.from(context));
            dialog.setContentView(layout.getRoot());
            // The root fills the window, so a tap anywhere outside the card cancels; the clickable
            // card takes its own taps, so they do not reach the root.
            layout.getRoot().setOnClickListener(view -> dialog.cancel());
            layout.cfdialogCardview.setClickable(true);
            if (style == CFAlertStyle.BOTTOM_SHEET) {
                // The cast needs the container to sit in a RelativeLayout; swapping the centring
                // rule for bottom alignment moves it down.
                RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) layout.cfdialogContainer.getLayoutParams();
                place.removeRule(RelativeLayout.CENTER_IN_PARENT);
                place.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if (imageResId > 0) {
                CfdialogImageviewHeaderBinding header = CfdialogImageviewHeaderBinding.inflate(
                        LayoutInflater.from(context), layout.alertHeaderContainer, true);
                header.cfdialogImageviewContent.setImageResource(imageResId);
            }
            // A null text hides its view (GONE), so unset parts take no room.
            show(layout.tvDialogTitle, title);
            if (titleColor != -1) {
                layout.tvDialogTitle.setTextColor(titleColor);
            }
            show(layout.tvDialogContentDesc, message);
            show(layout.tvDialogHtmlContentDesc, htmlMessage);
            for (Object[] button : buttons) {
                MyCFPushButton view = new MyCFPushButton(context);
                view.setText((String) button[0]);
                boolean positive = button[3] == CFAlertActionStyle.POSITIVE;
                int textColor = (int) button[1];
                int backgroundColor = (int) button[2];
                // For example, a text colour of -1 gives white on a POSITIVE button and the
                // primary colour on a NEGATIVE one; any other value is used as given.
                view.setTextColor(textColor != -1 ? textColor
                        : positive ? Color.WHITE : ContextCompat.getColor(context, R.color.primary));
                view.setBackground(new ColorDrawable(backgroundColor != -1 ? backgroundColor
                        : positive ? ContextCompat.getColor(context, R.color.primary) : Color.TRANSPARENT));
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) button[4];
                // Each button passes BUTTON_POSITIVE as which, whatever its style, so a listener
                // cannot tell buttons apart by that argument.
                view.setOnClickListener(clicked -> listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMarginStart takes pixels, so this gap is 8 px, not 8 dp.
                params.setMarginStart(8);
                layout.alertButtonsContainer.addView(view, params);
            }
            // A transparent window background lets only the card show, and MATCH_PARENT makes the
            // root cover the screen to catch outside taps.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            dialog.show();
            return dialog;
        }

        private static void show(TextView view, CharSequence text) {
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            if (text != null) {
                view.setText(text);
            }
        }
    }
}
