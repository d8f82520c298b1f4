package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

import java.util.Date;

/**
 * Told, after the server's result is handed to the SDK, about registrations that will soon expire.
 */
public interface INotifyUafResultCallback {

    void onExpiryWarning(ExpiryWarning[] expiryWarnings);

    class ExpiryWarning {
        private final Authenticator authenticator;
        private final Date expiryDate;

        public ExpiryWarning(Authenticator authenticator, Date expiryDate) {
            this.authenticator = authenticator;
            this.expiryDate = expiryDate;
        }

        public Authenticator getAuthenticator() {
            return authenticator;
        }

        public Date getExpiryDate() {
            return expiryDate;
        }
    }
}
