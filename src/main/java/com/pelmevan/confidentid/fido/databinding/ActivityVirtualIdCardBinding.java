/*
 * Wraps the activity_virtual_id_card layout and exposes a button, a card background, a card
 * section, a QR image, a logo, a spacer and three text views as typed fields. An inflate overload
 * builds the tree and passes it to bind. bind resolves all nine children in a fixed order and
 * returns the binding only when each exists. The first absent id in that order is reported through
 * a NullPointerException, so several missing views still yield a single name.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityVirtualIdCardBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final ImageView cardBg;

  @NonNull
  public final RelativeLayout cardsection;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final ImageView themeLogo;

  @NonNull
  public final Space vcardCenter;

  /**
   * vcexp, vcname and vinfo are plain TextViews. Filling their text is left to callers.
   */
  @NonNull
  public final TextView vcexp;

  @NonNull
  public final TextView vcname;

  @NonNull
  public final TextView vinfo;

  private ActivityVirtualIdCardBinding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull ImageView cardBg, @NonNull RelativeLayout cardsection, @NonNull ImageView imageQR,
      @NonNull ImageView themeLogo, @NonNull Space vcardCenter, @NonNull TextView vcexp,
      @NonNull TextView vcname, @NonNull TextView vinfo) {
    this.rootView = rootView;
    this.button1 = button1;
    this.cardBg = cardBg;
    this.cardsection = cardsection;
    this.imageQR = imageQR;
    this.themeLogo = themeLogo;
    this.vcardCenter = vcardCenter;
    this.vcexp = vcexp;
    this.vcname = vcname;
    this.vinfo = vinfo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVirtualIdCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVirtualIdCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only lends layout parameters and bind gets the
    // layout's own root.
    View root = inflater.inflate(R.layout.activity_virtual_id_card, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which then requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVirtualIdCardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Nine lookups run from button1 to vinfo. Each assigns id before searching, so when one fails
    // id holds that view's id. Example: if vcname and vinfo are both absent, the search stops at
    // vcname and only vcname is named.
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.card_bg;
      ImageView cardBg = ViewBindings.findChildViewById(rootView, id);
      if (cardBg == null) {
        break missingId;
      }

      id = R.id.cardsection;
      RelativeLayout cardsection = ViewBindings.findChildViewById(rootView, id);
      if (cardsection == null) {
        break missingId;
      }

      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.theme_logo;
      ImageView themeLogo = ViewBindings.findChildViewById(rootView, id);
      if (themeLogo == null) {
        break missingId;
      }

      id = R.id.vcard_center;
      Space vcardCenter = ViewBindings.findChildViewById(rootView, id);
      if (vcardCenter == null) {
        break missingId;
      }

      id = R.id.vcexp;
      TextView vcexp = ViewBindings.findChildViewById(rootView, id);
      if (vcexp == null) {
        break missingId;
      }

      id = R.id.vcname;
      TextView vcname = ViewBindings.findChildViewById(rootView, id);
      if (vcname == null) {
        break missingId;
      }

      id = R.id.vinfo;
      TextView vinfo = ViewBindings.findChildViewById(rootView, id);
      if (vinfo == null) {
        break missingId;
      }

      // All nine children are non-null here, because any null would have broken out earlier. The
      // cast requires a RelativeLayout root.
      return new ActivityVirtualIdCardBinding((RelativeLayout) rootView, button1, cardBg,
          cardsection, imageQR, themeLogo, vcardCenter, vcexp, vcname, vinfo);
    }
    // getResourceName converts the saved numeric id into its resource name. Only a break reaches
    // this line, so id always holds a looked-up id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
