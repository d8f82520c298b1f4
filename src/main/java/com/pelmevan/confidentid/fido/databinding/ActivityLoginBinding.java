/*
 * Binds the login layout's seven required views to typed fields: the email and password fields,
 * the button, the two form layouts, the progress bar and the logo image. inflate builds the tree
 * from R.layout.activity_login and passes the root to bind. bind checks each child in turn and
 * builds the holder only when every one is present, throwing a NullPointerException that names the
 * first missing id otherwise.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityLoginBinding {
    public final EditText email;

    public final Button loginButton;

    public final LinearLayout loginForm;

    public final LinearLayout loginFormLayout;

    public final ProgressBar loginProgress;

    public final EditText password;

    public final ImageView themeLogo;

    /**
     * The root, cast to RelativeLayout in bind.
     */
    private final RelativeLayout rootView;

    private ActivityLoginBinding(RelativeLayout rootView, EditText email, Button loginButton, LinearLayout loginForm, LinearLayout loginFormLayout, ProgressBar loginProgress, EditText password, ImageView themeLogo) {
        this.rootView = rootView;
        this.email = email;
        this.loginButton = loginButton;
        this.loginForm = loginForm;
        this.loginFormLayout = loginFormLayout;
        this.loginProgress = loginProgress;
        this.password = password;
        this.themeLogo = themeLogo;
    }

    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the root gets no container layout params.
        return inflate(inflater, null, false);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent informs layout params only. Attaching is a separate step that needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a RelativeLayout containing all seven ids, or the final cast or the
     * missing-view check throws.
     */
    public static ActivityLoginBinding bind(View rootView) {
        // id is updated before each lookup so the exception identifies the view being searched for
        // when a lookup returns null.
        int id = R.id.email;
        EditText email = ViewBindings.findChildViewById(rootView, R.id.email);
        if (email != null) {
            id = R.id.login_button;
            Button loginButton = ViewBindings.findChildViewById(rootView, R.id.login_button);
            if (loginButton != null) {
                id = R.id.login_form;
                LinearLayout loginForm = ViewBindings.findChildViewById(rootView, R.id.login_form);
                if (loginForm != null) {
                    id = R.id.login_form_layout;
                    LinearLayout loginFormLayout = ViewBindings.findChildViewById(rootView, R.id.login_form_layout);
                    if (loginFormLayout != null) {
                        id = R.id.login_progress;
                        ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, R.id.login_progress);
                        if (loginProgress != null) {
                            id = R.id.password;
                            EditText password = ViewBindings.findChildViewById(rootView, R.id.password);
                            if (password != null) {
                                id = R.id.theme_logo;
                                ImageView themeLogo = ViewBindings.findChildViewById(rootView, R.id.theme_logo);
                                if (themeLogo != null) {
                                    // All seven lookups succeeded in the order above. A mismatched
                                    // view class would already have thrown ClassCastException on
                                    // assignment.
                                    return new ActivityLoginBinding((RelativeLayout) rootView, email, loginButton, loginForm, loginFormLayout, loginProgress, password, themeLogo);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if email, login_button and login_form are found but login_form_layout is not,
        // id holds R.id.login_form_layout and the message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
