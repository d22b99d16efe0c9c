package com.galnodor.models

/**
 * The open chat: the ride it belongs to and the driver on the other side.
 */
class ChatSession(val rideId: String, val driver: Driver)
