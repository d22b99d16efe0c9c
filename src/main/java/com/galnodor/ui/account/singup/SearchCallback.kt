/*
 * Holds the fragment weakly, so a pending search neither keeps it alive nor updates it once it is
 * detached.
 */
package com.galnodor.ui.account.singup

import java.lang.ref.WeakReference

/**
 * Delivers the names a city search found to the sign-up screen, unless it has gone meanwhile.
 */
class SearchCallback(fragment: SignUpFragment) {

    private val fragment = WeakReference(fragment)

    fun onCitiesFound(cities: List<String>) {
        fragment.get()?.takeIf { it.isAdded }?.showCities(cities)
    }
}
