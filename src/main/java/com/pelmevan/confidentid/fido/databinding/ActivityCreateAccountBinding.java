/*
 * Gives typed access to the views of the create-account layout. The inflate methods build the tree
 * from R.layout.activity_create_account and pass its root to bind. bind looks up each required
 * child by id and packs all eleven into one immutable holder. It stops at the first missing child
 * and throws, so a holder exists only when every view was found. Callers either inflate a new tree
 * or bind one that is already inflated, and both paths end in the same private constructor.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.pelmevan.confidentid.fido.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every view reference is final and set once by the constructor, so a holder never changes which
 * views it points to after bind returns.
 */
public final class ActivityCreateAccountBinding {
    /**
     * Kept private and exposed through getRoot; bind casts the root to LinearLayout, so the
     * layout's top element must be one.
     */
    private final LinearLayout rootView;

    public final EditText confirmPassword;

    public final Button createButton;

    public final EditText email;

    public final EditText firstName;

    public final EditText lastName;

    public final EditText password;

    public final CheckBox registerWithFidoCheckBox;

    public final ScrollView signupForm;

    public final LinearLayout signupFormLayout;

    public final ProgressBar signupProgress;

    public final ImageView themeLogo;

    /**
     * Private so instances come only from bind, after each argument has been checked for null.
     */
    private ActivityCreateAccountBinding(LinearLayout rootView, EditText confirmPassword, Button createButton, EditText email, EditText firstName, EditText lastName, EditText password, CheckBox registerWithFidoCheckBox, ScrollView signupForm, LinearLayout signupFormLayout, ProgressBar signupProgress, ImageView themeLogo) {
        this.rootView = rootView;
        this.confirmPassword = confirmPassword;
        this.createButton = createButton;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
        this.registerWithFidoCheckBox = registerWithFidoCheckBox;
        this.signupForm = signupForm;
        this.signupFormLayout = signupFormLayout;
        this.signupProgress = signupProgress;
        this.themeLogo = themeLogo;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Passes a null parent with attachToParent false, so the branch that calls parent.addView is
     * never taken and the root gets no layout params from a container.
     */
    public static ActivityCreateAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCreateAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can still derive layout
        // params from it, while attaching is left to the next step. When attachToParent is true,
        // parent must be non-null, or addView fails with a NullPointerException.
        View root = inflater.inflate(R.layout.activity_create_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Precondition: rootView must be a LinearLayout holding every id looked up below. Otherwise
     * the cast at the end throws ClassCastException, or a missing child throws
     * NullPointerException.
     */
    public static ActivityCreateAccountBinding bind(View rootView) {
        // id always holds the id of the lookup about to run, so the exception at the end can name
        // the first view that was absent. Each assignment has to come before its lookup.
        int id = R.id.confirm_password;
        EditText confirmPassword = ViewBindings.findChildViewById(rootView, R.id.confirm_password);
        if (confirmPassword != null) {
            id = R.id.create_button;
            Button createButton = ViewBindings.findChildViewById(rootView, R.id.create_button);
            if (createButton != null) {
                id = R.id.email;
                EditText email = ViewBindings.findChildViewById(rootView, R.id.email);
                if (email != null) {
                    id = R.id.first_name;
                    EditText firstName = ViewBindings.findChildViewById(rootView, R.id.first_name);
                    if (firstName != null) {
                        id = R.id.last_name;
                        EditText lastName = ViewBindings.findChildViewById(rootView, R.id.last_name);
                        if (lastName != null) {
                            id = R.id.password;
                            EditText password = ViewBindings.findChildViewById(rootView, R.id.password);
                            if (password != null) {
                                id = R.id.register_with_fido_check_box;
                                CheckBox registerWithFidoCheckBox = ViewBindings.findChildViewById(rootView, R.id.register_with_fido_check_box);
                                if (registerWithFidoCheckBox != null) {
                                    id = R.id.signup_form;
                                    ScrollView signupForm = ViewBindings.findChildViewById(rootView, R.id.signup_form);
                                    if (signupForm != null) {
                                        id = R.id.signup_form_layout;
                                        LinearLayout signupFormLayout = ViewBindings.findChildViewById(rootView, R.id.signup_form_layout);
                                        if (signupFormLayout != null) {
                                            id = R.id.signup_progress;
                                            ProgressBar signupProgress = ViewBindings.findChildViewById(rootView, R.id.signup_progress);
                                            if (signupProgress != null) {
                                                id = R.id.theme_logo;
                                                ImageView themeLogo = ViewBindings.findChildViewById(rootView, R.id.theme_logo);
                                                if (themeLogo != null) {
                                                    // Reached only when all eleven lookups returned
                                                    // non-null, checked in the nested order above.
                                                    return new ActivityCreateAccountBinding((LinearLayout) rootView, confirmPassword, createButton, email, firstName, lastName, password, registerWithFidoCheckBox, signupForm, signupFormLayout, signupProgress, themeLogo);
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
        // Example: confirm_password and create_button are found but email is not, so id was last
        // set to R.id.email and the message ends with that resource's full name, in
        // getResourceName's package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
