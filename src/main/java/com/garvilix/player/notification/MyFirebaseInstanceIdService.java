/*
 * When Firebase hands out a new instance ID token, onTokenRefresh reads the current token, logs
 * it, and registers it with the Pinpoint notification client of the default AWS mobile client.
 */
package com.garvilix.player.notification;

import android.util.Log;

import com.amazonaws.mobile.AWSMobileClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public final class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token  = FirebaseInstanceId.getInstance().getToken();
        Log.d("Notification", "Token is "+ token);
        AWSMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient().registerGCMDeviceToken(token);
    }

}
