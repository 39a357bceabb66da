/*
 * Gets the user's VPN consent, then passes this activity's own extras, which hold the profile
 * UUID, on to OpenVpnService. It finishes whether or not consent was given.
 */
package app.quarirex.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.quarirex.core.OpenVpnService;

/**
 * Asks Android for VPN permission, then starts OpenVpnService with the profile UUID it was given.
 */
public class GrantPermissionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when consent was already granted, so the result step runs at once
        // as if the user had accepted.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused permission finishes without starting the service.
        if (resultCode == RESULT_OK) {
            // putExtras copies every extra of the launching intent, so the UUID key that
            // OpenVpnService reads must be among them.
            startService(new Intent(this, OpenVpnService.class).putExtras(getIntent()));
        }
        finish();
    }
}
