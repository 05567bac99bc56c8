/*
 * Any intent other than the boot action is taken as a fired alarm, and its "lmn_notification"
 * bundle goes to LNM to be shown. The boot action re-arms the alarms instead.
 */
package com.elrador.axmolutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that LNM schedules and shows their notification; after a reboot, when
 * every alarm is gone, re-arms them from the database.
 */
public class LNAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            LNM.getInstance().rescheduleFromDatabase(context);
        } else {
            LNM.getInstance().showNotification(context, intent.getBundleExtra("lmn_notification"));
        }
    }
}
