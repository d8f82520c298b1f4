/*
 * Wraps the activity_virtualcard layout: a button, a card background, a logo, a spacer and three
 * text views are required, while a card section and a barcode image may be absent. An inflate
 * overload builds the tree and passes it to bind. bind checks the seven required children in order
 * and stores null for a missing optional one. A missing required child raises NullPointerException
 * naming its id.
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

public final class ActivityVirtualcardBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button button1;

  @NonNull
  public final ImageView cardBg;

  /**
   * Null when the inflated layout has no cardsection view, so callers must check it before use.
   */
  @Nullable
  public final RelativeLayout cardsection;

  /**
   * Null when the layout has no imageBarCode view, so callers must check it before use.
   */
  @Nullable
  public final ImageView imageBarCode;

  @NonNull
  public final ImageView themeLogo;

  @NonNull
  public final Space vcardCenter;

  @NonNull
  public final TextView vcexp;

  @NonNull
  public final TextView vcname;

  @NonNull
  public final TextView vinfo;

  private ActivityVirtualcardBinding(@NonNull RelativeLayout rootView, @NonNull Button button1,
      @NonNull ImageView cardBg, @Nullable RelativeLayout cardsection,
      @Nullable ImageView imageBarCode, @NonNull ImageView themeLogo, @NonNull Space vcardCenter,
      @NonNull TextView vcexp, @NonNull TextView vcname, @NonNull TextView vinfo) {
    this.rootView = rootView;
    this.button1 = button1;
    this.cardBg = cardBg;
    this.cardsection = cardsection;
    this.imageBarCode = imageBarCode;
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
  public static ActivityVirtualcardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVirtualcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout parameters; attaching happens below, and bind receives the
    // inflated root.
    View root = inflater.inflate(R.layout.activity_virtualcard, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVirtualcardBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be named in the exception.
    int id;
    // Required lookups run button1, card_bg, theme_logo, vcard_center, vcexp, vcname, vinfo. Each
    // sets id before searching, so a break keeps the id of the view that failed.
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

      // cardsection and imageBarCode are optional: a missing one leaves its field null.
      RelativeLayout cardsection = ViewBindings.findChildViewById(rootView, R.id.cardsection);

      // Neither optional lookup assigns id, so the error path only ever names required views.
      // Example: with cardsection and theme_logo both absent, binding fails at theme_logo and the
      // message names theme_logo.
      ImageView imageBarCode = ViewBindings.findChildViewById(rootView, R.id.imageBarCode);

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

      // Only the seven required views are known non-null here, while cardsection and imageBarCode
      // pass through as found. The cast requires a RelativeLayout root.
      return new ActivityVirtualcardBinding((RelativeLayout) rootView, button1, cardBg, cardsection,
          imageBarCode, themeLogo, vcardCenter, vcexp, vcname, vinfo);
    }
    // Reached only through a break. The saved id, always one of the required views, is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
