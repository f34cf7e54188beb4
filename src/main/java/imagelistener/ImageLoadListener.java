package imagelistener;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Fresco controller listener that reports the end of every load, success or failure, in one
 * call.
 */
public abstract class ImageLoadListener extends BaseControllerListener<ImageInfo> {

    public abstract void onLoadFinished(String id, int code, boolean success, String message);

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
        onLoadFinished(id, 200, true, null);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        onLoadFinished(id, -1, false, throwable != null ? throwable.getMessage() : null);
    }
}
