/*
 * Shows the privacy policy layout as a fragment, opened by NavigationActivity's privacy tab
 * through openFragment into its container.
 */
package app.quarirex.update;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quarirex.R;

public class PrivacyPolicyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_privacy_policy, container, false);
    }}
