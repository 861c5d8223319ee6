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

import app.animation.TrackRecorder;
import app.device.LocationCallback;

import c.h.j.e_2;
import c.h.j.g;
import c.h.j.o;

import com.torberix.gofly.beta.R;

import java.util.ArrayList;

public class SensorService extends Service implements LocationCallback{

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
        // Returning null means binding is refused, so the service is only started.
        return null;
    }

    @TargetApi(26)
    public final synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "GoFly Background Service";
        String description = "GoFly service";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // The description text doubles as the channel id, and createChannel returns it for the
        // builder. Changing that text creates a new channel, and any channel made under the old id
        // stays registered.
        NotificationChannel mChannel =
                new NotificationChannel(description, name, importance);

        // Configure the notification channel.
        mChannel.setLightColor(Color.BLUE);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        mNotificationManager.createNotificationChannel(mChannel);

        return description;
    }
    @Override
    public void onCreate(){
        if (helper == null) {
            helper = TrackRecorder.getInstance(this.getApplicationContext());
        }
        // Assigning the listener replaces any earlier listener on the shared recorder.
        helper.listener = this;

        new StringBuilder("onCreate helper samples numbers, GPS:").append(helper.getLocationCount())
                .append(" barometer:").append(helper.altitudes.size()).toString();

        String service_rulez = "service rulez";
        String message = "check sensor helper msg:"+helper.originalMessage+" change to "+service_rulez;
        helper.originalMessage = service_rulez;

        long thisTime = android.os.SystemClock.elapsedRealtime();

        // Channels exist only from API 26. Below that no channel is created and this initial id is
        // passed on unchanged.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChannel();
        }
        Intent intent = new Intent(this,SensorService.class); // Build the intent for the service
        int requestID = 0;
        // Tapping STOP sends this intent back to onStartCommand, where the StopService extra stops
        // the track and the service. With flags 0, an equal PendingIntent created earlier is
        // reused.
        PendingIntent pendingStop = PendingIntent.getService(this,requestID,
                intent.putExtra("StopService",true).setAction("STOP"),0);


        Intent resultIntent = new Intent(this, FullscreenActivity.class).setAction("SHOW").putExtra("FromNotification",true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // The stack builder object will contain an artificial back stack for the
        // started Activity. This ensures that navigating backward from the Activity
        // leads out of your app to the Home screen.
        o stackBuilder = new o(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.a(new ComponentName(stackBuilder.c_4, FullscreenActivity.class));
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.b.add(resultIntent);
        if (stackBuilder.b.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        ArrayList stackIntents = stackBuilder.b;
        Intent[] intents = (Intent[]) stackIntents.toArray(new Intent[stackIntents.size()]);
        // Only the first intent, the root of the back stack, gets these extra flags.
        intents[0] = new Intent(intents[0]).addFlags(268484608);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so
        // FromNotification is always present.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivities(
                        stackBuilder.c_4,
                        0,
                        intents,
                        PendingIntent.FLAG_UPDATE_CURRENT,
                        null
                );

        e_2.a alrm_action =
                new e_2.a(R.drawable.ic_send_white_36dp,
                        "SHOW", resultPendingIntent);
        alrm_action.a();
        e_2.a stop_action =
                new e_2.a(R.drawable.ic_stop_white_36dp,
                        "STOP", pendingStop);
        stop_action.a();
        g mBuilder = new g(this,CHANNEL_ID);
        mBuilder.P.icon = R.drawable.ic_send_white_36dp;
        mBuilder.b(getString(R.string.app_name));
        mBuilder.a(getString(R.string.notification_content));
        mBuilder.l = 0;
        mBuilder.f = resultPendingIntent;
        mBuilder.a(R.drawable.ic_accept_black,getString(R.string.open), resultPendingIntent);
        mBuilder.a(false);

        c.h.j.l nManager = new c.h.j.l(this);
        Notification n = mBuilder.a();
        int notificationId = 112;
        Bundle extras= c.b.k.v.a(n);
        // Notifications carrying the side-channel extra go through the other path, and any copy
        // already posted under this id is cancelled. All others are posted directly.
        boolean side = extras!=null && extras.getBoolean("android.support.useSideChannel");
        if(side){
            nManager.a(new c.h.j.l.a(nManager.a_4.getPackageName(), notificationId, null, n));
            nManager.b_4.cancel(null, notificationId);
        }else{
            nManager.b_4.notify(null, notificationId, n);
        }


    }
    @Override
    public void onDestroy(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels every notification of this app, not only id 112.
        notificationManager.cancelAll();
        stopForeground(true);
        // Sensors are stopped only when the recorder is not recording, so a running recording
        // keeps its sensors after the service ends.
        if(!helper.recording) {
            helper.stopSensors2();
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
        String startMsg = "onStartCommand(), LocalService Received start id:" + startid;
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String parameter1 = bundle.getString("paramert1", "empty");
                String msg = "test paramert1: "+parameter1;
                boolean parameter2 = bundle.getBoolean("paramert2", false);
                msg = "test paramert2: "+parameter2;
                // The track is stopped before stopSelf, which leads to onDestroy.
                if(bundle.getBoolean("StopService",false)){
                    helper.stopTrack();
                    stopSelf();
                }
            }
        }



        // With START_STICKY the system may recreate the service after its process is killed and
        // call this with a null intent. The null check above covers that case.
        return START_STICKY;

    }
    @Override
    public void onLocationStart() {

    }

    @Override
    public void onLocationStop() {

    }

    @Override
    public void onLocationPaused() {

    }

    @Override
    public void onLocationReceived(Location loc, boolean notify) {

    }

    @Override
    public void onLocationChanged(double latitude, double longitude, long systemtime) {

    }

    @Override
    public void onAccuracyChanged(float verticalAccuracy, float horizontalAccuracy) {

    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onBearingChanged(float heading, float speed, long systemtime) {

    }

    @Override
    public void onSpeedChanged(float speedInKnots) {

    }
}
