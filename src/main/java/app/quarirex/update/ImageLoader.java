/*
 * Loads a drawable resource into an ImageView through Glide, without transformation and with the
 * disk cache enabled for every stored form.
 */
package app.quarirex.update;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {

    public static void load(int resourceId, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(resourceId)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);

    }
}
