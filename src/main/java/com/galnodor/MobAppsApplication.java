/*
 * Starts the app's services in onCreate: Parse subclasses are registered, Parse is set up from
 * string resources with the local datastore, and one SessionManager is built and handed to
 * AppState before the database and notification channels are set up. Screens reach that same
 * session through the three getters, and reach the client through AppState. fetchLastRace reads
 * the client's newest ride in a background Parse call. storeRideState turns that ride's status
 * into three session values, and an ACTION_REFRESH local broadcast tells listeners to read them
 * again. ForegroundTracker keeps isForeground in step with the number of started activities.
 */
package com.galnodor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;
import com.galnodor.core.AppNotificationManager;
import com.galnodor.core.AppState;
import com.galnodor.data.RideStatus;
import com.galnodor.data.SessionManager;
import com.galnodor.data.db.AppRoomDatabase;
import com.galnodor.models.Client;
import com.galnodor.models.Ride2;
import com.galnodor.models.Wallet;
import com.galnodor.utils.Constants;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * The application: connects to the Parse server named in the resources, holds the session, and
 * knows whether any screen is in the foreground.
 */
public class MobAppsApplication extends Application implements Configuration.Provider {

    /** True while one of the app's activities is started. */
    public static boolean isForeground = false;

    /** Set to keep the ride screen from announcing the driver's arrival. */
    public static boolean suppressArrivalNotification = false;

    private SessionManager sessionManager;
    /**
     * Counts started activities. When one activity opens another, the new one starts before the
     * old one stops, so the count goes 1, 2, 1 and isForeground stays true across the switch; it
     * reaches 0 only when the app leaves the screen.
     */
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration has to come before Parse.initialize. It makes queries on these classes
        // return Client, Ride2 and Wallet objects, which the instanceof check in setCurrentClient
        // depends on.
        ParseObject.registerSubclass(Client.class);
        ParseObject.registerSubclass(Ride2.class);
        ParseObject.registerSubclass(Wallet.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        sessionManager = new SessionManager(this);
        // AppState reads the current ride id through this session; until this line its session is
        // null and its ride is null.
        AppState.INSTANCE.setSession(sessionManager);
        AppRoomDatabase.getDatabase(this);
        AppNotificationManager.INSTANCE.createNotificationChannels(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /** WorkManager (ride reminders) starts on first use with the default configuration. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public SessionManager getDataStore() {
        return sessionManager;
    }

    public SessionManager getSession() {
        return sessionManager;
    }

    /** The client the splash loaded becomes the app's current client. */
    public void setCurrentClient(ParseObject client) {
        // A null, or an object of another class, clears the current client instead of failing with
        // a cast error.
        AppState.INSTANCE.setCurrentClient(client instanceof Client ? (Client) client : null);
    }

    public Client getCurrentClient() {
        return AppState.INSTANCE.getClient();
    }

    /** Forgets the signed-out client, including its copy pinned on the device. */
    public void clearCurrentClient() {
        AppState.INSTANCE.setCurrentClient(null);
        // The unpin runs in the background and, with no pin name, empties the default pin, so
        // every object pinned there goes, not only the client.
        ParseObject.unpinAllInBackground();
    }

    /**
     * Reads the client's last ride from the server and stores whether it is still waiting for a
     * driver or in progress, then sends ACTION_REFRESH. When the server cannot be reached the stored
     * state is kept; the broadcast is sent either way.
     */
    public void fetchLastRace() {
        String rideId = sessionManager.getLastRideId();
        String clientId = sessionManager.getClientId();
        if ((rideId == null || rideId.isEmpty()) && clientId == null) {
            sendRefresh();
            return;
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Constants.RIDE_CLASS);
        // A stored ride id wins and matches one row. Only the client branch can match several
        // rides, and there sorting by createdAt, newest first, makes getFirst return the latest.
        if (rideId != null && !rideId.isEmpty()) {
            query.whereEqualTo("objectId", rideId);
        } else {
            query.whereEqualTo(Constants.CLIENT, ParseObject.createWithoutData(Constants.CLIENT_CLASS, clientId));
        }
        query.orderByDescending("createdAt");
        query.getFirstInBackground((ride, e) -> {
            // OBJECT_NOT_FOUND means no ride matched and ride is null: the stored state becomes
            // NONE and the stored ride id is kept. Any other error, such as no network, skips the
            // store, so the previous flags stay.
            if (e == null || e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                if (ride != null) sessionManager.setCurrentRideId(ride.getObjectId());
                storeRideState(sessionManager, ride);
            }
            sendRefresh();
        });
    }

    /** Stores whether the client's last ride (null: none) is waiting for a driver or in progress. */
    public static void storeRideState(SessionManager session, ParseObject ride) {
        // The status pointer is not fetched; its objectId is all that is compared.
        ParseObject status = ride == null ? null : ride.getParseObject(Constants.RIDE_STATUS);
        String statusId = status == null ? RideStatus.NONE : status.getObjectId();
        session.setRideStatus(statusId);
        // For example, a PENDING status gives searching true and active false, ACCEPTED gives
        // false and true, and FINISHED or no ride gives false and false.
        session.setSearchingDriver(RideStatus.PENDING.equals(statusId));
        session.setRideActive(RideStatus.isInProgress(statusId));
    }

    private void sendRefresh() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.ACTION_REFRESH));
    }

    /** Starts the Facebook SDK with the app id and client token the server supplies. */
    public void initFacebook(String apiKey, String clientToken) {
        // The id and token are set before sdkInitialize so the SDK starts with them.
        FacebookSdk.setApplicationId(apiKey);
        FacebookSdk.setClientToken(clientToken);
        FacebookSdk.sdkInitialize(this);
    }

    private class ForegroundTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            isForeground = true;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            isForeground = startedActivities > 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
