/*
 * Opens a screen that puts ConnectFragmentLite into its layout and follows VPN state while
 * visible. Each onResume first honours the "pref_back_pressed" flag and then binds a fresh
 * connector whose updates go to updateUI. onPause stops that connector's dialog and unbinds it, so
 * the two callbacks must stay paired.
 */
package app.quarirex.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import app.quarirex.core.VPNConnector;
import app.quarirex.update.base.BaseActivity;

public class OMainActivity extends BaseActivity {

    private UserPreferences cache;
    public static final String TAG = "OMainActivity";

    private VPNConnector mConn;
    private int mConnectionState = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onion_activity_main);

        // Lets the soft keyboard pan the window instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        cache = UserPreferences.getInstance(getApplicationContext());

        replaceFragment(ConnectFragmentLite.newInstance());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
       // Read before super.onResume(). When NavigationActivity was left from its main tab it set
       // this flag; this screen then goes back once as well and clears the flag, so the chain
       // stops here.
       boolean isBackPressed = UserPreferences.getInstance(OMainActivity.this).getBoolean("pref_back_pressed", false);
        super.onResume();
        if (isBackPressed){
            super.onBackPressed();
            UserPreferences.getInstance(OMainActivity.this).saveBoolean("pref_back_pressed", false);
        }
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService vpnService) {
                updateUI(vpnService);
            }
        };

    }

    @Override
    protected void onPause() {
        // mConn is the connector made in the latest onResume.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    public static void getInstance(Context context) {
        context.startActivity(new Intent(context, OMainActivity.class));
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, OMainActivity.class);
    }

    private void updateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        service.startActiveDialog(this);
        if (mConnectionState != connectionState) {
            mConnectionState = connectionState;
        }
    }

}
