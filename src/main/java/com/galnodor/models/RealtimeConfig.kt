/*
 * Holds the app-wide settings as one object whose constructor parameters follow the order in which
 * AppConfig.buildSettings passes them. Only parameters declared with val become properties; the
 * rest are accepted and then dropped, so no instance can give them back. Below the constructor,
 * each accessor returns one stored value under a second name, and some settings have two such
 * accessors. enabledCities and proposalMode are the only mutable state and are set after
 * construction.
 */
package com.galnodor.models

import org.json.JSONObject

/**
 * The app settings built by AppConfig.buildSettings from the server configuration. Before the
 * first load every setting holds the default the loader itself falls back to. The screens read
 * the settings under their own names, declared below the constructor. Parameters without val
 * are settings no screen reads; they only keep their place in AppConfig.buildSettings' order.
 */
class RealtimeConfig(
    placesAutocomplete: Boolean = false,
    searchApi: String? = null,
    searchType: String? = null,
    searchToken: String? = null,
    secondRideDispatch: Boolean = false,
    blockDirections: Boolean = false,
    val polylineVisible: Boolean = false,
    val realTimeActive: Boolean = true,
    val realTimeUrl: String? = null,
    val heartbeatInterval: Int = 5,
    val networkRecoveryInterval: Long = 15000,
    val showCancellationReasonDialog: Boolean = false,
    accelerateSearch: Boolean = false,
    val appVersion: Int = 269,
    updateType: String = "off",
    val enableAllCountries: Boolean = false,
    val showDriveRouteForm: Boolean = false,
    showDriversActive: Boolean = false,
    showDriversTotal: Int = 0,
    val removeDecimalsFormat: Boolean = false,
    val removeEmailOnRegister: Boolean = false,
    instagramUrl: String? = null,
    facebookUrl: String? = null,
    driverAppStore: String = "",
    val facebookApiKey: String = "",
    val facebookClientToken: String = "",
    val showDistanceTimeToClient: Boolean = false,
    lockProfileEdit: Boolean = false,
    val fastRideHidden: Boolean = true,
    val hidePassengerCancel: Boolean = false,
    hideNearbyDrivers: Boolean = false,
    val hideDriverNumber: Boolean = false,
    val requestPassengerCpf: Boolean = false,
    val photoRequired: Boolean = false,
    paymentEnabled: Boolean = false,
    val overwriteVehicleIcon: Boolean = false,
    numberMasking: Boolean = false,
    val rateCancelActive: Boolean = false,
    val rateCancelValue: Double = 0.0,
    val rateCancelTime: Int = 0,
    hidePassengerPhone: Boolean = false,
    val requestBirthDate: Boolean = false,
    val requestGender: Boolean = false,
    val referrerEnabled: Boolean = false,
    val smsActive: Boolean = false,
    val motherNameRequired: Boolean = false,
    val cashbackActive: Boolean = false,
    val cashbackMinimum: Double = 0.0,
    val cashbackPercent: Double = 0.0,
    cashbackDescription: String = "",
    val blackListDriver: Boolean = false,
    val favoriteListDriver: Boolean = false,
    hideAppRegistration: Boolean = false,
    val preApproveRegistration: Boolean = false,
    notificationAfterSignUp: String = "",
    val privacyLink: JSONObject = JSONObject(),
    val useTermLink: JSONObject = JSONObject(),
    val countries: ArrayList<CountryConfig> = arrayListOf(CountryConfig()),
    stripePlayer: Boolean = false,
    val contactPhone: String = "",
    contactEmail: String = "",
    val isWhatsapp: Boolean = false,
    val showSpotlight: Boolean = true,
    showQrCodeOfflineRide: Boolean = false,
    val pinConfirmationCode: Boolean = false,
    showDriverButton: Boolean = false,
    referrerUser: Referral? = null,
    referredUser: Referral? = null,
    boardingFee: BoardingFee = BoardingFee(),
    hiddenRequestRideForFriend: Boolean = false,
    val onlySchedule: Boolean = false,
    val showSchedule: Boolean = false,
    retrospectiveClient: Boolean = false,
    val shareTripHidden: Boolean = false,
    val timeToAcceptProposal: Long = 10000,
    val backgroundSplash: Location? = null,
    duplicateRideOnCancel: Boolean = false
) {

    /** Boarding fee rules, read with Gson from the driver app settings or a city override. */
    class BoardingFee

    /** Names of the cities the service runs in, filled by the loader. */
    var enabledCities: String = ""

    /** Whether the current request takes driver price proposals; set by the request screen. */
    var proposalMode: Boolean = false

    // Realtime connection
    val isEnabled: Boolean get() = realTimeActive
    // serverUrl and realtimeServerUrl both return realTimeUrl, which stays null until the server
    // supplies one.
    val serverUrl: String? get() = realTimeUrl
    // Reads the same flag as isEnabled. Because realTimeActive defaults to true, both report the
    // connection as on before the first load.
    val isConnectionAllowed: Boolean get() = realTimeActive
    fun realtimeServerUrl(): String? = realTimeUrl
    // Reads showCancellationReasonDialog, which is false by default.
    fun isCancellationReasonEnabled(): Boolean = showCancellationReasonDialog

    // Legal links and request options
    val privacy: JSONObject get() = privacyLink
    // privacy and terms hand out the stored JSONObject itself, so changes made through them change
    // the settings.
    val terms: JSONObject get() = useTermLink
    // The confirmation requirement comes from pinConfirmationCode.
    val isConfirmationRequired: Boolean get() = pinConfirmationCode
    // Reads polylineVisible rather than a separate flag, so the two always agree.
    val isServiceEnabled: Boolean get() = polylineVisible
    // Integer prices follow removeDecimalsFormat, which is off by default.
    val useIntegerPrices: Boolean get() = removeDecimalsFormat
    fun isEmailHidden(): Boolean = removeEmailOnRegister
    fun isEstimateInfoEnabled(): Boolean = showDistanceTimeToClient
    // Reads the same showDriveRouteForm flag as isRouteDialogEnabled, so both switch together.
    fun isFavoriteTrackingEnabled(): Boolean = showDriveRouteForm
    fun isSchedulingEnabled(): Boolean = showSchedule
    fun isOnlyScheduling(): Boolean = onlySchedule
    // Reads fastRideHidden, which defaults to true, so this returns true before the first load.
    fun isProposalButtonHidden(): Boolean = fastRideHidden

    // Ride and rating screens
    val isRouteDialogEnabled: Boolean get() = showDriveRouteForm
    // Only cashbackActive has a second name. cashbackMinimum and cashbackPercent are read directly
    // under their own names.
    val isBonusEnabled: Boolean get() = cashbackActive
    // Tied to blackListDriver, so it follows that setting rather than one of its own.
    val isLowRatingFeedbackEnabled: Boolean get() = blackListDriver
    fun useDriverPhotoMarker(): Boolean = overwriteVehicleIcon
    // Inverted: enableAllCountries false, the default, makes this true, and true makes it false.
    fun useLocalPhoneFormat(): Boolean = !enableAllCountries
    // Returns shareTripHidden unchanged, which is false by default.
    fun hideShareOptions(): Boolean = shareTripHidden
}
