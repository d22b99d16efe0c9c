/*
 * Shared Robolectric helpers for the account tests: they find the fragment on screen inside a
 * navigation host, wait for an alert dialog by its text, and pick a country in the sign-in country
 * sheet. Each helper polls through waitFor, so it can be called right after the action that will
 * eventually show the result.
 */
package com.galnodor.ui.account

import android.app.AlertDialog
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.databinding.SignInBinding
import com.galnodor.ui.account.singin.countries.CountriesBottomSheet
import com.galnodor.waitFor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The fragment of this type shown in the activity's navigation host. */
inline fun <reified T : Fragment> FragmentActivity.shownFragment(): T? =
    supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
        .filterIsInstance<T>().firstOrNull { it.isResumed }

/** The alert dialog on screen with this message or title text, once it shows. */
fun dialogWith(text: String): AlertDialog? = waitFor {
    // Only the most recent alert dialog is checked; it counts if it is showing and its message or
    // title equals the text, either one being enough.
    ShadowAlertDialog.getLatestAlertDialog()?.takeIf {
        it.isShowing && shadowOf(it).let { shadow -> shadow.message?.toString() == text || shadow.title?.toString() == text }
    }
}

/** Picks the one country that [search] finds in the sign-in screen's country sheet. */
fun pickCountry(login: LoginActivity, screen: SignInBinding, search: String) {
    // Clicking the phone-code container is what opens the country sheet; the sheet is then found
    // by its fragment tag.
    screen.phoneCodeContainer.performClick()
    val sheet = waitFor { login.supportFragmentManager.findFragmentByTag("CountriesBottomSheet") as CountriesBottomSheet? }
    val list = waitFor { sheet.view?.findViewById<RecyclerView>(R.id.countryList) }
    // The search text filters the list in place, so the adapter obtained before typing is the one
    // that shrinks.
    sheet.requireView().findViewById<EditText>(R.id.countrySearch).setText(search)
    // The wait requires exactly one matching country, so a search term that matches several never
    // selects one.
    waitFor { list.adapter!!.itemCount.takeIf { it == 1 } }
    // The first row's view holder may not exist until layout runs, so it is polled for before
    // being clicked.
    waitFor { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
}
