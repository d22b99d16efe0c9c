// Stand-in for Firebase Instance ID: one push token per process, made on first use and kept, handed
// out through a Task-like result that calls its success listeners at once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Result getInstanceId() {
        return new Result(token);
    }

    /** The instance id's token, the one thing the app reads. */
    public static class Result {

        private final String token;

        Result(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }

        /**
         * Calls the listener at once on the caller's thread, before returning, unlike a Firebase
         * Task, which calls success listeners later on the main thread.
         */
        public Result addOnSuccessListener(OnSuccessListener listener) {
            listener.onSuccess(this);
            return this;
        }
    }

    public interface OnSuccessListener {
        void onSuccess(Result result);
    }
}
