/*
 * Keeps one shared set of nine typefaces loaded from the app's assets folder for views to apply.
 * The single instance is created eagerly and loads every file the first time getInstance or
 * initialize gets a Context. Later calls return the same objects without reading assets again.
 * Getters return null until that first load, and each setter replaces one typeface for every later
 * caller.
 */
package com.pelmevan.confidentid.fido.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts
 */

public class Fonts {

    //Instance of the type face class with font stylings
    private Typeface montserratRegularTypeface;
    private Typeface montserratSemiBoldTypeface;
    private Typeface montserratLightTypeface;
    private Typeface sfUiDisplayTypeface;
    private Typeface sfUiDisplayBoldTypeface;
    private Typeface sfUiTextTypeface;
    private Typeface brandonTextRegularTypeface;
    private Typeface opensansboldTypeface;
    private Typeface opensansregularTypeface;

    /**
     * Set only after all nine files load. If createFromAsset throws partway, the flag stays false
     * and the next call reloads every file from the start.
     */
    private boolean initialized;

    /**
     * Private, so ourInstance is the only instance.
     */
    private Fonts() {
    }

    /**
     * Built at class load without a Context; the typefaces arrive later through initialize.
     */
    private static final Fonts ourInstance = new Fonts();

    /**
     * Callers need no separate initialize call. The context is used only to reach its assets and
     * is not stored, so passing an Activity does not keep it alive here.
     */
    public static Fonts getInstance(Context context) {
        ourInstance.initialize(context);
        return ourInstance;
    }

    public Typeface getBrandonTextRegularTypeface() {
        return brandonTextRegularTypeface;
    }

    public Typeface getMontserratLightTypeface() {
        return montserratLightTypeface;
    }

    public Typeface getMontserratRegularTypeface() {
        return montserratRegularTypeface;
    }

    public Typeface getMontserratSemiBoldTypeface() {
        return montserratSemiBoldTypeface;
    }

    public Typeface getOpensansboldTypeface() {
        return opensansboldTypeface;
    }

    public Typeface getOpensansregularTypeface() {
        return opensansregularTypeface;
    }

    public Typeface getSfUiDisplayBoldTypeface() {
        return sfUiDisplayBoldTypeface;
    }

    public Typeface getSfUiDisplayTypeface() {
        return sfUiDisplayTypeface;
    }

    public Typeface getSfUiTextTypeface() {
        return sfUiTextTypeface;
    }

    /**
     * Loads the files in the order listed and sets the flag after the last one, so a partly loaded
     * set is never marked done.
     */
    public void initialize(Context context) {
        if (!initialized) {
            // Paths are relative to the assets folder and must match the packaged file names
            // exactly, including case and the .otf extension of the Brandon font.
            setMontserratRegularTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Regular.ttf"));
            setMontserratSemiBoldTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-SemiBold.ttf"));
            setMontserratLightTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Light.ttf"));
            setSfUiDisplayTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SF-UI-Display-Regular.ttf"));
            setSfUiDisplayBoldTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-display-bold.ttf"));
            setSfUiTextTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sf-ui-text-regular.ttf"));
            setBrandonTextRegularTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BrandonText-Regular.otf"));
            setOpensansboldTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/opensansbold.ttf"));
            setOpensansregularTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/opensansregular.ttf"));
            initialized = true;
        }
    }


    /**
     * Each setter overwrites a value on the shared instance, so the change is seen by every later
     * caller. Once the flag is set, initialize never reloads over it.
     */
    public void setBrandonTextRegularTypeface(Typeface brandonTextRegularTypeface) {
        this.brandonTextRegularTypeface = brandonTextRegularTypeface;
    }

    public void setMontserratLightTypeface(Typeface montserratLightTypeface) {
        this.montserratLightTypeface = montserratLightTypeface;
    }

    public void setMontserratRegularTypeface(Typeface montserratRegularTypeface) {
        this.montserratRegularTypeface = montserratRegularTypeface;
    }

    public void setMontserratSemiBoldTypeface(Typeface montserratSemiBoldTypeface) {
        this.montserratSemiBoldTypeface = montserratSemiBoldTypeface;
    }

    public void setOpensansboldTypeface(Typeface opensansboldTypeface) {
        this.opensansboldTypeface = opensansboldTypeface;
    }

    public void setOpensansregularTypeface(Typeface opensansregularTypeface) {
        this.opensansregularTypeface = opensansregularTypeface;
    }

    public void setSfUiDisplayBoldTypeface(Typeface sfUiDisplayBoldTypeface) {
        this.sfUiDisplayBoldTypeface = sfUiDisplayBoldTypeface;
    }

    public void setSfUiDisplayTypeface(Typeface sfUiDisplayTypeface) {
        this.sfUiDisplayTypeface = sfUiDisplayTypeface;
    }

    public void setSfUiTextTypeface(Typeface sfUiTextTypeface) {
        this.sfUiTextTypeface = sfUiTextTypeface;
    }
}
