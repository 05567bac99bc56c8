/*
 * Calls LNM through its cpp_ entry points, as the native game would, inside Robolectric. Shadows
 * then check what Android received: alarms in AlarmManager, notifications and channels in
 * NotificationManager, and permission requests on the activity. ShadowLNM replaces the game's
 * native side, so its lists show what reached the game. Each setup builds a fresh AppActivity,
 * clears those lists, creates LNM and moves the process lifecycle to started, so every test begins
 * in the foreground unless it sends ON_STOP itself.
 */
package com.elrador.axmolutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elrador.cpp.AppActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** LNM's jobs, called as the native game calls them, from a started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class LNMTest {
    private AppActivity activity;
    /**
     * Shadows expose the alarms and posted notifications that the real services keep out of reach.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager tray;
    private NotificationManager notificationManager;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so the AxmolActivity stub records this activity
        // as the shared context before LNM is created.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        tray = shadowOf(notificationManager);
        // These lists are static, so without clearing them, calls from an earlier test would
        // appear in this one.
        ShadowLNM.shownInGame.clear();
        ShadowLNM.tapped.clear();
        ShadowLNM.permissionAnswers.clear();
        // LNM is created before ON_START, so the process lifecycle observer it registers (which
        // AppActivityTest counts) is already there to see the event.
        LNM.getInstance();
        processEvent(Lifecycle.Event.ON_START);
    }

    /** Plays the host: ProcessLifecycleOwner gets no events by itself under Robolectric. */
    private static void processEvent(Lifecycle.Event event) {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(event);
    }

    /** LNM runs instrumented, on Robolectric's clock. */
    private static long nowSeconds() {
        // Dividing by 1000 gives whole seconds, the unit cpp_sN takes for its fire time. The
        // scheduling test converts triggerAtTime back the same way.
        return ShadowSystem.currentTimeMillis() / 1000;
    }

    private static void schedule(int id, String title, String colour, boolean fullscreen, long atSeconds) {
        // Only the id, title, colour, full-screen flag and fire time vary. The body, the "default"
        // sound and "rewards" stay fixed, and the background test finds "rewards" as the channel
        // id.
        LNM.cpp_sN("dev", "rewards", id, title, "Your chest is ready", "default", "", colour, "{}", 1, fullscreen, atSeconds);
    }

    private void fireNextAlarm() {
        // fireAlarm sends the alarm's PendingIntent. Idling the main looper then runs the
        // broadcast and any task it posted to the main thread, such as those queued by the
        // AxmolEngine stub's runOnGLThread.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsAllowedFollowsThePermission() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // cpp_aNA is read again after each change, so it follows the current grant rather than a
        // remembered one.
        assertFalse(LNM.cpp_aNA());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(LNM.cpp_aNA());
    }

    @Test
    public void channelIsCreatedOnceWithItsSound() {
        LNM.cpp_cNC("standard", "Standard", "Plain", NotificationManager.IMPORTANCE_HIGH, "default");
        // Reusing "standard" with another name, importance and sound leaves the first settings in
        // place, as the assertions below expect. An existing channel is therefore not altered.
        LNM.cpp_cNC("standard", "Renamed", "Plain", NotificationManager.IMPORTANCE_LOW, "");
        LNM.cpp_cNC("silent", "Silent", "Quiet", NotificationManager.IMPORTANCE_LOW, "");
        LNM.cpp_cNC("chime", "Chime", "Rings", NotificationManager.IMPORTANCE_DEFAULT, "chime.mp3");

        NotificationChannel standard = notificationManager.getNotificationChannel("standard");
        assertEquals("Standard", standard.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, standard.getImportance());
        // "default" maps to the system notification sound, an empty sound gives no sound, and
        // "chime.mp3" becomes a raw resource uri under com.elrador.cpp without its extension.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, standard.getSound());
        assertNull(notificationManager.getNotificationChannel("silent").getSound());
        assertEquals(Uri.parse("android.resource://com.elrador.cpp/raw/chime"),
                notificationManager.getNotificationChannel("chime").getSound());
    }

    @Test
    public void permissionGrantedAtOnceIsAnsweredTrue() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        LNM.cpp_rNP();

        // When the permission is already held, the answer arrives through cDRP without idling the
        // looper, and no request is shown.
        assertEquals(List.of(true), ShadowLNM.permissionAnswers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void belowApi33NoPermissionIsAskedFor() {
        // Setting SDK_INT to 32 (S_V2) makes LNM answer true without asking, because
        // POST_NOTIFICATIONS became a runtime permission only in API 33.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);

        LNM.cpp_rNP();

        assertEquals(List.of(true), ShadowLNM.permissionAnswers);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionRequestIsAnsweredThroughAppActivity() {
        // No grant is set up here, so cpp_rNP shows a request with code 6793 and sends no answer
        // until the result comes back.
        LNM.cpp_rNP();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6793, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(ShadowLNM.permissionAnswers.isEmpty());

        // Each result for 6793 is passed on in order, even a repeated one, while request code 1 is
        // ignored. The list therefore ends as false, true.
        activity.onRequestPermissionsResult(6793, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(6793, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(false, true), ShadowLNM.permissionAnswers);
    }

    @Test
    public void scheduleSetsTheAlarmAndTheSameIdReplacesIt() {
        long at = nowSeconds() + 120;
        schedule(7, "Chest", "", false, nowSeconds() + 60);
        // The second call with id 7 replaces the first, so one alarm remains, set for the later
        // time of now plus 120 seconds.
        schedule(7, "Chest", "", false, at);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at, alarm.triggerAtTime / 1000);
        // The PendingIntent names LNAlarmReceiver explicitly, which is how a fired alarm reaches
        // its onReceive.
        assertEquals(new ComponentName(activity, LNAlarmReceiver.class), shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void removeCancelsOnlyThatNotification() {
        schedule(7, "Chest", "", false, nowSeconds() + 60);
        schedule(8, "Energy", "", false, nowSeconds() + 90);

        LNM.cpp_rPSN(7);

        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm that remains still carries "lmn_id" 8 in its bundle, so each alarm keeps its
        // own id and cancelling 7 leaves 8 alone.
        assertEquals(8, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                .getBundleExtra("lmn_notification").getInt("lmn_id"));
    }

    @Test
    public void alarmInTheForegroundGoesToTheGame() {
        schedule(7, "Chest", "FF8800", false, nowSeconds() + 60);

        fireNextAlarm();

        // In the foreground, a non-full-screen alarm reaches only the game through cWSN, and
        // nothing is posted to the tray.
        assertEquals(List.of(7), ShadowLNM.shownInGame);
        assertEquals(0, tray.size());
    }

    @Test
    public void alarmInTheBackgroundPostsToTheTray() {
        processEvent(Lifecycle.Event.ON_STOP);
        schedule(7, "Chest", "FF8800", false, nowSeconds() + 60);

        fireNextAlarm();

        assertTrue(ShadowLNM.shownInGame.isEmpty());
        Notification notification = tray.getNotification(7);
        assertEquals("rewards", notification.getChannelId());
        // No cpp_cNC call made "rewards", yet it exists with IMPORTANCE_HIGH, so showing a
        // notification creates its channel when needed.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("rewards").getImportance());
        assertEquals("Chest", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your chest is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // "FF8800" has no '#' but still parses, with full alpha added, to 0xFFFF8800.
        assertEquals(0xFFFF8800, notification.color);
        assertEquals(AppActivity.getNotificationIcon(), notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void fullScreenAlarmInTheForegroundPostsToTheTray() {
        // Setting full-screen to true skips the in-game path even in the foreground. "#00AA00"
        // with its '#' parses to 0xFF00AA00.
        schedule(9, "Boss", "#00AA00", true, nowSeconds() + 60);

        fireNextAlarm();

        assertTrue(ShadowLNM.shownInGame.isEmpty());
        assertEquals(0xFF00AA00, tray.getNotification(9).color);
    }

    @Test
    public void emptyTitleAndInvalidColourAreLeftOut() {
        // Full-screen forces the alarm into the tray so the result can be inspected. An empty
        // title sets no EXTRA_TITLE, and an unparsable colour leaves COLOR_DEFAULT without
        // failing.
        schedule(7, "", "not-a-colour", true, nowSeconds() + 60);

        fireNextAlarm();

        Notification notification = tray.getNotification(7);
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals(Notification.COLOR_DEFAULT, notification.color);
    }

    @Test
    public void foregroundFollowsTheProcessLifecycle() {
        // The foreground state is read when the alarm fires. Alarm 7 fires after ON_STOP and goes
        // to the tray, and alarm 8 fires after ON_START and goes to the game, leaving one tray
        // entry.
        processEvent(Lifecycle.Event.ON_STOP);
        schedule(7, "Chest", "", false, nowSeconds() + 60);
        fireNextAlarm();
        processEvent(Lifecycle.Event.ON_START);
        schedule(8, "Energy", "", false, nowSeconds() + 60);
        fireNextAlarm();

        assertEquals(1, tray.size());
        assertEquals(List.of(8), ShadowLNM.shownInGame);
    }

    @Test
    public void tappingTheNotificationReportsItsId() {
        processEvent(Lifecycle.Event.ON_STOP);
        schedule(7, "Chest", "", false, nowSeconds() + 60);
        fireNextAlarm();
        // The content intent reopens AppActivity carrying the alarm's bundle, which AppActivity
        // then hands to LNM.
        Intent tap = shadowOf(tray.getNotification(7).contentIntent).getSavedIntent();
        assertEquals(new ComponentName(activity, AppActivity.class), tap.getComponent());

        // A cold start runs onCreate, which reports 7 once. newIntent then reaches onNewIntent on
        // the same activity and reports 7 again.
        ActivityController<AppActivity> opened = Robolectric.buildActivity(AppActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7), ShadowLNM.tapped);

        opened.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(7, 7), ShadowLNM.tapped);
    }

    @Test
    public void bootReschedulesTheFutureRowsOfTheDatabase() {
        long now = nowSeconds();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().getAbsolutePath() + "/lnm.db", null);
        // The table matches the rows that LNM reads back from lnm.db in the files folder.
        // scheduled_time is in seconds, so one row is 300 seconds ahead and one is 300 seconds
        // behind.
        db.execSQL("CREATE TABLE notifications (id INTEGER PRIMARY KEY, scheduled_time REAL, title TEXT, body TEXT,"
                + " sound TEXT, image_name TEXT, android_priority INTEGER, foreground_display INTEGER,"
                + " android_icon_color TEXT, category TEXT, json_user_info TEXT, dev_category TEXT)");
        String insert = "INSERT INTO notifications VALUES (?, ?, ?, 'Come back', 'default', '', 0, 0, '', 'daily', '{}', 'dev')";
        db.execSQL(insert, new Object[]{1, now + 300, "Future"});
        db.execSQL(insert, new Object[]{2, now - 300, "Past"});
        db.close();

        // The boot broadcast reaches LNAlarmReceiver, which hands it to rescheduleFromDatabase.
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the future row gets an alarm, at now plus 300 seconds, and the past row gets none.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 300, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
        processEvent(Lifecycle.Event.ON_STOP);
        fireNextAlarm();
        // Firing the re-armed alarm in the background shows "Future", so the row's stored title
        // reaches the shown notification.
        assertEquals("Future", tray.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void missingDatabaseIsOnlyLogged() {
        // With no lnm.db, rescheduling sets no alarm and throws nothing out to the caller.
        LNM.getInstance().rescheduleFromDatabase(activity);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
