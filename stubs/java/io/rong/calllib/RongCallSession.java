// Stand-in for the RongCloud call library: a call's target, media type and whether it only monitors, kept in memory.
package io.rong.calllib;

import io.rong.callkit.RongCallKit;

public class RongCallSession {

    private String targetId;
    private RongCallKit.CallMediaType mediaType;
    private boolean monitor;

    RongCallSession(String targetId, RongCallKit.CallMediaType mediaType, boolean monitor) {
        this.targetId = targetId;
        this.mediaType = mediaType;
        this.monitor = monitor;
    }

    public String getTargetId() {
        return targetId;
    }

    public RongCallKit.CallMediaType getMediaType() {
        return mediaType;
    }

    public boolean isMonitor() {
        return monitor;
    }
}
