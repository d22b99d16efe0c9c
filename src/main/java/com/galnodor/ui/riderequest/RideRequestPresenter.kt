/*
 * Presenter for a passenger's open ride request: it gathers driver proposals for the ride being
 * searched, lets the passenger accept or refuse them over the realtime channel, switches
 * autoRaise, and cancels the request on the Parse backend. Incoming proposals enter through
 * onNewInDriveProposal, which filters them against the session and keeps the shared proposals list
 * and acceptedProposal. The accept and refuse methods read and change that same state from
 * coroutines started with launch. Each outgoing proposal message passes through sendInDriveUpdate,
 * and view calls made after background work are posted through ViewUtils.runOnMain.
 */
package com.galnodor.ui.riderequest

import android.util.Log
import com.galnodor.core.Analytics
import com.galnodor.core.AppState
import com.galnodor.core.GeoCoder
import com.galnodor.data.RideStatus
import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.models.PaymentMethods
import com.galnodor.models.DriveProposal
import com.galnodor.models.ProposalAction
import com.galnodor.models.Ride2
import com.galnodor.models.UserRole
import com.galnodor.services.realtime.RealtimeManager
import com.galnodor.utils.Constants
import com.galnodor.utils.DataSyncer
import com.galnodor.utils.ViewUtils
import com.parse.ParseACL
import com.parse.ParseException
import com.parse.ParseUser
import com.galnodor.ui.base.BasePresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RideRequestPresenter(
    val view: RideRequestView,
    private val session: SessionManager
) : BasePresenter() {

    /**
     * Proposals currently offered to the passenger; presence and duplicates are found with
     * indexOf, so they depend on DriveProposal equality.
     */
    private val proposals = mutableListOf<DriveProposal>()
    /**
     * Set when a driver accept arrives or when the passenger accepts; while it is non-null,
     * acceptInDriveProposal refuses to accept anything else.
     */
    private var acceptedProposal: DriveProposal? = null

    companion object {
        const val TAG = "RideRequestPresenter"
        /**
         * Parse error codes that the ParseException handler in cancelRequest turns into ride
         * outcomes instead of a plain request error.
         */
        const val ERROR_CANCELLED_BY_DRIVER = 267
        const val ERROR_OBJECT_OUTDATED = 270
        const val ERROR_RACE_CLOSED = 271
    }

    /**
     * Runs on the caller's thread with no launch, and touches the view directly; proposals are
     * ignored unless the session's ride status is SEARCHING.
     */
    fun onNewInDriveProposal(proposal: DriveProposal) {
        Log.d(TAG, "newInDriveProposal: $proposal")

        if (session.rideStatus() != RideStatus.SEARCHING) {
            Log.d(TAG, "newInDriveProposal: race status is invalid to new proposals!")
            return
        }

        // Only messages for this user's current ride that do not carry the passenger role get
        // through.
        if (session.currentRideId() != proposal.rideId ||
            proposal.userId != session.currentUserId() ||
            proposal.role == UserRole.PASSENGER) {
            Log.d(TAG, "newInDriveProposal: Invalid data on proposal!")
            return
        }

        // A driver accept keeps the proposal in the list and only records it as accepted.
        if (proposal.action == ProposalAction.ACTION_DRIVER_ACCEPT) {

            acceptedProposal = proposal

            view.showInDriveLoadingDialog()

        } else if (proposal.action == ProposalAction.ACTION_DRIVER_REFUSE) {

            // A refusal of the accepted proposal clears acceptedProposal and ends the loading
            // dialog, so the passenger can accept again; a refusal of any other known proposal
            // removes it from the list and the view.
            if (acceptedProposal?.proposalId == proposal.proposalId) {
                acceptedProposal = null
                view.showInDriveLoadingFinished()
            } else {
                // remove the proposal from list
                val proposalIndex = proposals.indexOf(proposal)
                if (proposalIndex == -1) {
                    Log.d(TAG, "newInDriveProposal: proposal not exist!")
                    return
                }
                proposals.remove(proposal)

                view.removeInDriveProposal(proposal)
            }

        } else if (proposal.action == ProposalAction.ACTION_NEW_PROPOSAL) {

            // add new proposal
            if (proposals.indexOf(proposal) == -1) {
                // An equal proposal arriving twice is shown only once.
                proposals.add(proposal)

                view.showProposal(proposal)
            } else {
                Log.d(TAG, "newInDriveProposal: proposal already exist!")
                return
            }
        }
    }

    /**
     * Builds a JSON message of type IN_DRIVE with the proposal payload, routed by the ride id plus
     * "rotacar" (ride "abc" gives "abcrotacar"), connects as objectId plus "-rotacar", and returns
     * what send returns; any exception becomes Result.failure.
     */
    private suspend fun sendInDriveUpdate(proposal: DriveProposal): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            Log.d(TAG, "sendInDriveUpdate:")

            val data = JSONObject()

            data.put("type", "IN_DRIVE")
            data.put("data", proposal.payload)
            data.put("ROUTING_KEY", session.currentRideId() + "rotacar")

            Log.d(TAG, "sendInDriveUpdate: realTimeSend: payload info: $data")

            // A missing user throws, which the catch below turns into a failure result.
            val user = AppState.instance().currentUser() ?: throw Exception("user invalid!")

            val connection = RealtimeManager.connection()

            // Without a realtime config the server URL is passed on as null.
            val serverUrl = session.realtimeConfig()?.realtimeServerUrl()
            val hashMapOf = hashMapOf<String, Any?>(
                "SERVER_URL_KEY" to serverUrl,
                "CONNECTION_NAME" to "${user.objectId}-rotacar"
            )

            // the connected instance returned here is the one used for sending
            val connected = connection.connect(hashMapOf)

            connected.send(data)
        } catch (e: Exception) {
            Log.d(TAG, "sendInDriveUpdate: realTimeSend Fail message:${e.message}")
            e.printStackTrace()

            Result.failure(e)
        }
    }

    /**
     * Starts its own coroutine, so the caller continues before any refusal is sent; the view is
     * cleared first, even when there is nothing to refuse.
     */
    private fun refuseAllInDriveProposals() {
        launch {
            Log.d(TAG, "refuseAllInDriveProposals:")

            ViewUtils.runOnMain {
                view.clearInDriveProposals()
            }

            if (proposals.isEmpty()) {
                return@launch
            }

            // A copy is walked, since proposals may arrive while the refusals are sent.
            for (proposal in proposals.toList()) {
                // Send results are not checked; each proposal gets one refusal attempt.
                sendInDriveUpdate(
                    proposal.copy(
                        action = ProposalAction.ACTION_PASSENGER_REFUSE,
                        role = UserRole.PASSENGER
                    )
                )
            }

            // Emptied only after the last refusal has been sent.
            proposals.clear()
        }
    }

    /**
     * The proposal leaves the list before the refusal is sent, and stays out even if the send
     * fails.
     */
    fun refuseInDriveProposal(proposal: DriveProposal) {
        launch {
            Log.d(TAG, "acceptInDriveProposal: $proposal")

            val proposalIndex = proposals.indexOf(proposal)
            if (proposalIndex == -1) {
                Log.d(TAG, "newInDriveProposal: proposal not exist!")
                return@launch
            }

            proposals.remove(proposal)

            Analytics.logEvent("in_drive_client_refuse_proposal")

            sendInDriveUpdate(
                proposal.copy(
                    action = ProposalAction.ACTION_PASSENGER_REFUSE,
                    role = UserRole.PASSENGER
                )
            )
        }
    }

    /**
     * Accepts one proposal: marks it accepted, sends the accept, then refuses every other proposal
     * in the list.
     */
    fun acceptInDriveProposal(proposal: DriveProposal) {
        launch {
            Log.d(TAG, "acceptInDriveProposal: $proposal")

            // Blocks a second accept, whether the first came from this passenger or from a driver
            // accept message.
            if (acceptedProposal != null) {
                Log.d(TAG, "acceptInDriveProposal: have accepted other proposal!")
                return@launch
            }

            // Only proposals still in the list can be accepted, so one already removed by a
            // refusal is ignored.
            val proposalIndex = proposals.indexOf(proposal)
            if (proposalIndex == -1) {
                Log.d(TAG, "acceptInDriveProposal: proposal not exist!")
                return@launch
            }

            val newProposal = proposal.copy(
                action = ProposalAction.ACTION_PASSENGER_ACCEPT,
                role =  UserRole.PASSENGER
            )

            // acceptedProposal is set before the accept message is sent, so a second tap finds
            // it, and cleared when the send fails, leaving the passenger free to accept this or
            // another proposal.
            this@RideRequestPresenter.acceptedProposal = newProposal
            val result = sendInDriveUpdate(newProposal)
            if (result.isFailure) {
                this@RideRequestPresenter.acceptedProposal = null
                return@launch
            }

            Analytics.logEvent("in_drive_client_accept_proposal")

            ViewUtils.runOnMain {
                view.showInDriveLoadingDialog()
            }

            // Sending refuse to all other proposals
            proposals
                .filter { it.proposalId != proposal.proposalId }
                .forEach{
                    // Refusal results are ignored, and the list itself is not changed, so the
                    // accepted proposal and the refused ones all stay in proposals.
                    sendInDriveUpdate(
                        it.copy(
                            action = ProposalAction.ACTION_PASSENGER_REFUSE,
                            role =  UserRole.PASSENGER
                        )
                    )
                }
        }
    }

    /**
     * Shows the cancelled notice only when the session allows notifying.
     */
    fun notifyPassengerIfAllowed() {
        if (session.isNotifyAllowed()) {
            view.showRequestCancelled()
        }
    }

    /**
     * Without a passed ride, one is built from the session's ride id when that id is non-blank;
     * with no ride at all the save is skipped through the safe calls, yet confirmServiceSwitch is
     * still shown.
     */
    fun updateRideRequest(ride: Ride2?, autoRaise: Boolean) {
        val ride = ride ?: session.currentRideId().takeIf { !it.isNullOrBlank() }?.let { Ride2.create(it) }
        // On a failed save, autoRaise rolls back to its earlier value; with no ride at all, the
        // fallback is true.
        val rollbackTo = ride?.autoRaise ?: true

        launch {
            try {
                ride?.autoRaise = autoRaise
                ride?.save()
                ViewUtils.runOnMain {
                    view.confirmServiceSwitch(autoRaise)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ride?.autoRaise = rollbackTo

                ViewUtils.runOnMain {
                    view.restoreServiceSwitch(rollbackTo)
                }
            }
        }
    }

    /**
     * Cancels the current request on the server, then reads the saved ride back to decide between
     * closing locally, opening the accepted ride, or showing an error.
     */
    fun cancelRequest(ride: Ride2?, canceledByDriver: Boolean, onCanceled: () -> Unit) {
        Log.d(TAG, "cancelRequest:")

        val ride = ride ?: session.currentRideId().takeIf { !it.isNullOrBlank() }?.let { Ride2.create(it) }

        launch {
            try {
                // Stops when there is no ride or its objectId differs from the session's ride id,
                // compared ignoring case.
                if (ride == null || !ride.objectId.equals(session.currentRideId(), true)) {
                    return@launch
                }

                // refuse all in drive proposals
                refuseAllInDriveProposals()

                // The request is hidden and onCanceled runs before the server save, so the UI
                // closes even when the save later fails.
                ViewUtils.runOnMain {
                    view.hideRequest()
                    onCanceled()
                }

                // The saved status is only a request; the fetch afterwards reads the status the
                // server actually kept.
                ride.put(Constants.RIDE_STATUS, RideStatus.canceledPointer())
                ride.save()

                val updatedRide = ride.fetch() as Ride2
                val status = updatedRide.status?.objectId

                // A ride with a driver is only closed locally when its status ended up as CANCELED
                if (updatedRide.driver != null && !status.equals(RideStatus.CANCELED_BY_DRIVER) && !status.equals(RideStatus.CANCELED)) {
                    // Example: a ride that gained a driver and still has an active status opens as
                    // an accepted ride instead of being cancelled.
                    ViewUtils.runOnMain {
                        view.openAcceptedRide()
                    }
                    return@launch
                } else if (updatedRide.driver != null && !status.equals(RideStatus.CANCELED)) {
                    ViewUtils.runOnMain {
                        view.showRequestError()
                    }
                    return@launch
                }

                // Reached only when the fetched ride has no driver or its status is CANCELED.
                session.setRideActive(false)
                session.setRideStatus(RideStatus.CANCELED_BY_PASSENGER)

                // For a passenger cancellation the ACL is narrowed to the current user and saved
                // in the background, and the cancellation reason dialog follows only when the
                // realtime config enables it.
                if (!canceledByDriver) {
                    updatedRide.acl = ParseACL(ParseUser.getCurrentUser())
                    updatedRide.saveInBackground()
                    Analytics.logEvent("race_request_canceled")

                    val isEnabledDialog =
                        session.realtimeConfig()!!.isCancellationReasonEnabled()

                    Log.d(TAG, "DialogCancellationReason Enable=$isEnabledDialog")

                    ViewUtils.runOnMain {
                        view.showRideCanceled()

                        if (isEnabledDialog) {
                            view.showDialogCancellationReason()
                        }
                    }

                    return@launch
                }

                // When the driver cancelled, the session is closed as above, but only the cancel
                // control is disabled.
                ViewUtils.runOnMain {
                    view.setCancelEnabled(false)
                }
            } catch (e: ParseException) {
                Log.d(TAG, "cancelRequest code:${e.code} error:${e.message}")
                e.printStackTrace()
                
                // Only these three Parse codes change state; any other Parse error is logged and
                // shown as a request error.
                if (e.code != ERROR_CANCELLED_BY_DRIVER && e.code != ERROR_OBJECT_OUTDATED && e.code != ERROR_RACE_CLOSED) {
                    ViewUtils.runOnMain {
                        view.showRequestError()
                    }
                    return@launch
                }
                
                // The local copy is reverted and refetched, with any failure there ignored, and
                // the ride opens as accepted either way.
                if (e.code == ERROR_OBJECT_OUTDATED) {
                    try {
                        ride?.revert()
                        ride?.fetch<Ride2>()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    ViewUtils.runOnMain {
                        view.openAcceptedRide()
                    }

                    return@launch
                }

                // code e.code corresponde ao status ERROR_CANCELLED_BY_DRIVER ou ERROR_RACE_CLOSED
                val rideStatus = if (e.code == ERROR_CANCELLED_BY_DRIVER) {
                    Analytics.logEvent("race_canceled_driver")
                    RideStatus.CANCELED_BY_DRIVER
                } else {
                    Analytics.logEvent("race_canceled_passanger")
                    RideStatus.CANCELED_BY_PASSENGER
                }

                session.setRideStatus(rideStatus)

                ViewUtils.runOnMain {
                    view.showRideCanceled()
                }
            } catch (e: Exception) {
                // Other failures, including ones from the view calls, are only printed.
                e.printStackTrace()
            }
        }
    }

    /**
     * The resolved id is handed to the callback on the main thread.
     */
    fun resolvePaymentMethod(methodId: String, callback: (String) -> Unit) {
        launch {
            val resolvedMethodId = PaymentMethods.resolvePaymentMethod(methodId)

            ViewUtils.runOnMain {
                callback(resolvedMethodId)
            }
        }
    }

    /**
     * Disconnect failures are printed and otherwise ignored.
     */
    fun closeRealTimeService() {
        Log.d(TAG, "closeRealTimeService:")

        launch {
            try {
                val connection = RealtimeManager.connection()

                connection.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun requestAddressByLocation(latitude: Double?, longitude: Double?, token: String) {
        Log.d(TAG, "requestAddressByLocation:")
        launch {
            // A missing coordinate ends the lookup with no call to the view.
            if (latitude == null || longitude == null) {
                return@launch
            }

            val address = GeoCoder.lookup(latitude, longitude, token)

            ViewUtils.runOnMain {
                view.showAddress(address)
            }
        }
    }

    /**
     * Save failures are only printed, and the caller gets no result.
     */
    fun saveFavoriteAddress(database: AppRoomDatabase, item: FavoriteAddress) {
        launch {
            try {
                DataSyncer.saveFavoriteAddress(database, item)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
