/*
 * Several names for one state are the same string, so comparing by any of them agrees; for
 * example, SEARCHING equals PENDING. isInProgress groups the states of a ride that has a driver
 * and has not ended. The three helpers build unfetched pointers to status rows, to be set on a
 * ride.
 */
package com.galnodor.data

import com.parse.ParseObject

/**
 * The states of a ride: objectIds of the rows of the ride-status class, which a ride points to
 * under Constants.RIDE_STATUS. Where the app names one state in several ways, the names share
 * one id. NONE is the stored state when there is no ride.
 */
object RideStatus {

    const val STATUS_CLASS = "StatusCorrida"

    const val NONE = ""
    const val PENDING = "rsPending1"
    const val WAITING_DRIVER = PENDING
    const val SEARCHING = PENDING
    const val REQUESTED = PENDING
    /**
     * NOT_ACCEPTED, EXPIRED and the end states below are not in the isInProgress list, so
     * storeRideState marks such a ride neither searching nor active.
     */
    const val NOT_ACCEPTED = "rsNotAccep"
    const val EXPIRED = "rsExpired1"
    const val ACCEPTED = "rsAccepted"
    const val DRIVER_ON_WAY = "rsOnTheWay"
    const val DRIVER_ON_THE_WAY = DRIVER_ON_WAY
    const val DRIVER_ARRIVED = "rsArrived1"
    const val ARRIVED = DRIVER_ARRIVED
    const val DRIVER_ON_SITE = DRIVER_ARRIVED
    const val WAITING = "rsWaiting1"
    const val STARTED = "rsStarted1"
    const val IN_PROGRESS = STARTED
    const val FINISHED = "rsFinished"
    const val COMPLETED = FINISHED
    const val CLOSED = "rsClosed01"
    const val CHARGED = "rsCharged1"
    const val CANCELED = "rsCanceled"
    const val CANCELLED = CANCELED
    const val CANCELED_BY_PASSENGER = CANCELED
    const val CANCELED_BY_DRIVER = "rsCancDrv1"
    const val OFFERED = "rsOffered1"
    const val COUNTER_OFFERED = "rsCounterO"

    /** True from the driver's acceptance until the ride ends. */
    @JvmStatic
    fun isInProgress(status: String?): Boolean =
        status in listOf(ACCEPTED, DRIVER_ON_WAY, DRIVER_ARRIVED, WAITING, STARTED)

    /**
     * Only the objectId is set; saving a ride that points to it links the existing status row
     * without fetching it.
     */
    @JvmStatic
    fun pendingStatus(): ParseObject = ParseObject.createWithoutData(STATUS_CLASS, PENDING)

    @JvmStatic
    fun expiredStatus(): ParseObject = ParseObject.createWithoutData(STATUS_CLASS, EXPIRED)

    @JvmStatic
    fun canceledPointer(): ParseObject = ParseObject.createWithoutData(STATUS_CLASS, CANCELED)
}
