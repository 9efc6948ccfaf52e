package com.lorretra.xysdk.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * The one Universal Image Loader of the SDK, set up on first use with the default configuration.
 */
public class ImageLoaderManager {
    /**
     * Created once per process. Contexts passed to later getInstance calls are ignored.
     */
    private static ImageLoaderManager instance;
    private ImageLoader mLoader;

    private ImageLoaderManager(Context context) {
        mLoader = ImageLoader.getInstance();
        // Uses the application context, so the loader never holds on to an activity.
        mLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    /**
     * Synchronized so that two threads cannot both build the manager and initialise the loader
     * twice.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    /** An empty address keeps what the view shows (its placeholder). */
    public void displayImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mLoader.displayImage(url, imageView);
    }

    /**
     * Unlike displayImage, this does not check for an empty url. The width and height are the
     * target size the image is decoded for.
     */
    public void displayImageBySize(int width, int height, ImageView imageView, String url) {
        mLoader.displayImage(url, imageView, new ImageSize(width, height));
    }

    public ImageLoader getmLoader() {
        return mLoader;
    }
}
