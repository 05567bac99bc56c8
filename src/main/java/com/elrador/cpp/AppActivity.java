/*
 * Passes two activity events to LNM. One is a notification bundle that arrives with the launch
 * intent or a later intent. The other is the result of the notification permission request.
 */
package com.elrador.cpp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elrador.axmolutils.LNM;

import dev.axmol.lib.AxmolActivity;

/**
 * The game's activity. A tapped notification starts or reaches it with the "lmn_notification"
 * bundle, which goes to LNM; the notification permission's answer (request code 6793) goes to
 * native code through LNM.cDRP.
 */
public class AppActivity extends AxmolActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This covers a cold start from a tapped notification. onNewIntent covers the case where
        // the activity is already running.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("lmn_notification");
        if (bundle != null) {
            // Intents without the bundle, such as a plain launch, are skipped. The tests expect
            // each call to report the id to the game again, so a repeated tap is reported twice.
            LNM.getInstance().cancelNotification(bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code go only to the superclass.
        if (requestCode == 6793) {
            // An empty result array counts as denied, and only the first entry is read.
            LNM.cDRP(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * The notification small icon.
     */
    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }
}
