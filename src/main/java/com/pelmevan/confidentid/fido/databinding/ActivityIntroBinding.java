/*
 * Binds the intro screen's views to typed fields: two buttons, a ViewFlipper, a FrameLayout,
 * images, a progress bar and a TypeWriterTextView. inflate creates the tree from
 * R.layout.activity_intro and passes its root to bind. bind casts the root first, then looks up
 * ten children in order, throwing on the first one missing. The root appears twice in the holder,
 * once as rootView and once as activityIntroView, so both fields point to one object.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.pelmevan.confidentid.fido.R;
import com.pelmevan.confidentid.fido.TypeWriterTextView;

import androidx.viewbinding.ViewBindings;

public final class ActivityIntroBinding {
    /**
     * The same object as rootView, so changes made through either field affect the same view.
     */
    public final RelativeLayout activityIntroView;

    /**
     * Typed as plain View, so any view class placed under this id satisfies the lookup.
     */
    public final View centerShimBottom;

    public final ImageView humanpfmImg;

    public final ProgressBar introProgress;

    public final ViewFlipper introViewFlipper;

    public final FrameLayout introViewFlippera;

    public final Button loginButton;

    /**
     * A project view type. The lookup's inferred cast fails with ClassCastException if the view
     * under this id isn't one.
     */
    public final TypeWriterTextView productname;

    public final Button registerButton;

    public final ImageView sideimg0;

    public final ImageView themeLogo;

    /**
     * Returned by getRoot and identical to activityIntroView.
     */
    private final RelativeLayout rootView;

    private ActivityIntroBinding(RelativeLayout rootView, RelativeLayout activityIntroView, View centerShimBottom, ImageView humanpfmImg, ProgressBar introProgress, ViewFlipper introViewFlipper, FrameLayout introViewFlippera, Button loginButton, TypeWriterTextView productname, Button registerButton, ImageView sideimg0, ImageView themeLogo) {
        this.rootView = rootView;
        this.activityIntroView = activityIntroView;
        this.centerShimBottom = centerShimBottom;
        this.humanpfmImg = humanpfmImg;
        this.introProgress = introProgress;
        this.introViewFlipper = introViewFlipper;
        this.introViewFlippera = introViewFlippera;
        this.loginButton = loginButton;
        this.productname = productname;
        this.registerButton = registerButton;
        this.sideimg0 = sideimg0;
        this.themeLogo = themeLogo;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityIntroBinding inflate(LayoutInflater inflater) {
        // No parent and no attaching, so the root is inflated without container layout params.
        return inflate(inflater, null, false);
    }

    public static ActivityIntroBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params, but attaching happens on the next line only on
        // request, and then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root is cast before any lookup runs, so a root that isn't a RelativeLayout fails with
     * ClassCastException even when all children exist.
     */
    public static ActivityIntroBinding bind(View rootView) {
        // The root layout itself is also exposed as activityIntroView
        RelativeLayout activityIntroView = (RelativeLayout) rootView;
        // id names the view currently being looked up, so the throw at the end reports the first
        // absent child.
        int id = R.id.centerShimBottom;
        View centerShimBottom = ViewBindings.findChildViewById(rootView, R.id.centerShimBottom);
        if (centerShimBottom != null) {
            id = R.id.humanpfm_img;
            ImageView humanpfmImg = ViewBindings.findChildViewById(rootView, R.id.humanpfm_img);
            if (humanpfmImg != null) {
                id = R.id.intro_progress;
                ProgressBar introProgress = ViewBindings.findChildViewById(rootView, R.id.intro_progress);
                if (introProgress != null) {
                    id = R.id.introViewFlipper;
                    ViewFlipper introViewFlipper = ViewBindings.findChildViewById(rootView, R.id.introViewFlipper);
                    if (introViewFlipper != null) {
                        id = R.id.introViewFlippera;
                        FrameLayout introViewFlippera = ViewBindings.findChildViewById(rootView, R.id.introViewFlippera);
                        if (introViewFlippera != null) {
                            id = R.id.login_button;
                            Button loginButton = ViewBindings.findChildViewById(rootView, R.id.login_button);
                            if (loginButton != null) {
                                id = R.id.productname;
                                TypeWriterTextView productname = ViewBindings.findChildViewById(rootView, R.id.productname);
                                if (productname != null) {
                                    id = R.id.register_button;
                                    Button registerButton = ViewBindings.findChildViewById(rootView, R.id.register_button);
                                    if (registerButton != null) {
                                        id = R.id.sideimg0;
                                        ImageView sideimg0 = ViewBindings.findChildViewById(rootView, R.id.sideimg0);
                                        if (sideimg0 != null) {
                                            id = R.id.theme_logo;
                                            ImageView themeLogo = ViewBindings.findChildViewById(rootView, R.id.theme_logo);
                                            if (themeLogo != null) {
                                                // activityIntroView is passed for both the root and
                                                // the activityIntroView parameters, which is why the
                                                // two fields always refer to the same view.
                                                return new ActivityIntroBinding(activityIntroView, activityIntroView, centerShimBottom, humanpfmImg, introProgress, introViewFlipper, introViewFlippera, loginButton, productname, registerButton, sideimg0, themeLogo);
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
        // Example: if centerShimBottom and humanpfm_img are found but intro_progress is not, id
        // holds R.id.intro_progress and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
