/*
 * Loads the current client on a worker thread and fetches its city pointer so the city name is
 * available. It then fills the profile's text views on the UI thread.
 */
package com.galnodor.ui.account.profile

import android.os.Bundle
import android.widget.TextView
import com.galnodor.R
import com.galnodor.models.Client
import com.galnodor.ui.base.BaseActivity
import com.parse.ParseObject
import java.text.DateFormat

/** The signed-in client's own data as the Cliente row holds it, read-only. */
class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<TextView>(R.id.profileBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        Thread {
            // Any failure, in the client lookup or the city fetch, leaves client null and shows
            // the load error instead.
            val client = try { Client.current.also { it.city?.fetchIfNeeded<ParseObject>() } } catch (e: Exception) { null }
            runOnUiThread { if (client != null) showClient(client) else showMessage(R.string.profile_load_error) }
        }.start()
    }

    private fun showClient(client: Client) {
        fun show(id: Int, value: String?) {
            // Null values show as empty text.
            findViewById<TextView>(id).text = value.orEmpty()
        }
        show(R.id.profileName, client.name)
        show(R.id.profileEmail, client.email)
        show(R.id.profilePhone, client.phone)
        show(R.id.profileCpf, client.cpf)
        // The date uses the default locale's default date style.
        show(R.id.profileBirthDate, client.birthDate?.let { DateFormat.getDateInstance().format(it) })
        show(R.id.profileRating, client.averageRating)
        show(R.id.profileRides, client.finishedRides)
        show(R.id.profileCity, client.city?.getString("nome"))
    }
}
