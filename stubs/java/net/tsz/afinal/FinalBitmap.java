package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * STAND-IN for afinal's FinalBitmap, which is not served: hands the loading on to
 * universal-image-loader, which BaseApplication sets up.
 */
public class FinalBitmap {

    private int loadingImage;

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    /** Shown while an image loads and when it fails. */
    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    /** The loader's one thread pool, set up for the whole app, loads every image. */
    public FinalBitmap configBitmapLoadThreadSize(int size) {
        return this;
    }

    public void display(ImageView imageView, String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
                .showImageOnFail(loadingImage).cacheInMemory(true).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
