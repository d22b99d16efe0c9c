/*
 * Runs the splash-screen startup and sends the view to one of three outcomes: a logged-in client,
 * a guest, or a logout dialog. checkSession picks the path from whether a Parse user exists and
 * what the base session check returns. Each path runs in a coroutine and loads the app config. It
 * then caches the splash background and switches to the main thread to restore Facebook
 * credentials before calling the view. Any failure ends in view.showError(). Client id, city id,
 * flags and file names are shared through SessionManager, which later steps read back.
 */
package com.galnodor.ui.splash

import com.galnodor.ui.base.BasePresenter
import com.galnodor.ui.base.BasePresenter.SessionStatus
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.galnodor.core.AppState
import com.galnodor.core.config.AppConfig
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.SessionManager
import com.galnodor.models.Client
import com.galnodor.utils.Constants
import com.galnodor.utils.DataSyncer
import com.galnodor.utils.ParseFileCacher
import com.galnodor.utils.ViewUtils
import com.parse.ParseException
import com.parse.ParseUser
import kotlinx.coroutines.launch

class SplashPresenter(
        private val view: SplashView,
        private val hashKey: String,
        private val configApp: AppConfig,
        private val sessionManager: SessionManager,
        private val database: AppRoomDatabase,
        private val cache: ParseFileCacher
) : BasePresenter() {

    /**
     * Passes the stored Facebook key and token to the view only when both are non-blank. Every
     * success path calls this on the main thread just before notifying the view.
     */
    private fun restoreCredentials() {
        val credentials = sessionManager.getAppSettings()
        if (credentials.facebookApiKey.isNotBlank() && credentials.facebookClientToken.isNotBlank()) {
            view.setApiCredentials(credentials.facebookApiKey, credentials.facebookClientToken)
        }
    }

    /**
     * Refreshes the client first so that every later getCurrentClient() call sees the fresh
     * object. If there is no client, storing and syncing are skipped, but the logged-in topics are
     * still subscribed with a null gender.
     */
    private fun startLoginFlow() {
        launch {

            try {
                AppState.refreshClient()

                AppState.getCurrentClient()?.let { client ->
                    client.objectId?.let { sessionManager.setClientId(it) }
                    storeUserSettings(client)
                    DataSyncer.syncClientData(client.objectId, database, sessionManager)
                }

                subscribeNotificationTopics(AppState.getCurrentClient()?.gender)

                // This listener runs when the token task finishes, so the device update and the
                // copying of lastRideId can happen after view.onReady has already been called.
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceResult ->
                    instanceResult.token.let { token ->
                        AppState.setPushToken(token)

                        // Device info is sent again once per app version
                        if (sessionManager.getAppVersion() != "3.24.4") {
                            // The stored version changes only inside the callback passed to
                            // updateDeviceInfoInstallation. Until that callback runs, the
                            // comparison stays unequal and the update is attempted on every
                            // launch.
                            AppState.getCurrentClient()?.updateDeviceInfoInstallation {
                                sessionManager.setAppVersion("3.24.4")
                            }
                        }
                    }

                    AppState.getCurrentClient()?.getString("lastRideId")?.let {
                        // The server value is copied only when it is non-empty and nothing is
                        // stored locally, so an existing local ride id is never overwritten.
                        if (it.isNotEmpty() && sessionManager.getLastRideId().isNullOrEmpty()) {
                            sessionManager.setLastRideId(it)
                        }
                    }
                }

                AppState.getCurrentClient()?.city?.objectId.let {

                    // A failed load becomes a plain Exception, which lands in the generic catch,
                    // so onReady is skipped and showError runs instead.
                    configApp.load(hashKey, it).onFailure { error -> throw Exception("config load fail") }

                    // resolveFileName starts its own coroutine, so onReady may run before the
                    // background file has finished caching.
                    resolveFileName()

                    ViewUtils.runOnMainThread {
                        restoreCredentials()
                        view.onReady(AppState.getCurrentClient())
                    }
                }
            } catch (ex: ParseException) {
                ex.printStackTrace()
                // Logging out clears the current Parse user, so a later retry() takes the guest
                // path through loadConfig instead of repeating this flow.
                if (ex.code == ParseException.OBJECT_NOT_FOUND) {
                    ParseUser.logOut()
                }
                ViewUtils.runOnMainThread {
                    view.showError()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ViewUtils.runOnMainThread {
                    view.showError()
                }
            }
        }
    }

    /**
     * Stores a splash file name in the session: either the placeholder or the name returned by the
     * cache.
     */
    private fun resolveFileName() {

        // With no background file, a placeholder name is stored at once and no caching runs.
        if(sessionManager.getAppSettings().backgroundSplash == null) {
            sessionManager.setSplashFileName(ParseFileCacher.INVALID_FILE_NAME)
            return
        }
        launch {
            // Settings are read again inside the coroutine; the non-null assertion depends on the
            // check just above.
            val background = sessionManager.getAppSettings().backgroundSplash!!

            sessionManager.setSplashFileName(cache.cacheParseFile(background))
        }
    }

    /**
     * Guest path: loads the config without a city and moves the device back to logged-out topics
     * before calling onReady(null).
     */
    private fun loadConfig() {
        launch {
            try {

                configApp.load(hashKey).onFailure { throw Exception("config load fail") }

                resetNotificationTopics()

                resolveFileName()

                ViewUtils.runOnMainThread {
                    restoreCredentials()
                    view.onReady(null)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()

                ViewUtils.runOnMainThread {
                    view.showError()
                }
            }
        }
    }

    /**
     * Moves the device from the logged-out topic to the logged-in one and adds city topics. The
     * city id comes from the session, which storeUserSettings set earlier in startLoginFlow.
     */
    private fun subscribeNotificationTopics(gender: Int?) {

        val messaging = FirebaseMessaging.getInstance()

        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_LOGGED_OUT)
        messaging.subscribeToTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_LOGGED_IN)

        sessionManager.getCityId()?.let {
            messaging.subscribeToTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_LOGGED_IN + "_" + it)
            messaging.subscribeToTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_CITY + "_" + it)
        }

        // Example: gender 2 with city id "x" subscribes to prefix_gender_2 and
        // prefix_gender_2_cidade_x, and unsubscribes ids 1, 3 and 4 and their city variants. A
        // gender of 5 unsubscribes all four and subscribes none. A null gender leaves the gender
        // topics untouched.
        gender?.let { genderID ->

            genderIds.forEach { idForGender ->
                if (genderID == idForGender) {

                    val topicGender = "com.mobapps.client.rotacar" + "_gender_$idForGender"
                    messaging.subscribeToTopic("com.mobapps.client.rotacar" + "_gender_$idForGender")
                    Log.d(TAG, "subscribeNotificationTopics: subscribeToTopic:$topicGender")

                    sessionManager.getCityId()?.let {
                        val topicCity = topicGender + "_cidade_$it"
                        messaging.subscribeToTopic(topicCity)
                        Log.d(TAG, "subscribeNotificationTopics: subscribeToTopic:$topicCity")
                    }

                } else {

                    val topicGender = "com.mobapps.client.rotacar" + "_gender_$idForGender"
                    messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_$idForGender")
                    Log.d(TAG, "subscribeNotificationTopics: unsubscribeFromTopic:$topicGender")

                    sessionManager.getCityId()?.let {
                        val topicCity = topicGender + "_cidade_$it"
                        messaging.unsubscribeFromTopic(topicCity)
                        Log.d(TAG, "subscribeNotificationTopics: unsubscribeFromTopic:$topicCity")
                    }
                }
            }
        }
    }

    /**
     * Mirrors subscribeNotificationTopics for a guest. The four gender ids listed here match
     * genderIds, so a new id must be added in both places.
     */
    private fun resetNotificationTopics() {
        val messaging = FirebaseMessaging.getInstance()

        messaging.subscribeToTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_LOGGED_OUT)
        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_LOGGED_IN)

        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_1")
        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_2")
        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_3")
        messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_4")

        sessionManager.getCityId()?.let {
            Log.d(TAG, "cityId:$it")
            messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + Constants.TOPIC_SUFFIX_CITY + "_" + it)
            messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_1_cidade_$it")
            messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_2_cidade_$it")
            messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_3_cidade_$it")
            messaging.unsubscribeFromTopic("com.mobapps.client.rotacar" + "_gender_4_cidade_$it")
        }
    }

    /**
     * Copies the client's enabled flag, city and registration state into the session. Registration
     * is only ever set to true here, never back to false.
     */
    private fun storeUserSettings(client: Client) {
        sessionManager.setClientEnabled(client.getBoolean(Constants.KEY_ENABLED))

        client.getParseObject(Constants.KEY_CITY)?.run {
            sessionManager.setCityId(objectId)
        }

        if (client.getString(Constants.KEY_REGISTRATION) != null) {
            sessionManager.setRegistered(true)
        }

        sessionManager.setClientId(client.objectId)

        // Pins the client in Parse's local datastore so a local copy exists.
        client.pinInBackground()
    }

    /**
     * Logs out of Parse, reloads the config and clears the session. The splash file name is
     * resolved after the clear, so it is written into the emptied session.
     */
    private fun logout() {
        launch {
            try {

                ParseUser.logOut()


                configApp.load(hashKey).onFailure { throw Exception("config load fail") }

                sessionManager.clear()

                resolveFileName()

                ViewUtils.runOnMainThread {
                    restoreCredentials()
                    view.logOutFacebook()
                    view.showLogoutDialog()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                ViewUtils.runOnMainThread {
                    view.showError()
                }
            }
        }
    }

    /**
     * A missing Parse user goes straight to loadConfig. Otherwise the base presenter's status
     * chooses the login flow, logout, or an error for any other status.
     */
    fun checkSession() {
        if (ParseUser.getCurrentUser() != null) {

            super.validateSession { validSessionStatus ->
                when (validSessionStatus) {

                    SessionStatus.SUCCESS -> startLoginFlow()

                    SessionStatus.INVALID_SESSION_TOKEN -> logout()

                    else -> view.showError()
                }
            }
        } else {
            loadConfig()
        }
    }

    /**
     * Re-runs the same decision but, unlike start(), does not call onAppStarted.
     */
    fun retry() {
        checkSession()
    }

    /**
     * checkSession only starts work, so onAppStarted can run before config loading has finished.
     */
    fun start() {
        checkSession()
        sessionManager.onAppStarted()
    }

    companion object {
        private const val TAG = "SplashPresenter"

        /**
         * Gender values that have their own notification topics; subscribeNotificationTopics
         * subscribes at most one of them and unsubscribes the rest.
         */
        private val genderIds = listOf(1, 2, 3, 4)
    }
}
