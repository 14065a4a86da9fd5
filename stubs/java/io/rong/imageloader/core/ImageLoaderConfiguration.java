// Stand-in for the RongCloud IM SDK's image loader: a configuration that only keeps what the builder got.
package io.rong.imageloader.core;

import android.content.Context;

public class ImageLoaderConfiguration {

    private Context context;
    private boolean debugLogs;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        debugLogs = builder.debugLogs;
    }

    public static class Builder {

        private Context context;
        private boolean debugLogs;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder writeDebugLogs() {
            debugLogs = true;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
