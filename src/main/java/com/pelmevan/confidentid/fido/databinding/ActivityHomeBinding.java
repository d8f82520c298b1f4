/*
 * Binds the home screen's twelve required views, among them a CBoomMenuButton, a ViewFlipper and a
 * CoordinatorLayout, to typed final fields. inflate builds the tree from R.layout.activity_home
 * and hands its root to bind. bind looks up each child by id in a fixed order, records the id it
 * is trying, and throws on the first absent one. A holder is therefore built only when every view
 * exists and has the expected type.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.ui.CBoomMenuButton;

import androidx.viewbinding.ViewBindings;

/**
 * A holder groups references to views inside one inflated tree. Two holders bound to the same root
 * share the same view objects.
 */
public final class ActivityHomeBinding {
    public final CBoomMenuButton bmb;

    public final RelativeLayout flipHomeMain;

    public final RelativeLayout flipUserInfo;

    public final ProgressBar homeProgress;

    public final CoordinatorLayout myCoordinatorLayout;

    public final ViewFlipper simpleViewFlipper;

    public final TextView textViewLastLoggedin;

    public final TextView textViewTitle;

    public final TextView textViewUser;

    public final ImageView themeLogo;

    public final LinearLayout viewB;

    public final LinearLayout welcomeHeader;

    /**
     * The root, cast to RelativeLayout in bind and returned as is by getRoot.
     */
    private final RelativeLayout rootView;

    /**
     * Private, so the only way in is through bind, after the full set of null checks.
     */
    private ActivityHomeBinding(RelativeLayout rootView, CBoomMenuButton bmb, RelativeLayout flipHomeMain, RelativeLayout flipUserInfo, ProgressBar homeProgress, CoordinatorLayout myCoordinatorLayout, ViewFlipper simpleViewFlipper, TextView textViewLastLoggedin, TextView textViewTitle, TextView textViewUser, ImageView themeLogo, LinearLayout viewB, LinearLayout welcomeHeader) {
        this.rootView = rootView;
        this.bmb = bmb;
        this.flipHomeMain = flipHomeMain;
        this.flipUserInfo = flipUserInfo;
        this.homeProgress = homeProgress;
        this.myCoordinatorLayout = myCoordinatorLayout;
        this.simpleViewFlipper = simpleViewFlipper;
        this.textViewLastLoggedin = textViewLastLoggedin;
        this.textViewTitle = textViewTitle;
        this.textViewUser = textViewUser;
        this.themeLogo = themeLogo;
        this.viewB = viewB;
        this.welcomeHeader = welcomeHeader;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Null parent and no attaching, so the addView branch in the overload below is skipped.
     */
    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater compute layout params from it. The
        // root is added separately, and only when attachToParent is true, which then requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup's result type is inferred from its variable. A view whose actual class doesn't
     * match, such as a bmb that isn't a CBoomMenuButton, fails with ClassCastException rather than
     * the missing-view exception.
     */
    public static ActivityHomeBinding bind(View rootView) {
        // id follows the lookup in progress so the final throw can name the view that was absent.
        // It must be reassigned before every lookup.
        int id = R.id.bmb;
        CBoomMenuButton bmb = ViewBindings.findChildViewById(rootView, R.id.bmb);
        if (bmb != null) {
            id = R.id.flip_home_main;
            RelativeLayout flipHomeMain = ViewBindings.findChildViewById(rootView, R.id.flip_home_main);
            if (flipHomeMain != null) {
                id = R.id.flip_user_info;
                RelativeLayout flipUserInfo = ViewBindings.findChildViewById(rootView, R.id.flip_user_info);
                if (flipUserInfo != null) {
                    id = R.id.home_progress;
                    ProgressBar homeProgress = ViewBindings.findChildViewById(rootView, R.id.home_progress);
                    if (homeProgress != null) {
                        id = R.id.myCoordinatorLayout;
                        CoordinatorLayout myCoordinatorLayout = ViewBindings.findChildViewById(rootView, R.id.myCoordinatorLayout);
                        if (myCoordinatorLayout != null) {
                            id = R.id.simpleViewFlipper;
                            ViewFlipper simpleViewFlipper = ViewBindings.findChildViewById(rootView, R.id.simpleViewFlipper);
                            if (simpleViewFlipper != null) {
                                id = R.id.textView_last_loggedin;
                                TextView textViewLastLoggedin = ViewBindings.findChildViewById(rootView, R.id.textView_last_loggedin);
                                if (textViewLastLoggedin != null) {
                                    id = R.id.textView_title;
                                    TextView textViewTitle = ViewBindings.findChildViewById(rootView, R.id.textView_title);
                                    if (textViewTitle != null) {
                                        id = R.id.textView_user;
                                        TextView textViewUser = ViewBindings.findChildViewById(rootView, R.id.textView_user);
                                        if (textViewUser != null) {
                                            id = R.id.theme_logo;
                                            ImageView themeLogo = ViewBindings.findChildViewById(rootView, R.id.theme_logo);
                                            if (themeLogo != null) {
                                                id = R.id.viewB;
                                                LinearLayout viewB = ViewBindings.findChildViewById(rootView, R.id.viewB);
                                                if (viewB != null) {
                                                    id = R.id.welcome_header;
                                                    LinearLayout welcomeHeader = ViewBindings.findChildViewById(rootView, R.id.welcome_header);
                                                    if (welcomeHeader != null) {
                                                        // Runs only after all twelve children were found.
                                                        // The root cast then requires the layout's top
                                                        // element to be a RelativeLayout.
                                                        return new ActivityHomeBinding((RelativeLayout) rootView, bmb, flipHomeMain, flipUserInfo, homeProgress, myCoordinatorLayout, simpleViewFlipper, textViewLastLoggedin, textViewTitle, textViewUser, themeLogo, viewB, welcomeHeader);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with bmb, flip_home_main and flip_user_info present but home_progress absent,
        // id was last set to R.id.home_progress and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
