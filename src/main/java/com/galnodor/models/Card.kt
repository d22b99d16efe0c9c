package com.galnodor.models

/**
 * A saved payment card as the payment provider keeps it: only its id, the masked number (last
 * digits) and the brand in [type]. Stored on the client's "cards" array through Gson.
 */
data class Card(
    var id: String? = null,
    var number: String? = null,
    var type: String? = null
)
