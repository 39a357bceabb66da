/*
 * Binds the imageDrawable layout attribute so ImageLoader loads that drawable resource into the
 * ImageView.
 */
package app.quarirex.update;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

public class CustomBindingAdapter {
    @BindingAdapter("bind:imageDrawable")
    public static void loadImage(final ImageView  imageView,final  int drawable) {
        ImageLoader.load(drawable,imageView);
    }



}
