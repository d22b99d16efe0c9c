/*
 * Models driver price proposals exchanged over the realtime channel and converts them to and from
 * JSON text. payload builds the message, fromPayload parses one back, and fromJson is an alias of
 * fromPayload. Identity rests on proposalId alone, so messages about one offer match in sets and
 * lists whatever their action or price.
 */
package com.galnodor.models

import org.json.JSONObject

enum class UserRole { PASSENGER, DRIVER }

enum class ProposalAction {
    ACTION_NEW_PROPOSAL,
    ACTION_DRIVER_ACCEPT,
    ACTION_DRIVER_REFUSE,
    ACTION_PASSENGER_ACCEPT,
    ACTION_PASSENGER_REFUSE
}

/** The driver who makes a proposal, as shown in the proposal list. */
data class ProposalDriver(
    val name: String?,
    val profileImageUrl: String?,
    val carModel: String?,
    val carPlate: String?,
    val rating: Number?,
    val roundsCount: Int
)

/**
 * A price proposal on a ride while it waits for a driver ("IN_DRIVE" realtime messages). Two
 * messages about the same proposal are equal whatever their action, so a refusal finds the offer
 * it refers to. payload is the message's JSON form.
 */
data class DriveProposal(
    val proposalId: String,
    val rideId: String?,
    val userId: String?,
    val role: UserRole,
    val action: ProposalAction,
    val price: Double,
    val duration: Double,
    val distance: Double,
    val driver: ProposalDriver
) {
    /**
     * Rebuilt on each read. JSONObject.put with a null value leaves the key out, so a null rideId
     * or rating is simply absent, and fromPayload turns that absence back into null.
     */
    val payload: String
        get() = JSONObject()
            .put("proposalId", proposalId)
            .put("rideId", rideId)
            .put("userId", userId)
            .put("role", role.name)
            .put("action", action.name)
            .put("price", price)
            .put("duration", duration)
            .put("distance", distance)
            .put(
                "driver", JSONObject()
                    .put("name", driver.name)
                    .put("profileImageUrl", driver.profileImageUrl)
                    .put("carModel", driver.carModel)
                    .put("carPlate", driver.carPlate)
                    .put("rating", driver.rating)
                    .put("roundsCount", driver.roundsCount)
            )
            .toString()

    /**
     * copy, componentN and toString still use every field; only equality and hashing are narrowed.
     */
    override fun equals(other: Any?): Boolean = other is DriveProposal && other.proposalId == proposalId

    override fun hashCode(): Int = proposalId.hashCode()

    companion object {
        @JvmStatic
        fun fromPayload(payload: String): DriveProposal {
            val json = JSONObject(payload)
            val driver = json.optJSONObject("driver") ?: JSONObject()
            // getString throws JSONException when proposalId or action is missing. role defaults
            // to DRIVER when absent, and an unknown role or action name makes valueOf throw
            // IllegalArgumentException.
            return DriveProposal(
                proposalId = json.getString("proposalId"),
                rideId = json.text("rideId"),
                userId = json.text("userId"),
                role = UserRole.valueOf(json.optString("role", UserRole.DRIVER.name)),
                action = ProposalAction.valueOf(json.getString("action")),
                price = json.optDouble("price", 0.0),
                duration = json.optDouble("duration", 0.0),
                distance = json.optDouble("distance", 0.0),
                driver = ProposalDriver(
                    name = driver.text("name"),
                    profileImageUrl = driver.text("profileImageUrl"),
                    carModel = driver.text("carModel"),
                    carPlate = driver.text("carPlate"),
                    rating = if (driver.isNull("rating")) null else driver.optDouble("rating"),
                    roundsCount = driver.optInt("roundsCount")
                )
            )
        }

        // isNull is true both for a missing key and for JSON null. optString alone would give ""
        // for the first and the text "null" for the second, so this helper turns both into null.
        private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)

        /** Same as fromPayload, under the name the realtime service uses. */
        @JvmStatic
        fun fromJson(json: String): DriveProposal = fromPayload(json)
    }
}
