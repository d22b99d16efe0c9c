// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the push service of Google Play
// services): a plain Service whose push callbacks the app overrides; a push is handed in by calling
// onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike the Firebase service, which returns its own binder.
        return null;
    }
}
