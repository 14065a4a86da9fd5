// Stand-in for the RongCloud call library: holds the one in-process call session until it is hung up.
package io.rong.calllib;

import io.rong.callkit.RongCallKit;

public class RongCallClient {

    private static final RongCallClient INSTANCE = new RongCallClient();

    private RongCallSession callSession;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** The call under way, or null. */
    public RongCallSession getCallSession() {
        return callSession;
    }

    /** Opens the call session (called by RongCallKit). */
    public void startCall(String targetId, RongCallKit.CallMediaType mediaType, boolean monitor) {
        callSession = new RongCallSession(targetId, mediaType, monitor);
    }

    /** Service side: ends the call under way. */
    public void hangUp() {
        callSession = null;
    }
}
