// Stand-in for the OneSignal push SDK, which is not served in the form the app calls: it keeps the
// handler the app registers so that a host (or a test) can deliver a tapped notification to it.
package com.onesignal;

import org.json.JSONObject;

import android.content.Context;

public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Delivers a tapped notification to the registered handler, as the push service would. */
    public static void notificationOpened(String message, JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(message, additionalData, false);
        }
    }

    public static final class Builder {
        private NotificationOpenedHandler handler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
