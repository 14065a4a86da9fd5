// Stand-in for the VR video event listener: adds the frame and completion callbacks, no-ops.
package com.google.vr.sdk.widgets.video;

import com.google.vr.sdk.widgets.common.VrEventListener;

public class VrVideoEventListener extends VrEventListener {
    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
