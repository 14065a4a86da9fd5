// Stand-in for the RongCloud call kit: starting a call opens an in-process RongCallSession; there is no call screen.
package io.rong.callkit;

import android.content.Context;

import io.rong.calllib.RongCallClient;

public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        RongCallClient.getInstance().startCall(targetId, mediaType, false);
    }

    public static void startSingleMonitor(Context context, String targetId, CallMediaType mediaType) {
        RongCallClient.getInstance().startCall(targetId, mediaType, true);
    }
}
