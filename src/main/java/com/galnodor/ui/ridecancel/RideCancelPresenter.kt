/*
 * Skips the server and closes when the ride id or the reason is missing. Otherwise a failed call,
 * or a reply lacking a title or a message, also just closes the screen.
 */
package com.galnodor.ui.ridecancel

import com.parse.ParseCloud

/**
 * Sends why the passenger cancelled the ride (saveCancelReason); the server answers with the
 * closing message the screen shows.
 */
class RideCancelPresenter(private val view: RideCancelView) {

    fun sendReason(rideId: String?, reason: String?) {
        if (rideId == null || reason == null) return view.dismissCancel()
        ParseCloud.callFunctionInBackground<Map<String, Any?>>(
            "saveCancelReason", hashMapOf("rideId" to rideId, "reason" to reason)
        ) { result, e ->
            val title = result?.get("title") as? String
            val message = result?.get("message") as? String
            if (e != null || title == null || message == null) view.dismissCancel() else view.showCancelMessage(title, message)
        }
    }
}
