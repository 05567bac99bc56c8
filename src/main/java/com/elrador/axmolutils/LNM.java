/*
 * Schedules, re-arms and shows local notifications for an Axmol game. Native code calls the static
 * cpp_* entry points and gets callbacks through the native methods cWSN, cDCN and cDRP. Scheduling
 * packs a NotificationData into a Bundle and puts it in an intent for LNAlarmReceiver. It then
 * sets a one-shot RTC_WAKEUP alarm keyed by the notification id, and cancelAlarm rebuilds the same
 * PendingIntent to remove that alarm. showNotification reads a Bundle of that shape and either
 * hands the id to native code on the GL thread or posts a system notification on a channel named
 * after the category. One lazily created instance also watches the process lifecycle so that this
 * choice can depend on whether the app is in the foreground.
 */
package com.elrador.axmolutils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.elrador.cpp.AppActivity;

import dev.axmol.lib.AxmolActivity;
import dev.axmol.lib.AxmolEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Only getInstance creates objects of this class, because the constructor is private; its only
 * state is the foreground flag and the observer-registration flag.
 */
public class LNM implements LifecycleEventObserver {
    /**
     * Created on the first getInstance call; nothing in this class clears it afterwards.
     */
    private static LNM instance;
    /**
     * Starts true, so a notification handled before any lifecycle event counts as foreground and
     * goes in-app when an Axmol context exists; only onStateChanged changes it.
     */
    private boolean inForeground = true;
    /**
     * Set on the calling thread right after the UI-thread post is queued, so later getInstance
     * calls don't queue a second addObserver.
     */
    private boolean lifecycleObserverAdded = false;

    private LNM() {
    }

    /**
     * Returns null when the asset can't be opened (the IOException is swallowed) or when
     * BitmapFactory can't decode it; the stream is closed in finally either way.
     */
    private Bitmap loadBitmapFromAssets(Context context, String imageName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            AssetManager am = context.getAssets();
            is = am.open(imageName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists only from API 33, so older devices always
     * report true.
     */
    public static boolean cpp_aNA() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            int permissionState = ContextCompat.checkSelfPermission(AxmolActivity.getContext(), Manifest.permission.POST_NOTIFICATIONS);
            return permissionState == PackageManager.PERMISSION_GRANTED;

        } else {
            return true;
        }

    }

    /**
     * Goes through getInstance, so the first call also tries to register the lifecycle observer.
     */
    public static void cpp_cNC(String channelId, String name, String description, int priority, String sound) {

        getInstance().createNotificationChannel(AxmolActivity.getContext(), channelId, name, description, priority, sound);
    }

    /**
     * Acts only on API 26+ and only when no channel with this id exists yet. An existing channel
     * is left as it was, so a new name, importance or sound for an id that already exists has no
     * effect here. priority is used directly as the channel importance.
     */
    public void createNotificationChannel(Context context, String channelId, String name, String description, int priority, String sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, name, priority);
                notificationChannel.setDescription(description);

                if (!sound.isEmpty() && !"default".equals(sound)) {
                    // Only the last extension is cut: "a.b.ogg" becomes "a.b", and a name with no
                    // dot is used whole.
                    int dotIndex = sound.lastIndexOf('.');
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    notificationChannel.setSound(
                            Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/" + (dotIndex >= 0 ? sound.substring(0, dotIndex) : sound)),
                            audioAttributes
                    );
                } else if (sound.isEmpty()) {
                    // The explicit null sound is what makes an empty name silent instead of
                    // falling back to the channel's default sound.
                    notificationChannel.setSound(null, null);
                }

                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Runs on the UI thread and needs AxmolActivity's context to be an Activity. If
     * POST_NOTIFICATIONS is granted, or below API 33, cDRP(true) is called at once. Otherwise the
     * answer arrives in the activity's onRequestPermissionsResult with request code 6793.
     */
    public static void cpp_rNP() {
        AxmolEngine.getActivity().runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                int permissionState = ContextCompat.checkSelfPermission(AxmolActivity.getContext(), Manifest.permission.POST_NOTIFICATIONS);

                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    cDRP(true);
                } else {
                    ActivityCompat.requestPermissions((Activity) AxmolActivity.getContext(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 6793);
                }
            } else {
                cDRP(true);
            }
        });
    }

    public static void cpp_rPSN(int notificationId) {

        // Removes only the pending alarm; a notification already on screen stays.
        getInstance().cancelAlarm(notificationId);
    }

    /**
     * Cancelling works because this PendingIntent matches the one from scheduleNotification: same
     * receiver class and same request code (the notification id). Intent matching ignores extras,
     * so the bare intent without the Bundle still matches.
     */
    public void cancelAlarm(int notificationId) {
        Intent alarmIntent = new Intent(AxmolActivity.getContext().getApplicationContext(), LNAlarmReceiver.class);
        // FLAG_IMMUTABLE states mutability, which API 31+ requires for every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AxmolActivity.getContext().getApplicationContext(), notificationId, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) AxmolActivity.getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * timeSecSinceEpoch is in Unix seconds; scheduleNotification drops any fraction.
     */
    public static void cpp_sN(String devCategory, String category, int notificationId, String title, String body, String sound, String imageName, String colorHex, String userInfo, int priority, boolean fullscreen, double timeSecSinceEpoch) {
        NotificationData data = new NotificationData(devCategory, category, notificationId, title, body, sound, imageName, colorHex, userInfo, priority, fullscreen);

        getInstance().scheduleNotification(AxmolActivity.getContext(), data, timeSecSinceEpoch);
    }

    /**
     * Opens lnm.db in the app's files directory read-only and walks the notifications rows in id
     * order, re-arming only rows that are still due. A SQLiteException, such as a missing file or
     * table, is printed and ends the pass; rows already re-armed stay scheduled.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and this method
     * does not catch it.
     */
    public void rescheduleFromDatabase(Context context) {

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/lnm.db", null, SQLiteDatabase.OPEN_READONLY);
            if (db != null) {

                cursor = db.rawQuery("Select * from notifications ORDER BY id", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Compared with the current time in whole seconds. At 1000.7 s the bound
                        // is 1000, so a row at 1000.2 still passes and is then scheduled at an
                        // offset of 0, firing at once.
                        double timestamp = cursor.getDouble(cursor.getColumnIndexOrThrow("scheduled_time"));

                        // Only notifications still in the future are scheduled again
                        if (timestamp >= (System.currentTimeMillis() / 1000)) {
                            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                            String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                            String sound = cursor.getString(cursor.getColumnIndexOrThrow("sound"));
                            String imageName = cursor.getString(cursor.getColumnIndexOrThrow("image_name"));
                            int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                            int priority = cursor.getInt(cursor.getColumnIndexOrThrow("android_priority"));
                            // Any value above 0 counts as true; it fills the full-screen flag of
                            // NotificationData.
                            boolean foregroundDisplay = cursor.getInt(cursor.getColumnIndexOrThrow("foreground_display")) > 0;
                            String iconColor = cursor.getString(cursor.getColumnIndexOrThrow("android_icon_color"));
                            String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                            String userInfo = cursor.getString(cursor.getColumnIndexOrThrow("json_user_info"));
                            String developerCategory = cursor.getString(cursor.getColumnIndexOrThrow("dev_category"));

                            NotificationData data = new NotificationData(developerCategory, category, notificationId, title, body, sound, imageName, iconColor, userInfo, priority, foregroundDisplay);
                            // Rescheduling an id that is already pending replaces that alarm
                            // instead of adding a second one, since the request code is the same.
                            scheduleNotification(context, data, timestamp);
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database that owns it.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    /**
     * The target is turned into a whole-second offset from now and added to a Calendar set to now.
     * Example: target 5000.9 s at now 4,900,500 ms gives (long)5000.9 − 4900 = 100, so the alarm
     * is at 5,000,500 ms. A past target gives a negative offset, and AlarmManager fires a trigger
     * time in the past right away.
     */
    public void scheduleNotification(Context context, NotificationData data, double timeSecSinceEpoch) {

        Intent alarmIntent = new Intent(context.getApplicationContext(), LNAlarmReceiver.class);

        Bundle bundle = buildBundle(data);
        alarmIntent.putExtra("lmn_notification", bundle);
        // The request code is the notification id, so scheduling the same id again reuses this
        // PendingIntent. FLAG_UPDATE_CURRENT puts in the new extras, and AlarmManager.set replaces
        // the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), data.notificationId, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long secsFromNow = (long) timeSecSinceEpoch - (System.currentTimeMillis() / 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The offset is cast to int seconds before being added.
        calendar.add(Calendar.SECOND, (int) secsFromNow);

        // On API 19+ set() is inexact, so the system may deliver the alarm somewhat later than the
        // computed time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * Maps the −2..2 priority scale to channel importance: 2→MAX, 1→HIGH, 0→DEFAULT, −1→LOW,
     * −2→MIN; any other value gives DEFAULT.
     */
    private int mapPriority(int input) {
        switch (input) {
            case 2: // High
                return NotificationManager.IMPORTANCE_MAX;
            case 1:
                return NotificationManager.IMPORTANCE_HIGH;
            case -2:
                return NotificationManager.IMPORTANCE_MIN;
            case -1:
                return NotificationManager.IMPORTANCE_LOW;
            case 0:
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }

    /**
     * Defers the cDCN call with the bundle's id to Axmol's GL thread instead of running it on the
     * caller's thread.
     */
    public void cancelNotification(Bundle bundle) {
        AxmolEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                cDCN(bundle.getInt("lmn_id"));
            }
        });
    }

    /**
     * showNotification's in-app path; cWSN receives only the id, which is run on the GL thread.
     */
    public void showInApp(Bundle bundle) {

        AxmolEngine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                cWSN(bundle.getInt("lmn_id"));
            }
        });
    }

    /**
     * The keys written here are the ones showNotification reads back, so renaming one on either
     * side breaks display. The same Bundle is also the alarm intent's extra.
     */
    private Bundle buildBundle(NotificationData data) {
        Bundle bundle = new Bundle();

        bundle.putString("title", data.title);
        bundle.putString("body", data.body);
        bundle.putString("sound", data.sound);
        bundle.putString("imageName", data.imageName);
        bundle.putInt("lmn_id", data.notificationId);
        bundle.putInt("priority", data.priority);
        bundle.putBoolean("fullScreenIntent", data.fullScreenIntent);
        bundle.putString("iconColor", data.iconColor);
        bundle.putString("lmn_cat", data.category);

        bundle.putString("lmn_dev_cat", data.devCategory);
        bundle.putString("userInfo", data.userInfo);

        // The icon resource is resolved when the notification is scheduled, not when it is shown.
        bundle.putInt("smallIcon", AppActivity.getNotificationIcon());

        return bundle;
    }

    /**
     * sound, title, iconColor and imageName must be non-null, because isEmpty is called on each.
     * The category string serves as the channel id, name and description.
     */
    public void showNotification(Context context, Bundle bundle) {
        // reads the bundle and shows a notification

        int id = bundle.getInt("lmn_id", 0);
        String category = bundle.getString("lmn_cat");
        // A missing priority falls back to −2, the lowest value on the scale.
        int priority = bundle.getInt("priority", -2);
        boolean full = bundle.getBoolean("fullScreenIntent", false);

        String title = bundle.getString("title");
        String body = bundle.getString("body");
        String sound = bundle.getString("sound");
        String image_name = bundle.getString("imageName");
        String icon_color = bundle.getString("iconColor");
        int smallIcon = bundle.getInt("smallIcon", 0);

        // if not full screen, shown in app
        if (AxmolActivity.getContext() != null && inForeground && !full) {

            // No system notification is posted on this path. It needs an Axmol context, the
            // process in the started state and a non-full-screen notification, so a full-screen
            // one always takes the system route.
            showInApp(bundle);
            return;
        }

        // Re-show the activity
        Intent notifyIntent = new Intent(context.getApplicationContext(), AppActivity.class);

        // NEW_TASK is required when an activity is started from a context that may not be an
        // Activity.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set bundle as an extra in the intent
        notifyIntent.putExtra("lmn_notification", bundle);
        // Using the id as request code keeps each notification's tap intent separate; reusing an
        // id refreshes its extras.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), id, notifyIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channel required for Android Oreo and beyond (i.e. API 26 / 27)
        createNotificationChannel(context, category, category, category, mapPriority(priority), sound);

        // setPriority takes the raw −2..2 value, which matches NotificationCompat's
        // PRIORITY_MIN..PRIORITY_MAX and governs devices before API 26. On newer devices the
        // mapped channel importance applies. An empty sound keeps lights only in the defaults.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), category)
                .setAutoCancel(true)
                .setChannelId(category)
                .setDefaults(sound.isEmpty() ? NotificationCompat.DEFAULT_LIGHTS : NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                .setSmallIcon(smallIcon)
                .setContentText(body)
                .setPriority(priority)
                .setContentIntent(notifyPendingIntent);

        if (!title.isEmpty()) {
            builder.setContentTitle(title);
        }

        if (!icon_color.isEmpty()) {
            // "FF8800" becomes "#FF8800". parseColor throws on anything it can't read, and that
            // exception is swallowed, which leaves the color unset.
            String formattedColor = icon_color.startsWith("#") ? icon_color : "#" + icon_color;
            try {
                builder.setColor(Color.parseColor(formattedColor));
            } catch (Exception ignored) {
                // Invalid color string, ignore silently
            }
        }

        // The name is an asset path; if loading fails, the notification is shown without a large
        // icon.
        if(!image_name.isEmpty())
        {
            Bitmap bitmap = loadBitmapFromAssets(context.getApplicationContext(), image_name);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }

        // Before API 26 the sound is set per notification, using the same raw-resource naming as
        // the channel; from 26 on the channel's sound applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !sound.isEmpty() && !"default".equals(sound)) {
            int soundExtLoc = sound.lastIndexOf('.');
            builder.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/" + (soundExtLoc >= 0 ? sound.substring(0, soundExtLoc) : sound)));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }

    /**
     * Fed by ProcessLifecycleOwner, so ON_START and ON_STOP describe the whole app rather than a
     * single activity; all other events are ignored.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            inForeground = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            inForeground = false;
        }
    }

    /**
     * Without an Axmol context this returns early without setting the flag, so a later getInstance
     * call tries again.
     */
    private void registerLifecycleObserver() {

        if (lifecycleObserverAdded || AxmolActivity.getContext() == null) return;

        // addObserver is posted to the UI thread because lifecycle observers must be added on the
        // main thread.
        AxmolEngine.getActivity().runOnUiThread(() -> {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        });
        lifecycleObserverAdded = true;
    }

    /**
     * Each call retries observer registration until it has been queued once.
     */
    public static LNM getInstance() {
        if (instance == null) {
            instance = new LNM();
        }

        instance.registerLifecycleObserver();

        return instance;
    }

    /**
     * Called only from showInApp's runnable on the GL thread.
     */
    public native void cWSN(int notificationId);

    /**
     * Called only from cancelNotification's runnable on the GL thread.
     */
    public native void cDCN(int notificationId);

    /**
     * cpp_rNP calls this directly on the UI thread, not on the GL thread.
     */
    public static native void cDRP(boolean granted);

    /**
     * Carries one notification from the cpp_sN arguments or a database row into buildBundle, which
     * copies each field into the Bundle.
     */
    private static class NotificationData {
        String title;
        String body;
        String category;
        String sound;
        String imageName;
        int notificationId;
        String userInfo; // JSON
        boolean fullScreenIntent;
        /**
         * Uses the −2..2 scale that mapPriority converts.
         */
        int priority;
        String iconColor;
        String devCategory;

        NotificationData(String devCategory, String category, int notificationId, String title, String body, String sound, String imageName, String iconColor, String userInfo, int priority, boolean fullScreenIntent) {
            this.title = title;
            this.body = body;
            this.category = category;
            this.sound = sound;
            this.imageName = imageName;
            this.notificationId = notificationId;
            this.userInfo = userInfo;
            this.fullScreenIntent = fullScreenIntent;
            this.priority = priority;
            this.iconColor = iconColor;
            this.devCategory = devCategory;
        }
    }
}
