package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;

import tv.vhx.VHXApplication;

/**
 * The app's AWS client: one Pinpoint manager (push campaigns, device token) for the whole process, made on
 * first use. Pinpoint signs its calls with Cognito guest credentials of the app's identity pool.
 */
public final class AWSMobileClient {
    private static final Regions REGION = Regions.US_EAST_1;
    // Placeholders: the project's Pinpoint app and Cognito identity pool.
    private static final String PINPOINT_APP_ID = "00000000000000000000000000000000";
    private static final String IDENTITY_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";

    private static AWSMobileClient instance;

    private final PinpointManager pinpointManager;

    private AWSMobileClient(Context context) {
        CognitoCredentialsProvider credentials = new CognitoCredentialsProvider(IDENTITY_POOL_ID, REGION);
        pinpointManager = new PinpointManager(new PinpointConfiguration(context, PINPOINT_APP_ID, REGION, credentials));
    }

    public static synchronized AWSMobileClient defaultMobileClient() {
        if (instance == null) {
            instance = new AWSMobileClient(VHXApplication.getContext());
        }
        return instance;
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }
}
