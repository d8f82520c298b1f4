package rpserver;

import com.google.gson.JsonObject;

/**
 * A server-side check of the data an ADoS authenticator captured (its "extensions"), as the relying-party stand-in
 * runs it for one AAID: on registration it enrols what it needs for the user, on authentication it compares.
 */
interface AdosCheck {

    /** The answer: a UAF status (1200 passes) and a message for the user. */
    final class Answer {
        final int code;
        final String message;

        Answer(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    Answer check(String email, boolean registration, JsonObject extensions);
}
