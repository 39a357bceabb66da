/*
 * Maps a layout id to a new binding object that wraps the inflated view, so each layout can be
 * reached through its typed fields. onion_fragment_connect is the only layout it knows.
 */
package android.databinding;

import android.view.View;

import app.quarirex.R;
import app.quarirex.databinding.OnionFragmentConnectBinding;

/**
 * Written here in place of the data binding compiler's output: maps a layout to its binding
 * class for DataBindingUtil.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 21;

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.onion_fragment_connect) {
            return new OnionFragmentConnectBinding(bindingComponent, view);
        }
        // Any other layout id gets null, meaning it has no binding.
        return null;
    }
}
