/*
 * Builds a country list from the session's configured countries and narrows it as the search text
 * changes. On a tap it hands the chosen country to the sign-in fragment and closes. The sheet
 * keeps no link to that fragment; it searches the host activity's fragments, and their children,
 * each time a country is picked. That way sign-in is found both at the top and inside a navigation
 * host. If none is found, the choice is dropped, though the sheet still closes.
 */
package com.galnodor.ui.account.singin.countries

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.models.Country
import com.galnodor.ui.account.singin.SignInFragment
import com.galnodor.ui.adapter.CountryAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Lists the countries the server serves, filtered by the search field; the chosen one goes to the
 * sign-in screen.
 */
class CountriesBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_countries, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the application is MobAppsApplication; the cast throws otherwise.
        val session = (requireActivity().application as MobAppsApplication).sessionManager
        val adapter = CountryAdapter(session.config.countries.map { Country.fromConfig(it) }) { country ->
            signInFragment()?.setCountry(country)
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.countryList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        view.findViewById<EditText>(R.id.countrySearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Refilters on every change of the text, including deletions.
                adapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /** The sign-in screen, inside the navigation host of the activity that shows this sheet. */
    private fun signInFragment(): SignInFragment? = requireActivity().supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments + it }
        .filterIsInstance<SignInFragment>()
        .firstOrNull()
}
