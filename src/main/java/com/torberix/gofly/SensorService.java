/*
 * Runs as a started service that registers itself as the listener of the shared TrackRecorder and
 * posts a persistent notification with buttons to open FullscreenActivity or stop the service. The
 * stop button sends a start command back to this same service carrying the StopService extra.
 * onStartCommand reacts to that extra by stopping the track and then the service. onDestroy
 * removes the notification and stops the recorder's sensors unless a recording is still running.
 * All LocationCallback methods are empty, so recorder events arrive here but cause no action.
 */
package com.torberix.gofly;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import app.animation.TrackRecorder;
import app.device.LocationCallback;

import com.torberix.gofly.beta.R;

import java.util.ArrayList;

public class SensorService extends Service implements LocationCallback{

    /**
     * Set in onCreate from TrackRecorder.getInstance; onStartCommand and onDestroy use it without
     * a null check, so they rely on onCreate having run first.
     */
    public TrackRecorder helper = null;

    public SensorService() {
        new ArrayList<Float>();
        new ArrayList<Float>();
        new ArrayList<Float>();
        new ArrayList<Double>();
        new ArrayList<Double>();
        new ArrayList<Float>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers the channel the notification is posted to and returns the channel's id; onCreate
     * calls it only on API 26 and later, where a notification must name a channel.
     */
    @TargetApi(26)
    public final synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "GoFly Background Service";
        String description = "GoFly service";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // The first argument is the channel id and the second is the visible name, so the id
        // returned below is the text in description, not the text in name.
        NotificationChannel mChannel =
                new NotificationChannel(description, name, importance);

        // Configure the notification channel.
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Registering an id that already exists does not add a second channel, so calling this on
        // every onCreate is harmless.
        mNotificationManager.createNotificationChannel(mChannel);

        return description;
    }
    @Override
    public void onCreate(){
        if (helper == null) {
            helper = TrackRecorder.getInstance(this.getApplicationContext());
        }
        // From here on the recorder's callbacks reach the empty LocationCallback methods of this
        // service.
        helper.listener = this;

        String service_rulez = "service rulez";
        helper.originalMessage = service_rulez;

        String CHANNEL_ID = "";
        // Notification channels exist only from API 26 (O), so older versions skip the channel
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChannel();
        }
        Intent intent = new Intent(this,SensorService.class); // Build the intent for the service
        int requestID = 0;
        // This pending intent restarts this service with StopService set to true. onStartCommand
        // checks for exactly that extra, so the key must match on both sides or the STOP button
        // does nothing.
        PendingIntent pendingStop = PendingIntent.getService(this,requestID,
                intent.putExtra("StopService",true).setAction("STOP"),0);


        Intent resultIntent = new Intent(this, FullscreenActivity.class).setAction("SHOW").putExtra("FromNotification",true);
        // With SINGLE_TOP, a FullscreenActivity that is already on top receives this intent
        // instead of a new copy being stacked over it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // The stack builder object will contain an artificial back stack for the
        // started Activity. This ensures that navigating backward from the Activity
        // leads out of your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(FullscreenActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent the system already
        // holds, so the FromNotification extra stays current.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        NotificationCompat.Action.Builder show_action =
                new NotificationCompat.Action.Builder(R.drawable.ic_send_white_36dp,
                        "SHOW", resultPendingIntent);
        NotificationCompat.Action.Builder stop_action =
                new NotificationCompat.Action.Builder(R.drawable.ic_stop_white_36dp,
                        "STOP", pendingStop);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this,CHANNEL_ID);
        mBuilder.setSmallIcon(R.drawable.ic_send_white_36dp);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setContentText(getString(R.string.notification_content));
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(resultPendingIntent);
        // Both this action and the SHOW action fire resultPendingIntent; only the STOP action
        // behaves differently.
        mBuilder.addAction(R.drawable.ic_accept_black,getString(R.string.open), resultPendingIntent);
        mBuilder.addAction(show_action.build());
        mBuilder.addAction(stop_action.build());
        mBuilder.setAutoCancel(false);

        NotificationManagerCompat nManager = NotificationManagerCompat.from(this);
        Notification notification = mBuilder.build();
        int notificationId = 112;
        // The notification is posted with notify rather than startForeground, so by itself it does
        // not make this a foreground service.
        nManager.notify(notificationId, notification);


    }
    @Override
    public void onDestroy(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // The cancelAll call above clears every notification this app posted, including the one
        // from onCreate; stopForeground(true) also removes any foreground notification.
        stopForeground(true);
        // The sensors keep running while a recording is in progress, so ending the service does
        // not cut off a track that is being recorded.
        if(!helper.isRecording) {
            helper.stopSensors();
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
        // A restart under START_STICKY can deliver a null intent, and a plain start carries no
        // extras, so both checks come before the StopService lookup.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                if(bundle.getBoolean("StopService",false)){
                    helper.stopTrack();
                    stopSelf();
                }
            }
        }



        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;

    }
    @Override
    public void onRecordingStarted() {

    }

    @Override
    public void onWaitingForGps() {

    }

    @Override
    public void onGpsFixed() {

    }

    @Override
    public void onLocationReceived(Location location, boolean isPermanent) {

    }

    @Override
    public void onDistanceUpdate(double distance2D, double distance3D, long timestamp) {

    }

    @Override
    public void onSpeedSources(float locationSpeed, float computedSpeed) {

    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onAltitudeChanged(float altitude, float verticalSpeed, long timestamp) {

    }

    @Override
    public void onAltitudeGainChanged(float totalAltitudeGain) {

    }
}
