// Stand-in for com.facebook.Session of the Facebook Android SDK 3 (its sign-in), which cannot be had
// here: a sign-in service that opens at once with a placeholder token and grants every permission
// asked for, telling the callbacks on each change.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
    private static final String PLACEHOLDER_TOKEN = "placeholder-access-token";
    private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Brings back a session saved by saveSession (open, with its permissions); null if none was.
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        List<String> saved = bundle.getStringArrayList(KEY_PERMISSIONS);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.OPENED;
        session.permissions.addAll(saved);
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session.isOpened()) {
            bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.permissions));
        }
    }

    /**
     * The SDK opens nothing and returns null when allowLoginUI is false and no token is cached,
     * but this stub ignores the flag and always opens.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return isOpened() ? PLACEHOLDER_TOKEN : null;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        // The SDK refuses this on a session that is not open and reports OPENED_TOKEN_UPDATED
        // afterwards, but this stub just adds the permissions and repeats the state.
        changeState(state);
    }

    public void closeAndClearTokenInformation() {
        permissions.clear();
        changeState(SessionState.CLOSED);
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * No sign-in screen is ever started, so there is no result to take.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void changeState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : callbacks) {
            // Callbacks run synchronously here, with no OPENING step first, whereas the SDK's
            // Session posts them through a handler.
            callback.call(this, state, null);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }
    }
}
