package rpserver;

import com.google.gson.JsonObject;

/**
 * A server-side check of the data an ADoS authenticator captured (its "extensions"), as the relying-party stand-in
 * runs it for one AAID: on registration it enrols what it needs for the user, on authentication it compares.
 */
interface AdosCheck {

    /** The answer: a UAF status (1200 passes), a message for the user and what else the client is to get. */
    final class Answer {
        final int code;
        final String message;
        final JsonObject details;

        Answer(int code, String message) {
            this(code, message, new JsonObject());
        }

        Answer(int code, String message, JsonObject details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    Answer check(String email, boolean registration, JsonObject extensions);

    /** What the check gives the authenticator with a request (its values, its key), or null for nothing. */
    default JsonObject extension(String email, boolean registration) {
        return null;
    }
}
