package com.galnodor.models

import org.json.JSONObject

/**
 * The app settings built by AppConfig.buildSettings from the server configuration. Before the
 * first load every setting holds the default the loader itself falls back to. The screens read
 * the settings under their own names, declared below the constructor.
 */
class RealtimeConfig(
    val placesAutocomplete: Boolean = false,
    val searchApi: String? = null,
    val searchType: String? = null,
    val searchToken: String? = null,
    val secondRideDispatch: Boolean = false,
    val blockDirections: Boolean = false,
    val polylineVisible: Boolean = false,
    val realTimeActive: Boolean = true,
    val realTimeUrl: String? = null,
    val heartbeatInterval: Int = 5,
    val networkRecoveryInterval: Long = 15000,
    val showCancellationReasonDialog: Boolean = false,
    val accelerateSearch: Boolean = false,
    val appVersion: Int = 269,
    val updateType: String = "off",
    val enableAllCountries: Boolean = false,
    val showDriveRouteForm: Boolean = false,
    val showDriversActive: Boolean = false,
    val showDriversTotal: Int = 0,
    val removeDecimalsFormat: Boolean = false,
    val removeEmailOnRegister: Boolean = false,
    val instagramUrl: String? = null,
    val facebookUrl: String? = null,
    val driverAppStore: String = "",
    val facebookApiKey: String = "",
    val facebookClientToken: String = "",
    val showDistanceTimeToClient: Boolean = false,
    val lockProfileEdit: Boolean = false,
    val fastRideHidden: Boolean = true,
    val hidePassengerCancel: Boolean = false,
    val hideNearbyDrivers: Boolean = false,
    val hideDriverNumber: Boolean = false,
    val requestPassengerCpf: Boolean = false,
    val photoRequired: Boolean = false,
    val paymentEnabled: Boolean = false,
    val overwriteVehicleIcon: Boolean = false,
    val numberMasking: Boolean = false,
    val rateCancelActive: Boolean = false,
    val rateCancelValue: Double = 0.0,
    val rateCancelTime: Int = 0,
    val hidePassengerPhone: Boolean = false,
    val requestBirthDate: Boolean = false,
    val requestGender: Boolean = false,
    val referrerEnabled: Boolean = false,
    val smsActive: Boolean = false,
    val motherNameRequired: Boolean = false,
    val cashbackActive: Boolean = false,
    val cashbackMinimum: Double = 0.0,
    val cashbackPercent: Double = 0.0,
    val cashbackDescription: String = "",
    val blackListDriver: Boolean = false,
    val favoriteListDriver: Boolean = false,
    val hideAppRegistration: Boolean = false,
    val preApproveRegistration: Boolean = false,
    val notificationAfterSignUp: String = "",
    val privacyLink: JSONObject = JSONObject(),
    val useTermLink: JSONObject = JSONObject(),
    val countries: ArrayList<CountryConfig> = arrayListOf(CountryConfig()),
    val stripePlayer: Boolean = false,
    val contactPhone: String = "",
    val contactEmail: String = "",
    val isWhatsapp: Boolean = false,
    val showSpotlight: Boolean = true,
    val showQrCodeOfflineRide: Boolean = false,
    val pinConfirmationCode: Boolean = false,
    val showDriverButton: Boolean = false,
    val referrerUser: Referral? = null,
    val referredUser: Referral? = null,
    val boardingFee: BoardingFee = BoardingFee(),
    val hiddenRequestRideForFriend: Boolean = false,
    val onlySchedule: Boolean = false,
    val showSchedule: Boolean = false,
    val retrospectiveClient: Boolean = false,
    val shareTripHidden: Boolean = false,
    val timeToAcceptProposal: Long = 10000,
    val backgroundSplash: Location? = null,
    val duplicateRideOnCancel: Boolean = false
) {

    /** Boarding fee rules, read with Gson from the driver app settings or a city override. */
    class BoardingFee

    /** Names of the cities the service runs in, filled by the loader. */
    var enabledCities: String = ""

    /** Whether the current request takes driver price proposals; set by the request screen. */
    var proposalMode: Boolean = false

    // Realtime connection
    val isEnabled: Boolean get() = realTimeActive
    val serverUrl: String? get() = realTimeUrl
    val isConnectionAllowed: Boolean get() = realTimeActive
    fun realtimeServerUrl(): String? = realTimeUrl
    fun isCancellationReasonEnabled(): Boolean = showCancellationReasonDialog

    // Legal links and request options
    val privacy: JSONObject get() = privacyLink
    val terms: JSONObject get() = useTermLink
    val isConfirmationRequired: Boolean get() = pinConfirmationCode
    val isServiceEnabled: Boolean get() = polylineVisible
    val useIntegerPrices: Boolean get() = removeDecimalsFormat
    fun isEmailHidden(): Boolean = removeEmailOnRegister
    fun isEstimateInfoEnabled(): Boolean = showDistanceTimeToClient
    fun isFavoriteTrackingEnabled(): Boolean = showDriveRouteForm
    fun isSchedulingEnabled(): Boolean = showSchedule
    fun isOnlyScheduling(): Boolean = onlySchedule
    fun isProposalButtonHidden(): Boolean = fastRideHidden

    // Ride and rating screens
    val isRouteDialogEnabled: Boolean get() = showDriveRouteForm
    val isBonusEnabled: Boolean get() = cashbackActive
    val isLowRatingFeedbackEnabled: Boolean get() = blackListDriver
    fun useDriverPhotoMarker(): Boolean = overwriteVehicleIcon
    fun useLocalPhoneFormat(): Boolean = !enableAllCountries
    fun hideShareOptions(): Boolean = shareTripHidden

    // Splash: the Facebook credentials and the background file
    fun getSavedLogin(): String = facebookApiKey
    fun getSavedPassword(): String = facebookClientToken
    fun getFlagFile(): Location? = backgroundSplash
}
