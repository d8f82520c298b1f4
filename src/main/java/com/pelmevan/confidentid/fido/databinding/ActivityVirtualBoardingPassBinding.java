/*
 * Wraps the activity_virtual_boarding_pass layout and exposes a card background, a card section, a
 * QR image, a logo and a spacer as typed fields. An inflate overload builds the tree and passes it
 * to bind. bind finds all five children in a fixed order and returns the binding only when each
 * one is present. The first missing id is named in a NullPointerException.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityVirtualBoardingPassBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cardBg;

  @NonNull
  public final RelativeLayout cardsection;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final ImageView themeLogo;

  /**
   * Holds a Space view, which draws nothing and only takes up room in the layout.
   */
  @NonNull
  public final Space vcardCenter;

  private ActivityVirtualBoardingPassBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView cardBg, @NonNull RelativeLayout cardsection, @NonNull ImageView imageQR,
      @NonNull ImageView themeLogo, @NonNull Space vcardCenter) {
    this.rootView = rootView;
    this.cardBg = cardBg;
    this.cardsection = cardsection;
    this.imageQR = imageQR;
    this.themeLogo = themeLogo;
    this.vcardCenter = vcardCenter;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVirtualBoardingPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVirtualBoardingPassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only provides layout parameters here; bind then receives the inflated root rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_virtual_boarding_pass, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so a non-null parent is needed in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVirtualBoardingPassBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // The lookup order is card_bg, cardsection, imageQR, theme_logo, vcard_center. Each sets id
    // first, so a break keeps the id of the view that failed. Example: if cardsection is missing,
    // card_bg is found, id becomes R.id.cardsection, and imageQR is never searched.
    missingId: {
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

      // Every child here has passed its null check. The root must be a RelativeLayout for the
      // cast.
      return new ActivityVirtualBoardingPassBinding((RelativeLayout) rootView, cardBg, cardsection,
          imageQR, themeLogo, vcardCenter);
    }
    // Only the break path reaches this line, and it turns the saved id into a full resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
