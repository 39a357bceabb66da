/*
 * Gives the activities one call to swap the fragment shown in R.id.container.
 */
package app.quarirex.update.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.quarirex.R;

public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the fragment in the layout's container, in place of the one there.
     */
    public void replaceFragment(Fragment fragment) {
        // commit is applied later on the main looper, not before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
