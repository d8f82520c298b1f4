package com.qualevik.sdk.palmauthenticator.palmApi;

import android.content.Context;
import android.util.Log;

import com.qualevik.sdk.palmauthenticator.PalmErrorCodes;
import com.qualevik.sdk.palmauthenticator.util.BaseUtil;
import com.qualevik.sdk.palmauthenticator.util.SharedPreferenceHelper;
import com.redrockbiometrics.palm.PalmRecognizer;
import com.redrockbiometrics.palm.PalmStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The palm engine as the palm authenticator uses it: the licence check when the authenticator starts, the engine
 * set up for a registration or a verification, and the user's palm models, one file a side under the app's files.
 * Models saved during a registration stay "unsaved" until the registration screen goes away: until then they can be
 * taken back (a wrong hand, a registration left unfinished).
 */
public class PalmEngine {

    private static final String TAG = "PalmEngine";
    private static final String LEFT = "LEFT_PALM_USER_PATH.bin";
    private static final String RIGHT = "RIGHT_PALM_USER_PATH.bin";

    /** The engine that frames go to; its messages are taken one by one. */
    public static final PalmRecognizer engine = new PalmRecognizer();

    private static final Set<File> unsavedModels = new HashSet<>();

    /** Checks the licence key with the engine; the authenticator is offered only when the engine accepts it. */
    public static void initialize(String licenseKey, PalmInitCallback callback) {
        if (licenseKey == null || licenseKey.isEmpty()) {
            callback.onFailure(new Exception("Palm licence key missing (" + PalmErrorCodes.PALM_MISSING_LICENSE + ")"));
        } else if (engine.SetLicense(licenseKey) != PalmStatus.Success) {
            callback.onFailure(new Exception("Palm licence invalid (" + PalmErrorCodes.PALM_INVALID_LICENSE + ")"));
        } else {
            callback.onSuccess();
        }
    }

    /** Sets the engine to make a model from the next frames; 0 or an error code. */
    public static int initializeRegistration() {
        return engine.StartModeling() == PalmStatus.Success ? 0 : PalmErrorCodes.PALM_FAILED_TO_START_DECODER;
    }

    /** Sets the engine to match the next frames against the user's enrolled palms; 0 or an error code. */
    public static int initializeVerification(Context context, String user, boolean liveness) {
        List<byte[]> models = new ArrayList<>();
        try {
            if (SharedPreferenceHelper.isLeftPalmEnabled(context, user)) {
                models.add(Files.readAllBytes(modelFile(context, user, LEFT).toPath()));
            }
            if (SharedPreferenceHelper.isRightPalmEnabled(context, user)) {
                models.add(Files.readAllBytes(modelFile(context, user, RIGHT).toPath()));
            }
        } catch (IOException e) {
            return PalmErrorCodes.PALM_MISSING_ENROLLMENT_DATA;
        }
        PalmStatus status = engine.StartMatching(models.toArray(new byte[0][]), liveness);
        if (status == PalmStatus.InvalidModel) {
            return PalmErrorCodes.PALM_MISSING_ENROLLMENT_DATA;
        }
        return status == PalmStatus.Success ? 0 : PalmErrorCodes.PALM_FAILED_TO_START_DECODER;
    }

    /** Whether the user has a palm model on the device. */
    public static boolean isEnrolled(Context context, String user) {
        return modelFile(context, user, LEFT).exists() || modelFile(context, user, RIGHT).exists();
    }

    /** Saves a model as the palm being captured ({@link BaseUtil#CURRENT_PALM_PATH}). */
    public static void saveModel(Context context, byte[] model, String user) {
        File file = modelFile(context, user, BaseUtil.CURRENT_PALM_PATH);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), model);
            synchronized (unsavedModels) {
                unsavedModels.add(file);
            }
        } catch (IOException e) {
            Log.e(TAG, "Palm model not saved", e);
        }
    }

    /**
     * Deletes the model of the palm being captured when the registration under way has just saved it (a wrong
     * hand); otherwise deletes every model of the user.
     */
    public static void deleteModel(Context context, String user) {
        File current = modelFile(context, user, BaseUtil.CURRENT_PALM_PATH);
        File left = modelFile(context, user, LEFT);
        File right = modelFile(context, user, RIGHT);
        synchronized (unsavedModels) {
            if (unsavedModels.remove(current)) {
                current.delete();
                return;
            }
            unsavedModels.remove(left);
            unsavedModels.remove(right);
        }
        left.delete();
        right.delete();
    }

    /**
     * Ends a registration: the models it saved are kept for the sides the controller marked saved and deleted for
     * the others. Enrolled palms (see {@link SharedPreferenceHelper}) and models saved before it are left alone.
     */
    public static void clearUnsavedModels(Context context, String user, boolean rightSaved, boolean leftSaved) {
        File left = modelFile(context, user, LEFT);
        File right = modelFile(context, user, RIGHT);
        synchronized (unsavedModels) {
            if (unsavedModels.remove(right) && !rightSaved
                    && !SharedPreferenceHelper.isRightPalmEnabled(context, user)) {
                right.delete();
            }
            if (unsavedModels.remove(left) && !leftSaved && !SharedPreferenceHelper.isLeftPalmEnabled(context, user)) {
                left.delete();
            }
        }
    }

    private static File modelFile(Context context, String user, String side) {
        return new File(new File(new File(context.getFilesDir(), "palm"), user), side);
    }
}
