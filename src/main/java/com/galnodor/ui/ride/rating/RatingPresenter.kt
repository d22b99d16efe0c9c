/*
 * Loads the ride and then, whatever the ride query returned, the achievements list. The
 * achievements the passenger ticks live in a set that the view fills through addAchievement and
 * removeAchievement. showBonus needs both the session's realtime config and the loaded ride, and
 * sendRating uses the id stored by loadRide, so loadRide has to run first. The saveRating reply is
 * read in order: an already rated ride ends there, otherwise the screen goes on to Pix payment or
 * to the review prompt.
 */
package com.galnodor.ui.ride.rating

import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.Achievements
import com.galnodor.utils.Constants
import com.parse.ParseCloud
import com.parse.ParseObject
import com.parse.ParseQuery

/**
 * The rating of a finished ride: loads the ride and the achievements the passenger may tick,
 * works out the cashback a top rating earns and sends the rating to the server (saveRating),
 * whose answer says where the screen goes next.
 */
class RatingPresenter(private val view: RideRatingView, private val dataManager: SessionManager) {

    private var rideId: String? = null
    private var ride: ParseObject? = null
    /**
     * Keeps the order in which achievements were ticked and holds each one once; these ids are
     * what saveRating receives.
     */
    private val selected = LinkedHashSet<Achievements>()
    private var bonusShown = false

    fun loadRide(id: String) {
        rideId = id
        ParseQuery.getQuery<ParseObject>(Constants.RIDE_CLASS).getInBackground(id) { ride, e ->
            if (e == null && ride != null) {
                this.ride = ride
                view.showRatedRide(ride)
            } else {
                view.showRatingForm()
            }
            // Runs after a failed ride query too, so the form still offers achievements.
            loadAchievements()
        }
    }

    private fun loadAchievements() {
        ParseQuery.getQuery<ParseObject>(ACHIEVEMENT_CLASS).orderByAscending("ordem").findInBackground { rows, e ->
            if (e != null || rows == null) return@findInBackground
            // Each reload clears the ticks, so no id from an earlier list is sent.
            selected.clear()
            view.showAchievements(rows.map {
                Achievements(
                    it.objectId, it.getString("nome"), it.getString("tipo") ?: "",
                    it.getDouble("notaMinima"), it.getDouble("notaMaxima")
                )
            })
        }
    }

    fun addAchievement(achievement: Achievements) {
        selected.add(achievement)
    }

    fun removeAchievement(achievement: Achievements) {
        selected.remove(achievement)
    }

    /** The cashback a top rating earns on this ride: a share of its total, shown once. */
    fun showBonus() {
        val config = dataManager.getRealtimeConfig() ?: return
        // Returns here only when the ride never loaded; Parse's getDouble reads a missing total as
        // 0, which then yields no cashback.
        val total = ride?.getDouble("total") ?: return
        // With a total of 40.0 and cashbackPercent 5, cashback is 40.0 * 5 / 100 = 2.0; a
        // cashbackMinimum of 3.0 would keep it hidden.
        val cashback = total * config.cashbackPercent / 100
        if (bonusShown || cashback <= 0 || cashback < config.cashbackMinimum) return
        bonusShown = true
        view.showCashback(cashback)
    }

    /**
     * Sends the rating. An empty comment is sent as it is. The server answers whether the ride
     * was rated before, whether the driver went on the favourite or blocked list, and the Pix key
     * when the ride is still to be paid by Pix.
     */
    fun sendRating(
        rating: Float, comment: String, vehicleRating: Float, helmetRating: Float,
        blackList: Boolean, favorite: Boolean
    ) {
        val params = hashMapOf(
            "rideId" to rideId,
            "rating" to rating.toDouble(),
            "comment" to comment,
            "vehicleRating" to vehicleRating.toDouble(),
            "helmetRating" to helmetRating.toDouble(),
            "achievements" to selected.map { it.id },
            "blackList" to blackList,
            "favorite" to favorite
        )
        ParseCloud.callFunctionInBackground<Map<String, Any?>>("saveRating", params) { result, e ->
            if (e != null || result == null) return@callFunctionInBackground view.showSendError()
            if (result["alreadyRated"] == true) return@callFunctionInBackground view.leaveWithMessage(R.string.rating_already_sent)
            // Listing the driver only adds a notice; the reply still goes on to Pix or to the
            // review prompt.
            if (result["driverListed"] == true) view.showRatingSubmitted()
            val pixKey = result["pixKey"] as? String
            if (pixKey != null) {
                // A missing total opens the Pix screen with 0.0 as the price.
                view.openPixPayment((result["total"] as? Number)?.toDouble() ?: 0.0, pixKey)
            } else {
                view.requestReview()
            }
        }
    }

    companion object {
        private const val ACHIEVEMENT_CLASS = "Achievement"
    }
}
