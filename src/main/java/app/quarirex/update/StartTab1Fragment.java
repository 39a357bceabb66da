/*
 * Inflates the start_tab1 layout as a plain fragment, leaving it to the fragment manager to attach
 * the view to its container.
 */
package app.quarirex.update;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quarirex.R;

public class StartTab1Fragment extends Fragment {

    public StartTab1Fragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_tab1, container, false);
    }
}
