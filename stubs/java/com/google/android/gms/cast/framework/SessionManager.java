/*
 * Stand-in for the Cast framework's SessionManager (see CastContext in this folder for why).
 * There is no current session unless one is reported; listeners are kept so that one could be.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager() {
    }

    /** Null: no cast device is found on this host. */
    public synchronized CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener != null && sessionClass == CastSession.class && !listeners.contains(listener)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    public synchronized <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Reports a started session to the listeners (nothing here calls it: no device is found). */
    void reportSessionStarted(CastSession session, String sessionId) {
        List<SessionManagerListener<CastSession>> copy;
        synchronized (this) {
            currentSession = session;
            copy = new ArrayList<>(listeners);
        }
        for (SessionManagerListener<CastSession> listener : copy) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    /** Reports the end of the current session to the listeners. */
    void reportSessionEnded(int error) {
        List<SessionManagerListener<CastSession>> copy;
        CastSession ended;
        synchronized (this) {
            ended = currentSession;
            currentSession = null;
            copy = new ArrayList<>(listeners);
        }
        if (ended == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : copy) {
            listener.onSessionEnded(ended, error);
        }
    }
}
