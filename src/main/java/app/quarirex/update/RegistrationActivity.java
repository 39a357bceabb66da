/*
 * Opens the registration screen, which holds ConnectFragmentLite, and follows VPN state while
 * visible. onResume honours "pref_back_pressed" and binds a fresh connector feeding updateUI;
 * onPause stops its dialog and unbinds it. SplashActivity and NavigationActivity's logout both
 * lead here.
 */
package app.quarirex.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.quarirex.R;
import app.quarirex.core.OpenVpnService;
import app.quarirex.core.VPNConnector;
import app.quarirex.update.base.BaseActivity;

public class RegistrationActivity extends BaseActivity {

    public static final String TAG = "RegistrationActivity";

    private VPNConnector mConn;
    private int mConnectionState = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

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
       // Read before super.onResume(): if NavigationActivity set the flag on leaving its main tab,
       // this screen also goes back once and clears it.
       boolean isBackPressed = UserPreferences.getInstance(RegistrationActivity.this).getBoolean("pref_back_pressed", false);
        super.onResume();
        if (isBackPressed){
            super.onBackPressed();
            UserPreferences.getInstance(RegistrationActivity.this).saveBoolean("pref_back_pressed", false);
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
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    /**
     * Starts this activity from any context; logoutUser in NavigationActivity calls it before
     * finishing.
     */
    public static void getInstance(Context context) {
        context.startActivity(new Intent(context, RegistrationActivity.class));
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, RegistrationActivity.class);
    }

    private void updateUI(OpenVpnService service) {
        int connectionState = service.getConnectionState();
        service.startActiveDialog(this);
        if (mConnectionState != connectionState) {
            mConnectionState = connectionState;
        }
    }

}
