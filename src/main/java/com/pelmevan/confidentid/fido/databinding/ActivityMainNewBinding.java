/*
 * Binds a drawer layout's content frame and navigation view to typed fields. The root itself is
 * the DrawerLayout, so it is obtained by cast rather than by id lookup.
 */
package com.pelmevan.confidentid.fido.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelmevan.confidentid.fido.R;
import com.google.android.material.navigation.NavigationView;

import androidx.viewbinding.ViewBindings;

public final class ActivityMainNewBinding {
    public final FrameLayout contentFrame;

    public final DrawerLayout drawerLayout;

    public final NavigationView navView;

    private final DrawerLayout rootView;

    /**
     * Gets the same DrawerLayout as both rootView and drawerLayout, so the two fields always refer
     * to one object.
     */
    private ActivityMainNewBinding(DrawerLayout rootView, FrameLayout contentFrame, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return this.rootView;
    }

    public static ActivityMainNewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params without attaching. addView runs only on request and
        // then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_main_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainNewBinding bind(View rootView) {
        int id = R.id.content_frame;
        FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
        if (contentFrame != null) {
            // The cast sits after the content_frame check, so a missing content_frame is reported
            // before a wrong root type would raise ClassCastException.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, R.id.nav_view);
            if (navView != null) {
                return new ActivityMainNewBinding(drawerLayout, contentFrame, drawerLayout, navView);
            }
        }
        // Example: if content_frame is found but nav_view is not, id holds R.id.nav_view and the
        // message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
