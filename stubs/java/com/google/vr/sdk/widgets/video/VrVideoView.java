// Stand-in for the VR video view: only its load Options (input format and stereo type) are kept.
package com.google.vr.sdk.widgets.video;

public class VrVideoView {
    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;

        public int inputFormat = FORMAT_DEFAULT;
        public int inputType = TYPE_MONO;
    }
}
