// Stand-in for the RongCloud IM SDK's image loader: init only keeps the configuration, no image is loaded.
package io.rong.imageloader.core;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoaderConfiguration configuration;

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }
}
