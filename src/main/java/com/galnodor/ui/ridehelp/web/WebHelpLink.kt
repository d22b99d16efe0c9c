/*
 * Carries one help page between screens as a Serializable intent extra; RideDetailsActivity builds
 * each one from an action, whose page and title resource fill the url and the title.
 */
package com.galnodor.ui.ridehelp.web

import androidx.annotation.StringRes
import com.galnodor.R
import java.io.Serializable

/** A help page about one ride: its title, its address and what the user asks help with. */
class WebHelpLink(val title: String, val url: String, val action: WebHelpAction) : Serializable {

    /** The help subjects a ride offers; [page] names the subject's page on the help site. */
    enum class WebHelpAction(@StringRes val titleRes: Int, val page: String) {
        RIDE_PROBLEM(R.string.help_ride_problem, "ride-problem"),
        LOST_ITEM(R.string.help_lost_item, "lost-item"),
    }
}
