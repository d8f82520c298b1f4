/*
 * Gives typed access to the fourteen public view fields of the cfalert_layout dialog layout, whose
 * root is a RelativeLayout. inflate builds the tree and passes it to bind. bind resolves the
 * header, body, selection, footer and button containers, the card, scroll view, icon and text
 * views in one pass, and constructs the holder only when all are found. The first absent view ends
 * the pass with a NullPointerException naming its resource, so callers get either a complete
 * holder or none.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CTextView;

import androidx.viewbinding.ViewBindings;

public final class CfalertLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout alertBodyContainer;

  @NonNull
  public final LinearLayout alertButtonsContainer;

  @NonNull
  public final LinearLayout alertFooterContainer;

  @NonNull
  public final LinearLayout alertHeaderContainer;

  @NonNull
  public final LinearLayout alertSelectionItemsContainer;

  /**
   * The same object as rootView: bind assigns the root to both, so changes through either affect
   * one view.
   */
  @NonNull
  public final RelativeLayout cfdialogBackground;

  @NonNull
  public final CardView cfdialogCardview;

  @NonNull
  public final RelativeLayout cfdialogContainer;

  @NonNull
  public final ImageView cfdialogIconImageview;

  @NonNull
  public final ScrollView cfdialogScrollview;

  @NonNull
  public final LinearLayout iconTitleContainer;

  @NonNull
  public final TextView tvDialogContentDesc;

  /**
   * Declared as CTextView; the view found under its id must be of that type or the assignment in
   * bind fails with ClassCastException.
   */
  @NonNull
  public final CTextView tvDialogHtmlContentDesc;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Private so instances only come from bind, which has already checked every view argument for
   * null.
   */
  private CfalertLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alertBodyContainer, @NonNull LinearLayout alertButtonsContainer,
      @NonNull LinearLayout alertFooterContainer, @NonNull LinearLayout alertHeaderContainer,
      @NonNull LinearLayout alertSelectionItemsContainer,
      @NonNull RelativeLayout cfdialogBackground, @NonNull CardView cfdialogCardview,
      @NonNull RelativeLayout cfdialogContainer, @NonNull ImageView cfdialogIconImageview,
      @NonNull ScrollView cfdialogScrollview, @NonNull LinearLayout iconTitleContainer,
      @NonNull TextView tvDialogContentDesc, @NonNull CTextView tvDialogHtmlContentDesc,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.alertBodyContainer = alertBodyContainer;
    this.alertButtonsContainer = alertButtonsContainer;
    this.alertFooterContainer = alertFooterContainer;
    this.alertHeaderContainer = alertHeaderContainer;
    this.alertSelectionItemsContainer = alertSelectionItemsContainer;
    this.cfdialogBackground = cfdialogBackground;
    this.cfdialogCardview = cfdialogCardview;
    this.cfdialogContainer = cfdialogContainer;
    this.cfdialogIconImageview = cfdialogIconImageview;
    this.cfdialogScrollview = cfdialogScrollview;
    this.iconTitleContainer = iconTitleContainer;
    this.tvDialogContentDesc = tvDialogContentDesc;
    this.tvDialogHtmlContentDesc = tvDialogHtmlContentDesc;
    this.tvDialogTitle = tvDialogTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CfalertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CfalertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation makes the inflater return the dialog root itself, which bind
    // expects; a true attachToParent with a null parent fails on addView.
    View root = inflater.inflate(R.layout.cfalert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CfalertLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup first stores its id, so breaking out leaves id on the first missing view; the
    // order below decides which view is reported when several are missing, e.g. with the footer
    // and title both gone the footer is named.
    missingId: {
      id = R.id.alert_body_container;
      LinearLayout alertBodyContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertBodyContainer == null) {
        break missingId;
      }

      id = R.id.alert_buttons_container;
      LinearLayout alertButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertButtonsContainer == null) {
        break missingId;
      }

      id = R.id.alert_footer_container;
      LinearLayout alertFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertFooterContainer == null) {
        break missingId;
      }

      id = R.id.alert_header_container;
      LinearLayout alertHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertHeaderContainer == null) {
        break missingId;
      }

      id = R.id.alert_selection_items_container;
      LinearLayout alertSelectionItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (alertSelectionItemsContainer == null) {
        break missingId;
      }

      // The background is the root itself, so it is taken by a cast rather than a child lookup; a
      // root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout cfdialogBackground = (RelativeLayout) rootView;

      id = R.id.cfdialog_cardview;
      CardView cfdialogCardview = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogCardview == null) {
        break missingId;
      }

      id = R.id.cfdialog_container;
      RelativeLayout cfdialogContainer = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogContainer == null) {
        break missingId;
      }

      id = R.id.cfdialog_icon_imageview;
      ImageView cfdialogIconImageview = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogIconImageview == null) {
        break missingId;
      }

      id = R.id.cfdialog_scrollview;
      ScrollView cfdialogScrollview = ViewBindings.findChildViewById(rootView, id);
      if (cfdialogScrollview == null) {
        break missingId;
      }

      id = R.id.icon_title_container;
      LinearLayout iconTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_dialog_content_desc;
      TextView tvDialogContentDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogContentDesc == null) {
        break missingId;
      }

      id = R.id.tv_dialog_html_content_desc;
      CTextView tvDialogHtmlContentDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogHtmlContentDesc == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // Reaching this point means all thirteen lookups succeeded; the root is passed twice, once
      // as rootView and once as cfdialogBackground.
      return new CfalertLayoutBinding((RelativeLayout) rootView, alertBodyContainer,
          alertButtonsContainer, alertFooterContainer, alertHeaderContainer,
          alertSelectionItemsContainer, cfdialogBackground, cfdialogCardview, cfdialogContainer,
          cfdialogIconImageview, cfdialogScrollview, iconTitleContainer, tvDialogContentDesc,
          tvDialogHtmlContentDesc, tvDialogTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
