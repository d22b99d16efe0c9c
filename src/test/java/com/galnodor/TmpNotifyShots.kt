package com.galnodor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.galnodor.core.ChatManager
import com.galnodor.models.DeviceInfo
import com.galnodor.models.Driver
import com.galnodor.ui.chat.ChatActivity
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
class TmpNotifyShots {
    private fun shoot(view: View, name: String) {
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val b = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(b))
        File("/tmp/shots").mkdirs()
        File("/tmp/shots/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test fun shots() {
        ParseUser.logIn("5511999990000", "secret123")
        val app = RuntimeEnvironment.getApplication() as MobAppsApplication
        app.sessionManager.setCurrentRideId("shot-ride")
        TestBackend.request("POST", "/functions/sendChatMessage", JSONObject().put("rideId", "shot-ride").put("fromDriver", true).put("text", "Olá, estou chegando"))
        TestBackend.request("POST", "/functions/sendChatMessage", JSONObject().put("rideId", "shot-ride").put("fromDriver", true).put("audio", android.util.Base64.encodeToString(ByteArray(2000) { (it * 7 % 256).toByte() }, 2)).put("duration", 4000))
        val driver = Driver().apply { name = "Carlos"; phone = "1199"; deviceInfo = DeviceInfo("android", "3.24.4") }
        ChatManager.setDriver(driver)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.createIntent(app, driver)).setup().get()
        shoot(chat.window.decorView, "chat")
        ChatManager.stopChat(app)
        val rows = TestBackend.find("ChatMessage", JSONObject().put("rideId", "shot-ride"))
        for (i in 0 until rows.length()) TestBackend.delete("ChatMessage", rows.getJSONObject(i).getString("objectId"))
        TestBackend.resetParse()
    }
}
