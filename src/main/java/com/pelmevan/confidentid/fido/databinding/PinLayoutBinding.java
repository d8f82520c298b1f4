/*
 * Gives typed access to four ImageViews in the pin_layout layout, one for each PIN digit position.
 * inflate creates the tree, attaches it to a parent when asked, and passes it to bind. bind checks
 * the positions from 1 to 4 and either returns a binding with all four fields set or throws,
 * naming the first missing ID.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class PinLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exactly four digit views are bound, as separate fields rather than an array, so supporting
   * another length means adding a field, a lookup and a constructor parameter.
   */
  @NonNull
  public final ImageView pinDigit1;

  @NonNull
  public final ImageView pinDigit2;

  @NonNull
  public final ImageView pinDigit3;

  @NonNull
  public final ImageView pinDigit4;

  /**
   * Only bind calls this, and only after all four digit views have been found.
   */
  private PinLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView pinDigit1,
      @NonNull ImageView pinDigit2, @NonNull ImageView pinDigit3, @NonNull ImageView pinDigit4) {
    this.rootView = rootView;
    this.pinDigit1 = pinDigit1;
    this.pinDigit2 = pinDigit2;
    this.pinDigit3 = pinDigit3;
    this.pinDigit4 = pinDigit4;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than the inflater, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.pin_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its resource name.
    int id;
    // Digits are checked in the order 1 to 4, so if pin_digit2 and pin_digit4 are both absent,
    // only pin_digit2 is reported.
    missingId: {
      id = R.id.pin_digit1;
      ImageView pinDigit1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDigit1 == null) {
        break missingId;
      }

      id = R.id.pin_digit2;
      ImageView pinDigit2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDigit2 == null) {
        break missingId;
      }

      id = R.id.pin_digit3;
      ImageView pinDigit3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDigit3 == null) {
        break missingId;
      }

      id = R.id.pin_digit4;
      ImageView pinDigit4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDigit4 == null) {
        break missingId;
      }

      // The root of pin_layout must be a LinearLayout, otherwise the cast throws a
      // ClassCastException.
      return new PinLayoutBinding((LinearLayout) rootView, pinDigit1, pinDigit2, pinDigit3,
          pinDigit4);
    }
    // Builds the full resource name of the digit view that was missing for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
