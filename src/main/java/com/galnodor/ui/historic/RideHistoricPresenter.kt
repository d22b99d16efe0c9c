/*
 * Loads a signed-in user's ride history page by page in a coroutine and publishes it through two
 * LiveData fields. The newest ride of the first page goes to lastRide and the rest go to rides,
 * while later pages are appended to rides. An empty history, the end of the list and failures are
 * reported to the view on the main thread.
 */
package com.galnodor.ui.historic

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.galnodor.core.AppState
import com.galnodor.models.Ride
import com.galnodor.models.Ride2
import com.galnodor.utils.ViewUtils
import kotlinx.coroutines.launch
import com.galnodor.ui.base.BasePresenter

class RideHistoricPresenter(val view: HistoricView) : BasePresenter() {

    companion object {
        private const val TAG = "RideHistoricPresenter"
    }

    val rides = MutableLiveData<List<Ride2>>().apply { value = emptyList() }
    val lastRide = MutableLiveData<Ride2?>().apply { value = null }

    // Set once a page comes back empty; later calls are skipped
    private var isLastPage = false

    fun loadRides(skip: Int = 0) {
        Log.d(TAG, "loadRides skip:$skip")

        // Once a page has come back empty, every further call does nothing, whatever skip is
        // passed.
        if (isLastPage) return

        launch {
            try {
                AppState.awaitInstance().currentUser()?.let { userId ->
                    val newRides = Ride.fetchHistory(skip, userId)

                    // Nothing loaded yet and nothing returned means the user has no history, and
                    // isLastPage stays false here.
                    if ((rides.value.isNullOrEmpty() && newRides.isEmpty())) {
                        ViewUtils.runOnMainThread {
                            view.showHistoryEmpty()
                        }
                        return@launch
                    }

                    isLastPage = newRides.isEmpty()
                    if (isLastPage) {
                        ViewUtils.runOnMainThread {
                            view.showHistoryEnd()
                        }
                    }
                    // Example: a first page of 10 rides sets lastRide to the first ride and rides
                    // to the other 9, and a next page of 10 makes rides 19 long.
                    if (rides.value.isNullOrEmpty().not()) {
                        rides.postValue(rides.value.orEmpty() + newRides)
                    } else {
                        // The newest ride is shown apart from the rest of the list
                        rides.postValue(newRides.drop(1))
                        lastRide.postValue(newRides.firstOrNull())
                    }
                } ?: run {
                    // A missing current user is reported as a connection error.
                    ViewUtils.runOnMainThread {
                        view.showConnectionError()
                    }
                }

            } catch (e: Exception) {
                // Any failure while fetching also shows the connection error.
                e.printStackTrace()
                ViewUtils.runOnMainThread {
                    view.showConnectionError()
                }
            }
        }
    }
}
