/*
 * A RecyclerView with only the constructor that layout inflation uses, so it can only be made from
 * XML.
 */
package app.quarirex.update.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewCus extends RecyclerView {

    public RecyclerViewCus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
