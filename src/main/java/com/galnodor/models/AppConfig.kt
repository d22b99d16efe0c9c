/*
 * Builds the client's runtime configuration from one Parse row of the ConfiguracoesApp class, laid
 * over with an integrations map from a cloud function and optional override JSON. A caller loads
 * the row with loadConfig and may pass in overrides, a boarding fee block and the integrations map
 * through the setters. It then calls buildSettings, which reads every value at that moment into
 * one RealtimeConfig. Flags kept in passenger settings are resolved from the override first, then
 * the passenger settings, then a per-key default; other values come from top-level columns or
 * nested JSON, each with its own fallback. Because buildSettings reads the mutable fields, the
 * setters must run before it for their values to appear.
 */
package com.galnodor.models

import android.webkit.URLUtil
import com.google.gson.Gson
import com.galnodor.models.RealtimeConfig.BoardingFee
import com.galnodor.utils.CountryListParser
import com.parse.ParseCloud
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Wraps one fetched configuration row, which is kept as is and read again on each getter call,
 * while the mutable fields below hold values passed in afterwards.
 */
class AppConfig(private val configObject: ParseObject) {

    /**
     * Filled only by applyIntegrations; until then they keep these defaults, which buildSettings
     * passes on unchanged.
     */
    private var smsActive: Boolean = false
    private var paymentEnabled: Boolean = false
    private var stripePlayer: Boolean = false
    private var numberMaskingEnabled: Boolean = false
    /**
     * Set by setBoardingFee; when non-null it wins over the boardingFee block in the driver
     * settings.
     */
    private var boardingFeeConfig: BoardingFee? = null
    private var facebookApiKey: String = ""
    private var driverAppStore: String = ""
    private var facebookClientToken: String = ""
    /**
     * Empty by default, so lookups fall through to the passenger settings until
     * setOverrideSettings supplies an object.
     */
    private var overrideSettings: JSONObject = JSONObject()
    /**
     * Starts as a list with one default CountryConfig and is replaced whole, never merged, when
     * the integrations map carries countriesPresent.
     */
    private var countries: ArrayList<CountryConfig> = arrayListOf(CountryConfig())

    /**
     * Keys used to read the Parse row, the integrations map and nested JSON; several share the
     * same text, such as active or type, because each is looked up inside a different nested
     * object.
     */
    companion object {
        private const val HEARTBEAT_INTERVAL = "heartbeatInterval"
        private const val SMS_API = "smsAPI"
        private const val NETWORK_RECOVERY_INTERVAL = "networkRecoveryInterval"
        private const val ACTIVE_SMS = "active"
        private const val SHOW_DIALOG_CANCELLATION_REASON = "show_dialog_cancellation_reason"
        private const val PAYMENT = "payment"
        private const val UPDATE_APP = "updateApp"
        private const val STATUS = "status"
        private const val CLIENT = "client"
        private const val PLAYER = "player"
        private const val VERSION = "version"
        private const val INTEGRATIONS = "integrations"
        private const val TYPE = "type"
        private const val FACEBOOK = "facebook"
        private const val SHOW_DRIVE_ROUTE_FORM = "showDriveRouteForm"
        private const val FACEBOOK_API_KEY = "facebookApiKey"
        private const val API = "api"
        private const val FACEBOOK_CLIENT_TOKEN = "facebookClientToken"
        private const val SEARCH_TYPE = "type"
        private const val STORE = "store"
        private const val TOKEN = "token"
        private const val ANDROID_DRIVER_APP = "androidDriverApp"
        private const val REMOVE_DECIMALS_FORMAT = "removeDecimalsFormat"
        private const val COUNTRIES_PRESENT = "countriesPresent"
        private const val REMOVE_EMAIL_ON_REGISTER = "removeEmailOnRegister"
        private const val SHOW_DRIVERS = "showDrivers"
        private const val SOCIAL_NETWORKS = "socialNetworks"
        private const val ACTIVE_REAL_TIME = "active"
        private const val SHOW_DRIVERS_TOTAL = "total"
        private const val INSTAGRAM = "instagram"
        private const val ACTIVE_SHOW_DRIVERS = "active"
        private const val FACEBOOK_SOCIAL = "facebook"
        private const val SHOW_DISTANCE_TIME_TO_CLIENT = "showDistanceTimeToClient"
        private const val VALUE = "value"
        private const val PASSENGER_APP_SETTINGS = "configuracoes_app_passageiro"
        private const val TIME = "time"
        private const val DRIVER_APP_SETTINGS = "configuracoes_app_motorista"
        private const val ACTIVE_RATE_CANCEL = "active"
        private const val LOCK_PROFILE_EDIT = "bloquear_edicao_perfil"
        private const val RANDOM_BANNER_PASSENGER = "banner_randomico_passageiro"
        private const val HIDE_FAST_RIDE = "esconder_corrida_rapida"
        private const val HIDE_PASSENGER_CANCEL = "esconder_cancelar_passageiro"
        private const val HIDE_NEARBY_DRIVERS = "esconder_motoristas_proximos"
        private const val HIDE_DRIVER_NUMBER = "esconder_numero_condutor"
        private const val REQUEST_PASSENGER_CPF = "solicitar_cpf_passageiro"
        private const val REQUIRED_PHOTO = "fotoObrigatoria"
        private const val HIDE_PASSENGER_PHONE = "esconder_celular_passageiro"
        private const val REQUEST_BIRTH_DATE = "solicitarDataNascimento"
        private const val REQUEST_GENDER = "solicitar_genero"
        private const val REFERRER_ENABLED = "referrerIsEnabled"
        private const val TIME_TO_ACCEPT_PROPOSAL = "timeToAcceptProposal"
        private const val MOTHER_NAME_REQUIRED = "motherNameIsRequired"
        private const val DUPLICATE_RIDE_ON_CANCEL = "duplicateRideOnCancel"
        private const val BLACK_LIST_DRIVER_ENABLE = "blackListDriverEnable"
        private const val FAVORITE_LIST_DRIVER_ENABLE = "favoriteListDriverEnable"
        private const val SHOW_SPOTLIGHT = "showSpotlight"
        private const val IS_SHOW_DRIVER_BUTTON = "isShowDriverButton"
        private const val PRE_APPROVE_REGISTRATION = "preApproveRegistration"
        private const val SHOW_QR_CODE_OFFLINE_RIDE = "showQRCODEOfflineRide"
        private const val CONTACT_PHONE_TELEPHONE = "telefone_contato"
        private const val IS_OVERWRITE_VEHICLE_ICON = "isOverwriteVehicleIcon"
        private const val CONTACT_INFO = "contactInfo"
        private const val ENABLE_ALL_COUNTRIES_FLAG = "ENABLE_ALL_COUNTRIES"
        private const val EMAIL = "email"
        private const val PIN_CONFIRMATION_CODE = "pinConfirmationCode"
        private const val IS_WHATSAPP = "isWhatsapp"
        private const val IS_ENABLED_ACCELERATE_SEARCH = "isEnabledAccelerateSearch"
        private const val PHONE_NUMBER = "phoneNumber"
        private const val HIDE_APP_REGISTRATION = "hideAppRegistration"
        private const val PLACES_AUTOCOMPLETE = "places_autocomplete"
        private const val NOTIFICATION_AFTER_SIGN_UP = "notificationAfterSignUp"
        private const val SEARCH_API = "searchApi"
        private const val RATE_CANCEL = "rateCancel"
        private const val CLIENT_CONFIG = "clientConfig"
        private const val CASHBACK = "cashback"
        private const val SECOND_RIDE_DISPATCH = "disparo_segunda_corrida"
        private const val TERM_LINK = "termLink"
        private const val BLOCK_DIRECTIONS = "bloquear_directions"
        private const val REFERRAL = "referral"
        private const val POLYLINE_VISIBILITY = "polylineVisibility"
        private const val REFERRER = "referrer"
        private const val REAL_TIME = "realTime"
        private const val REFERRED = "referred"
        private const val ACTIVE_FLAG = "active"
        private const val BOARDING_FEE = "boardingFee"
        private const val URL = "url"
        private const val NUMBER_MASKING_API = "numberMaskingApi"
        private const val SHOW_SCHEDULE = "showSchedule"
        private const val RETROSPECTIVE_CLIENT = "retrospectiveClient"
        private const val BACKGROUND_SPLASH = "backgroundSplash"
        private const val HIDE_SHARE_TRIP = "hideShareTrip"
        private const val HIDDEN_REQUEST_RIDE_FOR_FRIEND = "hiddenRequestRideForFriend"
        private const val IS_ONLY_SCHEDULE = "isOnlySchedule"
        private const val CASHBACK_DESCRIPTION = "cashBackDescription"
        private const val PRIVACY = "privacy"
        private const val USE = "use"
        private const val MINIMUM = "minimum"
        private const val PERCENT = "percent"

        // Runs the blocking ParseQuery.getFirst on the IO dispatcher, so callers suspend instead
        // of blocking the main thread; only the first row the query returns is used, with no
        // ordering or filter.
        suspend fun loadConfig(): AppConfig = withContext(Dispatchers.IO) {
            val findObject = ParseQuery<ParseObject>("ConfiguracoesApp")
            AppConfig(findObject.first)
        }

        suspend fun fetchIntegrations(hashKey: String): HashMap<*, *> =
            withContext(Dispatchers.IO) {
                // Calls the getIntegrationsConfig cloud function with a fixed package name and the
                // caller's hash key; the returned map, with nested maps for sms, payment, store
                // and the rest, is meant to be passed to applyIntegrations.
                ParseCloud.callFunction<HashMap<*, *>>(
                    "getIntegrationsConfig",
                    mapOf(
                        "pacote" to "com.mobapps.client.rotacar",
                        "hashkey" to hashKey
                    )
                )
            }
    }

    fun setOverrideSettings(settings: JSONObject?) {
        // A null argument is ignored, so an earlier override stays in place rather than being
        // cleared.
        if (settings != null) {
            overrideSettings = settings
        }
    }

    fun setBoardingFee(json: JSONObject?) {
        // Only the boardingFee entry of the given object is read; it is turned back into JSON text
        // and mapped by Gson onto BoardingFee, so field names must match that class.
        if (json != null && json.has(BOARDING_FEE)) {
            this.boardingFeeConfig = Gson().fromJson(
                json.get(BOARDING_FEE).toString(),
                BoardingFee::class.java
            )
        }
    }


    fun applyIntegrations(integrations: HashMap<*, *>) {
        // The type check keeps a non-Boolean value, such as the string true, from being cast; such
        // a value leaves the flag at its previous value.
        if (integrations.containsKey(NUMBER_MASKING_API)
            && integrations[NUMBER_MASKING_API] is Boolean
        ) {
            numberMaskingEnabled = integrations[NUMBER_MASKING_API] as Boolean
        }
        if (integrations.containsKey(SMS_API)) {
            // The nested value is cast to a map without a check, so a different type here throws
            // ClassCastException and stops the remaining integrations from being applied.
            val smsConfig = integrations[SMS_API] as HashMap<*, *>
            if (smsConfig.containsKey(ACTIVE_SMS) && smsConfig[ACTIVE_SMS] is Boolean) {
                smsActive = smsConfig[ACTIVE_SMS] as Boolean
            }
        }
        if (integrations.containsKey(PAYMENT)) {
            val paymentConfig = integrations[PAYMENT] as HashMap<*, *>
            if (paymentConfig.containsKey(STATUS)) {
                // Compares text, so only a status whose toString is exactly 1 enables payment: 1
                // or the string 1 match, while 1.0 or true leave it disabled.
                paymentEnabled =
                    paymentConfig[STATUS].toString() == "1"
            }
            if (paymentConfig.containsKey(PLAYER)) {
                // Any player value other than stripe sets this to false.
                stripePlayer =
                    paymentConfig[PLAYER].toString() == "stripe"
            }
        }
        // The Facebook keys sit two levels deep, under integrations and then facebook; a missing
        // level leaves both stored values unchanged.
        if (integrations.containsKey(INTEGRATIONS)) {
            val integrationsConfig = integrations[INTEGRATIONS] as HashMap<*, *>
            if (integrationsConfig.containsKey(FACEBOOK)) {
                val facebookConfig = integrationsConfig[FACEBOOK] as HashMap<*, *>
                if (facebookConfig.containsKey(FACEBOOK_API_KEY)) {
                    // A present key with a null value stores an empty string instead of the text
                    // null.
                    facebookApiKey = facebookConfig[FACEBOOK_API_KEY]?.toString() ?: ""
                }
                if (facebookConfig.containsKey(FACEBOOK_CLIENT_TOKEN)) {
                    facebookClientToken = facebookConfig[FACEBOOK_CLIENT_TOKEN]?.toString() ?: ""
                }
            }
        }
        if (integrations.containsKey(STORE)) {
            // Only androidDriverApp is read from the store map, and its text is stored as is.
            val storeConfig = integrations[STORE] as HashMap<*, *>
            if (storeConfig.containsKey(ANDROID_DRIVER_APP)) {
                driverAppStore = storeConfig[ANDROID_DRIVER_APP].toString()
            }
        }
        if (integrations.containsKey(COUNTRIES_PRESENT)) {
            // The list of country maps is handed to CountryListParser, and its result replaces the
            // default single-entry list.
            val countriesList = integrations[COUNTRIES_PRESENT] as ArrayList<HashMap<Any, Any>>
            countries = CountryListParser.parseCountries(countriesList)
        }
    }

    /**
     * Passes every value by position, so the order must match RealtimeConfig's constructor; two
     * neighbouring arguments of the same type could be swapped without a compile error. Each call
     * reads the Parse row again, along with the current override, integrations and boarding fee
     * state, so calling it again after a setter gives a fresh result.
     */
    fun buildSettings(): RealtimeConfig {

        return RealtimeConfig(
            isPlacesAutocomplete(),
            getSearchApi(),
            getSearchType(),
            getSearchToken(),
            isSecondRideDispatch(),
            isBlockDirections(),
            isPolylineVisible(),
            isRealTimeActive(),
            getRealTimeUrl(),
            getHeartbeatInterval(),
            getNetworkRecoveryInterval(),
            isShowCancellationReasonDialog(),
            isAccelerateSearchEnabled(),
            getAppVersion(),
            getUpdateType(),
            isEnableAllCountries(),
            isShowDriveRouteForm(),
            isShowDriversActive(),
           getShowDriversTotal(),
            isRemoveDecimalsFormat(),
            isRemoveEmailOnRegister(),
            getInstagramUrl(),
            getFacebookUrl(),
            driverAppStore,
            facebookApiKey,
            facebookClientToken,
            isShowDistanceTimeToClient(),
            isLockProfileEdit(),
            isFastRideHidden(),
            shouldHidePassengerCancel(),
            shouldHideNearbyDrivers(),
            isHideDriverNumber(),
            isRequestPassengerCpf(),
            isPhotoRequired(),
            paymentEnabled,
            isOverwriteVehicleIcon(),
            numberMaskingEnabled,
            isRateCancelActive(),
            getRateCancelValue(),
            getRateCancelTime(),
            isHidePassengerPhone(),
            isRequestBirthDate(),
            isRequestGender(),
            isReferrerEnabled(),
            smsActive,
            isMotherNameRequired(),
            isCashbackActive(),
            getCashbackMinimum(),
            getCashbackPercent(),
            getCashbackDescription(),
            isBlackListDriverEnabled(),
            isFavoriteListDriverEnabled(),
            isHideAppRegistration(),
            isPreApproveRegistration(),
            getNotificationAfterSignUp(),
            getPrivacyLink(),
            getUseTermLink(),
            countries,
            stripePlayer,
            getContactPhone(),
            getContactEmail(),
            isWhatsapp(),
            isShowSpotlight(),
            isShowQrCodeOfflineRide(),
            isPinConfirmationCode(),
            isShowDriverButton(),
            getReferrerUser(),
            getReferredUser(),
            getBoardingFee(),
            isHiddenRequestRideForFriend(),
            isOnlySchedule(),
            isShowSchedule(),
            isRetrospectiveClient(),
            isShareTripHidden(),
            getTimeToAcceptProposal(),
            getBackgroundSplash(),
            isDuplicateRideOnCancel()
        )
    }


    /**
     * Top-level columns read straight from the Parse row, such as this one, do not consult the
     * override or passenger settings.
     */
    private fun isPlacesAutocomplete(): Boolean {
        return configObject.getBoolean(PLACES_AUTOCOMPLETE)
    }

    private fun getSearchApi(): String? {
        // Each search getter rebuilds the nested searchApi.clientConfig object and returns null
        // when its key is absent there.
        return if (getSearchClientConfig().has(API)) {
            getSearchClientConfig().getString(API)
        } else null
    }

    private fun getSearchType(): String? {
        return if (getSearchClientConfig().has(SEARCH_TYPE)) {
            getSearchClientConfig().getString(SEARCH_TYPE)
        } else null
    }

    private fun getSearchToken(): String? {
        return if (getSearchClientConfig().has(TOKEN)) {
            getSearchClientConfig().getString(TOKEN)
        } else null
    }

    private fun getSearchClientConfig(): JSONObject {
        // Either level may be missing; each missing level yields an empty object, so callers see
        // has() return false instead of getting a null.
        val searchApiConfig =
            configObject.getJSONObject(SEARCH_API) ?: JSONObject()
        return if (searchApiConfig.has(CLIENT_CONFIG)) searchApiConfig.getJSONObject(
            CLIENT_CONFIG
        ) ?: JSONObject() else JSONObject()
    }

    private fun isSecondRideDispatch(): Boolean {
        return configObject.getBoolean(
            SECOND_RIDE_DISPATCH
        )
    }

    private fun isBlockDirections(): Boolean {
        return configObject.getBoolean(BLOCK_DIRECTIONS)
    }

    private fun getRealTimeSettings(): JSONObject {
        return configObject.getJSONObject(REAL_TIME) ?: JSONObject()
    }

    private fun isRealTimeActive(): Boolean {
        // Unlike most flags here, real time counts as on when realTime has no active key; only an
        // explicit false turns it off.
        return if (getRealTimeSettings().has(ACTIVE_REAL_TIME)) {
            getRealTimeSettings().getBoolean(ACTIVE_REAL_TIME)
        } else true
    }

    private fun getRealTimeUrl(): String? {
        return if (getRealTimeSettings().has(URL)) {
            getRealTimeSettings().getString(URL)
        } else null
    }

    private fun getHeartbeatInterval(): Int {
        // Defaults to 5 when realTime lacks heartbeatInterval; getInt also accepts a numeric
        // string.
        return if (getRealTimeSettings().has(HEARTBEAT_INTERVAL)) {
            getRealTimeSettings().getInt(HEARTBEAT_INTERVAL)
        } else 5
    }

    private fun getNetworkRecoveryInterval(): Long {
        // Falls back to 15000 when realTime has no networkRecoveryInterval.
        return if (getRealTimeSettings().has(NETWORK_RECOVERY_INTERVAL)) {
            getRealTimeSettings().getLong(NETWORK_RECOVERY_INTERVAL)
        } else 15000
    }

    private fun isShowCancellationReasonDialog(): Boolean {
        return configObject.getBoolean(
            SHOW_DIALOG_CANCELLATION_REASON
        )
    }

    private fun isAccelerateSearchEnabled(): Boolean {
        return getSettingBoolean(
            IS_ENABLED_ACCELERATE_SEARCH,
            false
        )
    }

    private fun getAppVersion(): Int {
        // Reads updateApp.client.version and falls back to 269 when that key is absent.
        return if (getUpdateAppClient().has(VERSION)) {
            getUpdateAppClient().getInt(VERSION)
        } else 269
    }

    private fun getUpdateType(): String {
        return if (getUpdateAppClient().has(TYPE)) {
            // Maps the stored type to the three values passed on: force gives yes, any other type
            // text gives reminder, and a missing type gives off.
            if (getUpdateAppClient().getString(TYPE) == "force") "yes" else "reminder"
        } else "off"
    }

    private fun isEnableAllCountries(): Boolean {
        return getSettingBoolean(
            ENABLE_ALL_COUNTRIES_FLAG,
            false
        )
    }

    private fun getUpdateAppClient(): JSONObject {
        // As with the search config, a missing updateApp or client level becomes an empty object.
        val toReturn = configObject.getJSONObject(UPDATE_APP) ?: JSONObject()
        return if (toReturn.has(CLIENT)) {
            toReturn.getJSONObject(CLIENT) ?: JSONObject()
        } else JSONObject()
    }

    private fun isShowDriveRouteForm(): Boolean {
        return configObject.getBoolean(
            SHOW_DRIVE_ROUTE_FORM
        )
    }

    private fun isShowDriversActive(): Boolean {
        // getSettingObject returns the whole showDrivers object from the first source that has it,
        // so active and total always come from the same source.
        val settings = getSettingObject(SHOW_DRIVERS)
        return if (settings.has(ACTIVE_SHOW_DRIVERS)) {
            settings.getBoolean(ACTIVE_SHOW_DRIVERS)
        } else false
    }

    private fun getShowDriversTotal(): Int {
        val settings = getSettingObject(SHOW_DRIVERS)
        return if (settings.has(SHOW_DRIVERS_TOTAL)) {
            settings.getInt(SHOW_DRIVERS_TOTAL)
        } else 0
    }

    private fun getSocialNetworks(): JSONObject {
        return configObject.getJSONObject(SOCIAL_NETWORKS) ?: JSONObject()
    }

    private fun getInstagramUrl(): String? {
        // A value that URLUtil.isValidUrl rejects, for example a bare profile name with no scheme,
        // yields null instead of the raw text.
        if (getSocialNetworks().has(INSTAGRAM)) {
            val url = getSocialNetworks().getString(INSTAGRAM)
            return if (URLUtil.isValidUrl(url)) url else null
        }
        return null
    }

    private fun getFacebookUrl(): String? {
        if (getSocialNetworks().has(FACEBOOK_SOCIAL)) {
            val url = getSocialNetworks().getString(FACEBOOK_SOCIAL)
            return if (URLUtil.isValidUrl(url)) url else null
        }
        return null
    }

    private fun isShowDistanceTimeToClient(): Boolean {
        return configObject.getBoolean(
            SHOW_DISTANCE_TIME_TO_CLIENT
        )
    }

    private fun isRateCancelActive(): Boolean {
        // The three rateCancel getters each look up the same object separately; a missing object
        // gives inactive, a value of 0.0 and a time of 0.
        val settings = getSettingObject(RATE_CANCEL)
        return if (settings.has(ACTIVE_RATE_CANCEL)) {
            settings.getBoolean(ACTIVE_RATE_CANCEL)
        } else false
    }

    private fun getRateCancelValue(): Double {
        val settings = getSettingObject(RATE_CANCEL)
        return if (settings.has(VALUE)) {
            settings.getDouble(VALUE)
        } else 0.0
    }

    private fun getRateCancelTime(): Int {
        val settings = getSettingObject(RATE_CANCEL)
        return if (settings.has(TIME)) {
            settings.getInt(TIME)
        } else 0
    }

    private fun isCashbackActive(): Boolean {
        // If the override settings hold a cashback object, it replaces the passenger one entirely:
        // an override cashback object holding only active gives a minimum and percent of 0.0, even
        // when the passenger settings define them.
        val settings = getSettingObject(CASHBACK)
        return if (settings.has(ACTIVE_FLAG)) {
            settings.getBoolean(ACTIVE_FLAG)
        } else false
    }

    private fun getCashbackMinimum(): Double {
        val settings = getSettingObject(CASHBACK)
        return if (settings.has(MINIMUM)) {
            settings.getDouble(MINIMUM)
        } else 0.0
    }

    private fun getCashbackPercent(): Double {
        val settings = getSettingObject(CASHBACK)
        return if (settings.has(PERCENT)) {
            settings.getDouble(PERCENT)
        } else 0.0
    }

    private fun getCashbackDescription(): String {
        val settings = getSettingObject(CASHBACK)
        // The isNull check keeps an explicit JSON null from coming back through getString as the
        // text null; both that and a missing key give an empty string.
        return if (settings.has(CASHBACK_DESCRIPTION) && !settings.isNull(CASHBACK_DESCRIPTION)) {
            settings.getString(CASHBACK_DESCRIPTION)
        } else ""
    }

    private fun isRandomBannerPassenger(): Boolean {
        return getSettingBoolean(
            RANDOM_BANNER_PASSENGER,
            false
        )
    }

    private fun isFastRideHidden(): Boolean {
        // This flag and showSpotlight default to true when neither source has the key, while the
        // other passenger flags read through getSettingBoolean default to false.
        return getSettingBoolean(
            HIDE_FAST_RIDE,
            true
        )
    }

    private fun shouldHidePassengerCancel(): Boolean {
        return getSettingBoolean(
            HIDE_PASSENGER_CANCEL,
            false
        )
    }

    private fun shouldHideNearbyDrivers(): Boolean {
        return getSettingBoolean(
            HIDE_NEARBY_DRIVERS,
            false
        )
    }

    private fun isHideDriverNumber(): Boolean {
        return getSettingBoolean(
            HIDE_DRIVER_NUMBER,
            false
        )
    }

    private fun isLockProfileEdit(): Boolean {
        return getSettingBoolean(
            LOCK_PROFILE_EDIT,
            false
        )
    }

    private fun isHidePassengerPhone(): Boolean {
        return getSettingBoolean(
            HIDE_PASSENGER_PHONE,
            false
        )
    }

    private fun isRequestBirthDate(): Boolean {
        return getSettingBoolean(
            REQUEST_BIRTH_DATE,
            false
        )
    }

    private fun isRequestGender(): Boolean {
        return getSettingBoolean(
            REQUEST_GENDER,
            false
        )
    }

    private fun isReferrerEnabled(): Boolean {
        return getSettingBoolean(
            REFERRER_ENABLED,
            false
        )
    }

    private fun isRequestPassengerCpf(): Boolean {
        return getSettingBoolean(
            REQUEST_PASSENGER_CPF,
            false
        )
    }

    private fun isPhotoRequired(): Boolean {
        return getSettingBoolean(
            REQUIRED_PHOTO,
            false
        )
    }

    private fun getTimeToAcceptProposal(): Long {
        // Read from the top-level column, not from passenger settings, with 10000 used when the
        // row has no such key.
        return if (configObject.has(TIME_TO_ACCEPT_PROPOSAL)) {
            configObject.getLong(TIME_TO_ACCEPT_PROPOSAL)
        } else 10000
    }

    private fun isMotherNameRequired(): Boolean {
        return getSettingBoolean(
            MOTHER_NAME_REQUIRED,
            false
        )
    }

    private fun isDuplicateRideOnCancel(): Boolean {
        // Guarded by has, so a missing column yields false.
        return if (configObject.has(
                DUPLICATE_RIDE_ON_CANCEL
            )
        ) {
            configObject.getBoolean(
                DUPLICATE_RIDE_ON_CANCEL
            )
        } else false
    }

    private fun isBlackListDriverEnabled(): Boolean {
        return getSettingBoolean(
            BLACK_LIST_DRIVER_ENABLE,
            false
        )
    }

    private fun isFavoriteListDriverEnabled(): Boolean {
        return getSettingBoolean(
            FAVORITE_LIST_DRIVER_ENABLE,
            false
        )
    }

    private fun isShowSpotlight(): Boolean {
        return getSettingBoolean(
            SHOW_SPOTLIGHT,
            true
        )
    }

    private fun isPreApproveRegistration(): Boolean {
        return getSettingBoolean(
            PRE_APPROVE_REGISTRATION,
            false
        )
    }

    private fun isShowQrCodeOfflineRide(): Boolean {
        return getSettingBoolean(
            SHOW_QR_CODE_OFFLINE_RIDE,
            false
        )
    }

    private fun isPinConfirmationCode(): Boolean {
        return getSettingBoolean(
            PIN_CONFIRMATION_CODE,
            false
        )
    }

    private fun isShowDriverButton(): Boolean {
        return getSettingBoolean(
            IS_SHOW_DRIVER_BUTTON,
            false
        )
    }

    private fun isHideAppRegistration(): Boolean {
        return getSettingBoolean(
            HIDE_APP_REGISTRATION,
            false
        )
    }

    private fun isHiddenRequestRideForFriend(): Boolean {
        return getSettingBoolean(
            HIDDEN_REQUEST_RIDE_FOR_FRIEND,
            false
        )
    }

    private fun isOnlySchedule(): Boolean {
        return getSettingBoolean(
            IS_ONLY_SCHEDULE,
            false
        )
    }

    private fun isShowSchedule(): Boolean {
        return getSettingBoolean(
            SHOW_SCHEDULE,
            false
        )
    }

    private fun isRetrospectiveClient(): Boolean {
        return configObject.getBoolean(
            RETROSPECTIVE_CLIENT
        )
    }

    private fun isShareTripHidden(): Boolean {
        return getSettingBoolean(
            HIDE_SHARE_TRIP,
            false
        )
    }

    private fun getBackgroundSplash(): Location? {
        // Returns the splash file's name and URL wrapped in a Location, or null when the row has
        // no file in backgroundSplash.
        val parseFile: ParseFile? = configObject.getParseFile(
            BACKGROUND_SPLASH
        )
        if (parseFile != null) {
            return Location(
                parseFile.name,
                parseFile.url
            )
        }
        return null;
    }

    // Override settings take precedence over the passenger app settings.
    private fun getSettingBoolean(key: String, default: Boolean): Boolean {
        // For showSpotlight with an override of false and a passenger value of true, the result is
        // false; with neither present it is the default true. A present key holding a value that
        // is not a boolean makes getBoolean throw JSONException instead of falling through.
        return if (overrideSettings.has(key)) {
            overrideSettings.getBoolean(key)
        } else if (getPassengerSettings().has(key)) {
            getPassengerSettings().getBoolean(key)
        } else {
            default
        }
    }

    private fun getSettingString(key: String): String {
        // Same precedence as getSettingBoolean, with an empty string when neither source has the
        // key.
        if (overrideSettings.has(key)) {
            return overrideSettings.getString(key)
        } else if (getPassengerSettings().has(key)) {
            return getPassengerSettings().getString(key)
        }
        return ""
    }

    private fun getContactEmail(): String {
        val contact = getSettingObject(CONTACT_INFO)
        // A blank email counts as absent and gives an empty string.
        return if (contact.has(EMAIL) && !contact.getString(EMAIL).isBlank())
            contact.getString(EMAIL) else ""
    }

    private fun getContactPhone(): String {
        val mContact = getSettingObject(CONTACT_INFO)
        // A blank or missing contactInfo.phoneNumber falls back to the top-level telefone_contato
        // column, and to an empty string when that is null.
        return if (mContact.has(PHONE_NUMBER) && !mContact.getString(PHONE_NUMBER).isBlank())
            mContact.getString(PHONE_NUMBER)
        else configObject.getString(CONTACT_PHONE_TELEPHONE) ?: ""
    }

    private fun isOverwriteVehicleIcon(): Boolean {
        return getSettingBoolean(
            IS_OVERWRITE_VEHICLE_ICON,
            false
        )
    }

    private fun isWhatsapp(): Boolean {
        val contact = getSettingObject(CONTACT_INFO)
        // contactInfo is resolved with the same precedence as for phone and email, so all three
        // come from the same source object.
        return if (contact.has(IS_WHATSAPP))
            contact.getBoolean(IS_WHATSAPP) else false
    }

    private fun getPrivacyLink(): JSONObject {
        val termLink = getSettingObject(TERM_LINK)
        // Returns the privacy entry of termLink, or an empty object when it is absent, and leaves
        // the caller to read its fields.
        return if (termLink.has(PRIVACY)) termLink.getJSONObject(PRIVACY) else JSONObject()
    }

    private fun getUseTermLink(): JSONObject {
        val termLink = getSettingObject(TERM_LINK)
        return if (termLink.has(USE)) termLink.getJSONObject(USE) else JSONObject()
    }

    private fun getNotificationAfterSignUp(): String {
        return getSettingString(NOTIFICATION_AFTER_SIGN_UP)
    }

    private fun isRemoveDecimalsFormat(): Boolean {
        return configObject.getBoolean(
            REMOVE_DECIMALS_FORMAT
        )
    }

    private fun isRemoveEmailOnRegister(): Boolean {
        return configObject.getBoolean(
            REMOVE_EMAIL_ON_REGISTER
        )
    }

    private fun isPolylineVisible(): Boolean {
        return configObject.getBoolean(POLYLINE_VISIBILITY)
    }

    private fun getPassengerSettings(): JSONObject {
        // A missing passenger settings column becomes an empty object, so every has() check on it
        // is false.
        return configObject.getJSONObject(PASSENGER_APP_SETTINGS)
            ?: JSONObject()
    }

    private fun getDriverSettings(): JSONObject {
        // Read only by getBoardingFee, as its fallback source.
        return configObject.getJSONObject(DRIVER_APP_SETTINGS)
            ?: JSONObject()
    }

    private fun getReferredUser(): Referral? {
        // referred and referrer are read from the same referral object resolved by
        // getSettingObject; each is null when its key is missing.
        val values = getSettingObject(REFERRAL)
        if (values.has(REFERRED)) {
            return parseReferral(values.getJSONObject(REFERRED))
        }
        return null
    }

    private fun getReferrerUser(): Referral? {
        val values = getSettingObject(REFERRAL)
        if (values.has(REFERRER)) {
            return parseReferral(values.getJSONObject(REFERRER))
        }
        return null
    }

    private fun parseReferral(json: JSONObject): Referral? {
        // Any parse failure is printed and turned into null, so a malformed referral block does
        // not stop buildSettings.
        return try {
            Gson().fromJson(json.toString(), Referral::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getBoardingFee(): BoardingFee {

        // A fee passed in through setBoardingFee wins; otherwise the driver settings block is
        // parsed, and without either a default BoardingFee is returned.
        if (boardingFeeConfig !== null) {
            return boardingFeeConfig as BoardingFee
        }

        return if (getDriverSettings().has(BOARDING_FEE)) {
            Gson()
                .fromJson(
                    getDriverSettings().get(BOARDING_FEE).toString(),
                    BoardingFee::class.java
                )
        } else BoardingFee()

    }

    private fun getSettingObject(key: String): JSONObject {
        // Returns the whole nested object from the first source holding the key, without merging
        // fields across sources; getJSONObject throws JSONException if that value is not an
        // object.
        if (overrideSettings.has(key)) {
            return overrideSettings.getJSONObject(key)
        } else if (getPassengerSettings().has(key)) {
            return getPassengerSettings().getJSONObject(key)
        }
        return JSONObject()
    }
}
