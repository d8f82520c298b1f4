/*
 * Binds the main screen layout to typed fields. Its RelativeLayout root holds logo images, message
 * and product-name text, a fragment container and a WebView. inflate creates the hierarchy from
 * the layout resource and hands the root to bind, which looks up each child by ID in a fixed
 * order. If any child is absent, bind throws, naming the first missing ID; otherwise it returns a
 * holder whose fields are final. One field, relyo, is the root itself rather than a looked-up
 * child.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TypeWriterTextView;

import androidx.viewbinding.ViewBindings;

public final class ActivityCidmmainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView csclogo;

  /**
   * csclogobottom and csclogotop are typed as plain View, so a view of any class carrying these
   * IDs satisfies the lookup.
   */
  @NonNull
  public final View csclogobottom;

  @NonNull
  public final View csclogotop;

  @NonNull
  public final TextView enrollMsg;

  @NonNull
  public final FrameLayout inbandloginFragmentContainer;

  @NonNull
  public final ImageView marketing;

  /**
   * The lookup result is assigned to this app's TypeWriterTextView type, so a view of another
   * class under the same ID fails with ClassCastException at that assignment.
   */
  @NonNull
  public final TypeWriterTextView productname;

  @NonNull
  public final RelativeLayout relyo;

  @NonNull
  public final ImageView themeLogo;

  @NonNull
  public final LinearLayout themeLogoBg;

  @NonNull
  public final WebView webview;

  private ActivityCidmmainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView csclogo,
      @NonNull View csclogobottom, @NonNull View csclogotop, @NonNull TextView enrollMsg,
      @NonNull FrameLayout inbandloginFragmentContainer, @NonNull ImageView marketing,
      @NonNull TypeWriterTextView productname, @NonNull RelativeLayout relyo,
      @NonNull ImageView themeLogo, @NonNull LinearLayout themeLogoBg, @NonNull WebView webview) {
    this.rootView = rootView;
    this.csclogo = csclogo;
    this.csclogobottom = csclogobottom;
    this.csclogotop = csclogotop;
    this.enrollMsg = enrollMsg;
    this.inbandloginFragmentContainer = inbandloginFragmentContainer;
    this.marketing = marketing;
    this.productname = productname;
    this.relyo = relyo;
    this.themeLogo = themeLogo;
    this.themeLogoBg = themeLogoBg;
    this.webview = webview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCidmmainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCidmmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so root is the layout's own root; attachment, if requested,
    // follows and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_cidmmain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCidmmainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block to report its resource name
    int id;
    missingId: {
      // Each ID is stored in id before its lookup, so the failure path can name the view that was
      // not found.
      id = R.id.csclogo;
      ImageView csclogo = ViewBindings.findChildViewById(rootView, id);
      if (csclogo == null) {
        break missingId;
      }

      id = R.id.csclogobottom;
      View csclogobottom = ViewBindings.findChildViewById(rootView, id);
      if (csclogobottom == null) {
        break missingId;
      }

      id = R.id.csclogotop;
      View csclogotop = ViewBindings.findChildViewById(rootView, id);
      if (csclogotop == null) {
        break missingId;
      }

      id = R.id.enroll_msg;
      TextView enrollMsg = ViewBindings.findChildViewById(rootView, id);
      if (enrollMsg == null) {
        break missingId;
      }

      id = R.id.inbandlogin_fragment_container;
      FrameLayout inbandloginFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (inbandloginFragmentContainer == null) {
        break missingId;
      }

      id = R.id.marketing;
      ImageView marketing = ViewBindings.findChildViewById(rootView, id);
      if (marketing == null) {
        break missingId;
      }

      id = R.id.productname;
      TypeWriterTextView productname = ViewBindings.findChildViewById(rootView, id);
      if (productname == null) {
        break missingId;
      }

      // relyo needs no lookup because it is the root, so it can never be the reported missing
      // view; the lookups around it still run in order.
      RelativeLayout relyo = (RelativeLayout) rootView;

      id = R.id.theme_logo;
      ImageView themeLogo = ViewBindings.findChildViewById(rootView, id);
      if (themeLogo == null) {
        break missingId;
      }

      id = R.id.theme_logo_bg;
      LinearLayout themeLogoBg = ViewBindings.findChildViewById(rootView, id);
      if (themeLogoBg == null) {
        break missingId;
      }

      id = R.id.webview;
      // The WebView is checked last, so it is reported only when every earlier view was found.
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as relyo, and the cast requires it to be a
      // RelativeLayout.
      return new ActivityCidmmainBinding((RelativeLayout) rootView, csclogo, csclogobottom,
          csclogotop, enrollMsg, inbandloginFragmentContainer, marketing, productname, relyo,
          themeLogo, themeLogoBg, webview);
    }
    // Turns the numeric ID into its package:type/entry name, so the message identifies the missing
    // view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
