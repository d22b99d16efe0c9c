/*
 * Run by hand as a test. It builds a RemoteMessage from the push JSON, passes it to
 * NotificationService.onMessageReceived, lets the main looper run for about three seconds, then
 * prints the title and text of each posted notification.
 */
package com.galnodor

import android.app.NotificationManager
import android.os.Looper
import com.galnodor.services.NotificationService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Hands one push to the app's NotificationService (the Firebase stand-in delivers none) and prints
 * the notifications it posts: mvn -B test -Dtest=SendPush -Dpush='{"title":"Oi","body":"20% off"}'.
 * The push's data is the JSON object's string values; without -Dpush this does nothing.
 */
@RunWith(RobolectricTestRunner::class)
class SendPush {

    @Test
    fun send() {
        val push = System.getProperty("push")
        // Without the property, assumeTrue marks the test skipped, not failed.
        assumeTrue(push != null)
        val json = JSONObject(push!!)
        // Every value is turned into a string, so numbers and nested objects arrive as text.
        val data = json.keys().asSequence().associateWith { json.get(it).toString() }
        Robolectric.setupService(NotificationService::class.java).onMessageReceived(RemoteMessage(data))
        // 30 rounds of idling plus a 100 ms sleep each give background work about 3 s to post.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        for (notification in shadowOf(manager).allNotifications) {
            // "android.title" and "android.text" are the keys of Notification.EXTRA_TITLE and
            // EXTRA_TEXT.
            println("notification: ${notification.extras.getCharSequence("android.title")} | " +
                "${notification.extras.getCharSequence("android.text")}")
        }
        TestBackend.resetParse()
    }
}
