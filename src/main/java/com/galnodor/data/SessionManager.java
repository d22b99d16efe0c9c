/*
 * Wraps one private preferences file for the client, the current ride, payment choices and
 * notification choices, and many accessors read the same key under different names. Strings go
 * through put, which removes the key on null so the getter's default comes back. Objects are
 * stored as Gson JSON. RideDriver is a view computed on each call from the static settings and the
 * stored flags.
 */
package com.galnodor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnodor.models.CountryConfig;
import com.galnodor.models.DriverModel;
import com.galnodor.models.RealtimeConfig;
import com.google.gson.Gson;

/**
 * The app's local state: the signed-in client, the settings loaded from the server, the current
 * ride and the user's choices. Values live in SharedPreferences, except the server settings, which
 * are loaded again on every start and kept in memory for all instances.
 */
public class SessionManager {

    private static final String PREFS_NAME = "session";
    private static final String CLIENT_ID = "clientId";
    private static final String CITY_ID = "cityId";
    private static final String CLIENT_ENABLED = "clientEnabled";
    private static final String REGISTERED = "registered";
    private static final String APP_VERSION = "appVersion";
    private static final String SPLASH_FILE_NAME = "splashFileName";
    private static final String COUNTRY = "country";
    private static final String SOUND_NOTIFICATION = "soundNotification";
    private static final String SOUND_CASHBACK_NOTIFICATION = "soundCashbackNotification";
    private static final String CONFIRMATION_CODE = "useOfConfirmationCode";
    private static final String PIN_CODE = "pinCode";
    private static final String PAYMENT_METHOD_ID = "paymentMethodId";
    private static final String CARD_ID = "cardId";
    private static final String CARD_BRAND = "cardBrand";
    private static final String CARD_LABEL = "cardLabel";
    private static final String USING_CREDITS = "usingCredits";
    private static final String PROMOTION_ID = "promotionId";
    private static final String VOUCHER_ID = "voucherId";
    private static final String EXPECTED_TIME = "expectedTime";
    private static final String TAX_ID_SAVED = "taxIdSaved";
    private static final String RIDE_ID = "rideId";
    private static final String RIDE_STATUS = "rideStatus";
    private static final String RIDE_ACTIVE = "rideActive";
    private static final String SEARCHING_DRIVER = "searchingDriver";
    private static final String RIDE_STARTED = "rideStarted";
    private static final String RIDE_COMPLETED = "rideCompleted";
    private static final String RIDE_OWNER = "rideOwner";
    private static final String PRIVATE_RIDE = "privateRide";
    private static final String NEW_RIDE_CREATED = "newRideCreated";
    private static final String STARTED_RIDE_ID = "startedRideId";
    private static final String CLOSED_RIDE_ID = "closedRideId";
    private static final String SECOND_RIDE_ID = "secondRideId";
    private static final String SECOND_RACE_INFO = "secondRaceInfo";
    private static final String DRIVER_INFO_RIDE_ID = "driverInfoRideId";
    private static final String DRIVER_NOTICE_SEEN = "driverNoticeSeen";
    private static final String PENDING_RATING = "pendingRating";
    private static final String IN_RATING_FLOW = "inRatingFlow";
    private static final String RATING_SHOWN = "ratingShown";
    private static final String BOOKING_AVAILABLE = "bookingAvailable";
    private static final String SELECTED_SERVICE = "selectedService";
    private static final String CACHED_DRIVER = "cachedDriver";
    private static final String RIDE_DATA_CODE = "rideDataCode";
    private static final String RIDE_DATA_ID = "rideDataId";

    /**
     * Starts as a default RealtimeConfig in each process and is replaced whole by saveConfig. The
     * mutators below change the current object, so their effect ends at the next saveConfig.
     */
    private static RealtimeConfig settings = new RealtimeConfig();
    /**
     * Static like settings, so every instance answers isRestoring the same way; it stays false
     * until onAppStarted runs.
     */
    private static boolean restoring = false;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SessionManager(Context context) {
        // The application context is used so the preferences keep no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so the matching getter returns its default again. apply writes
     * to disk later, but the new value can be read at once.
     */
    private void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Booleans are always written; a flag is only removed by clear.
     */
    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Forgets everything stored for the signed-out client. */
    public void clear() {
        // Every key goes, so the sound choices return to true and the payment method to its
        // default; the static settings and restoring are untouched.
        preferences.edit().clear().apply();
    }

    /** Called once per app start: a ride that was active when the app stopped is restored. */
    public void onAppStarted() {
        // Reads the ride-active flag as it stands when called. storeRideState rewrites that flag,
        // so this captures the previous run's value only when called before it.
        restoring = isRideInProgress();
    }

    public boolean isRestoring() {
        return restoring;
    }

    // Client

    public String getClientId() { return preferences.getString(CLIENT_ID, null); }

    /**
     * Null removes the id, which fetchLastRace treats as no client.
     */
    public void setClientId(String clientId) { put(CLIENT_ID, clientId); }

    public String currentUserId() { return getClientId(); }

    public String getCityId() { return preferences.getString(CITY_ID, null); }

    public void setCityId(String cityId) { put(CITY_ID, cityId); }

    public void setClientEnabled(boolean enabled) { put(CLIENT_ENABLED, enabled); }

    public void setRegistered(boolean registered) { put(REGISTERED, registered); }

    public String getAppVersion() { return preferences.getString(APP_VERSION, null); }

    public void setAppVersion(String version) { put(APP_VERSION, version); }

    public void setTaxIdSaved(boolean saved) { put(TAX_ID_SAVED, saved); }

    // Server settings (one object, read by the screens under several names)

    public void saveConfig(RealtimeConfig config) { settings = config; }

    /**
     * All six getters return the same object, not a copy, so a change made through any of them is
     * seen by every caller.
     */
    public RealtimeConfig getSettings() { return settings; }

    public RealtimeConfig getConfig() { return settings; }

    public RealtimeConfig getAppConfig() { return settings; }

    public RealtimeConfig getAppSettings() { return settings; }

    public RealtimeConfig getRealtimeConfig() { return settings; }

    public RealtimeConfig realtimeConfig() { return settings; }

    /**
     * Changes only the in-memory object; isPriceHidden reads it back, and the next saveConfig or a
     * restart drops it.
     */
    public void setProposalMode(boolean proposalMode) { settings.setProposalMode(proposalMode); }

    public boolean isPriceHidden() { return settings.getProposalMode(); }

    /** The background file cached for the splash screen, or the placeholder name when none. */
    public String getSplashFileName() { return preferences.getString(SPLASH_FILE_NAME, null); }

    /**
     * Null removes the stored name, so getSplashFileName returns null.
     */
    public void setSplashFileName(String fileName) { put(SPLASH_FILE_NAME, fileName); }

    // Country: the one chosen at sign-in, else the first one the server lists

    public void saveCountryConfig(CountryConfig country) { put(COUNTRY, gson.toJson(country)); }

    /**
     * The stored JSON wins. Otherwise this returns the first country in the server settings, and
     * with none listed, for example before the settings load, a new CountryConfig with its own
     * defaults.
     */
    public CountryConfig getCountry() {
        String json = preferences.getString(COUNTRY, null);
        if (json != null) return gson.fromJson(json, CountryConfig.class);
        return settings.getCountries().isEmpty() ? new CountryConfig() : settings.getCountries().get(0);
    }

    /**
     * getRegion, getFormats and getCurrency all return this same country.
     */
    public CountryConfig getRegion() { return getCountry(); }

    public CountryConfig getFormats() { return getCountry(); }

    public CountryConfig getCurrency() { return getCountry(); }

    // Notification preferences

    public boolean isActiveSoundNotification() { return preferences.getBoolean(SOUND_NOTIFICATION, true); }

    /**
     * Both sound choices default to true until the user turns them off; isNotifyAllowed and
     * isCashbackSoundEnabled read the same keys.
     */
    public void setActiveSoundNotification(boolean active) { put(SOUND_NOTIFICATION, active); }

    public boolean isNotifyAllowed() { return isActiveSoundNotification(); }

    public boolean isActiveSoundCashbackNotification() { return preferences.getBoolean(SOUND_CASHBACK_NOTIFICATION, true); }

    public void setActiveSoundCashbackNotification(boolean active) { put(SOUND_CASHBACK_NOTIFICATION, active); }

    public boolean isCashbackSoundEnabled() { return isActiveSoundCashbackNotification(); }

    // Confirmation code (PIN given to the driver at boarding)

    public boolean getUseOfConfirmationCode() { return preferences.getBoolean(CONFIRMATION_CODE, false); }

    public void setUseOfConfirmationCode(boolean use) { put(CONFIRMATION_CODE, use); }

    /**
     * Needs both the server's pin setting and the user's choice; a server that enables it, with a
     * user who never opted in, gives false.
     */
    public boolean isPinCodeEnabled() { return settings.getPinConfirmationCode() && getUseOfConfirmationCode(); }

    public void setPinCode(String pin) { put(PIN_CODE, pin); }

    // Payment

    /** The chosen payment method; until one is chosen, the one the request screen starts with. */
    public String getPaymentMethodId() { return preferences.getString(PAYMENT_METHOD_ID, "KKmNHsKvow"); }

    /**
     * Null removes the choice, so the getter falls back to its built-in default id.
     */
    public void setPaymentMethodId(String id) { put(PAYMENT_METHOD_ID, id); }

    public String getPaymentMethod() { return getPaymentMethodId(); }

    /**
     * getCardId and getSelectedCardId read the key that setCard and setSelectedCardId write.
     */
    public String getCardId() { return preferences.getString(CARD_ID, null); }

    public String getSelectedCardId() { return getCardId(); }

    public void setSelectedCardId(String cardId) { put(CARD_ID, cardId); }

    public String getCardBrand() { return preferences.getString(CARD_BRAND, null); }

    public String getCardLabel() { return preferences.getString(CARD_LABEL, null); }

    /** The client's active card: id, brand and masked number; null values clear it. */
    public void setCard(String id, String brand, String label) {
        // Each key is written by its own put, so a null argument removes only that key.
        put(CARD_ID, id);
        put(CARD_BRAND, brand);
        put(CARD_LABEL, label);
    }

    public boolean isUsingCredits() { return preferences.getBoolean(USING_CREDITS, false); }

    public void setUsingCredits(boolean using) { put(USING_CREDITS, using); }

    public String getPromotionId() { return preferences.getString(PROMOTION_ID, null); }

    public void setPromotionId(String id) { put(PROMOTION_ID, id); }

    /**
     * Removes the key, so getPromotionId returns null.
     */
    public void clearPromotion() { put(PROMOTION_ID, null); }

    public void setVoucherId(String id) { put(VOUCHER_ID, id); }

    /**
     * Defaults to empty text, not null, when no time is stored.
     */
    public String getExpectedTime() { return preferences.getString(EXPECTED_TIME, ""); }

    // Current ride: one id, whichever screen names it

    public String getCurrentRideId() { return preferences.getString(RIDE_ID, null); }

    /**
     * Every ride-id accessor, the last-ride ones included, reads and writes this one key, so the
     * query in fetchLastRace and its setCurrentRideId use the same value.
     */
    public void setCurrentRideId(String rideId) { put(RIDE_ID, rideId); }

    public String currentRideId() { return getCurrentRideId(); }

    public String getRideId() { return getCurrentRideId(); }

    public void setRideId(String rideId) { setCurrentRideId(rideId); }

    public String getLastRideId() { return getCurrentRideId(); }

    public void setLastRideId(String rideId) { setCurrentRideId(rideId); }

    /** A ride with a driver has started: it becomes the current ride and is in progress. */
    public void setActiveRide(String rideId) {
        // The searching-driver flag and the status are left as they were; storeRideState is what
        // sets all three together.
        setCurrentRideId(rideId);
        setRideActive(true);
    }

    /**
     * Defaults to empty text when no status was stored.
     */
    public String getRideStatus() { return preferences.getString(RIDE_STATUS, ""); }

    public String rideStatus() { return getRideStatus(); }

    public void setRideStatus(String status) { put(RIDE_STATUS, status); }

    /**
     * Reads the flag that storeRideState sets from isInProgress and that setActiveRide sets to
     * true; hasActiveRide and the two setters below share it.
     */
    public boolean isRideInProgress() { return preferences.getBoolean(RIDE_ACTIVE, false); }

    public boolean hasActiveRide() { return isRideInProgress(); }

    public void setRideActive(boolean active) { put(RIDE_ACTIVE, active); }

    public void setRideInProgress(boolean inProgress) { setRideActive(inProgress); }

    /** A request was sent and no driver has accepted it yet. */
    public boolean isSearchingDriver() { return preferences.getBoolean(SEARCHING_DRIVER, false); }

    /**
     * storeRideState sets this exactly when the status is PENDING; the three readers below return
     * the same flag.
     */
    public void setSearchingDriver(boolean searching) { put(SEARCHING_DRIVER, searching); }

    public boolean isRideRequestPending() { return isSearchingDriver(); }

    public boolean hasPendingRequest() { return isSearchingDriver(); }

    public boolean isWaitingAcceptance() { return isSearchingDriver(); }

    /** A driver accepted the current request. */
    public void setRideStarted(boolean started) { put(RIDE_STARTED, started); }

    /**
     * Accepted and started are one stored flag here. getDriveStarted and isMeetingRequest both
     * read it, the first as a boxed Boolean that is never null.
     */
    public void setRideAccepted(boolean accepted) { setRideStarted(accepted); }

    public Boolean getDriveStarted() { return preferences.getBoolean(RIDE_STARTED, false); }

    public boolean isMeetingRequest() { return preferences.getBoolean(RIDE_STARTED, false); }

    public void setRideCompleted(boolean completed) { put(RIDE_COMPLETED, completed); }

    public void setRideOwner(boolean owner) { put(RIDE_OWNER, owner); }

    public void setPrivateRide(boolean privateRide) { put(PRIVATE_RIDE, privateRide); }

    public void setNewRideCreated(boolean created) { put(NEW_RIDE_CREATED, created); }

    public void setStartedRideId(String rideId) { put(STARTED_RIDE_ID, rideId); }

    public String getClosedRideId() { return preferences.getString(CLOSED_RIDE_ID, null); }

    public String getSecondRideId() { return preferences.getString(SECOND_RIDE_ID, null); }

    public void setSecondRideId(String rideId) { put(SECOND_RIDE_ID, rideId); }

    /**
     * Tests only whether the key exists: a stored empty text still counts, while getSecondRaceInfo
     * gives empty text either way.
     */
    public boolean hasSecondRaceInfo() { return preferences.contains(SECOND_RACE_INFO); }

    public String getSecondRaceInfo() { return preferences.getString(SECOND_RACE_INFO, ""); }

    public String getDriverInfoRideId() { return preferences.getString(DRIVER_INFO_RIDE_ID, null); }

    public void setDriverInfoRideId(String rideId) { put(DRIVER_INFO_RIDE_ID, rideId); }

    public boolean isDriverNoticeSeen() { return preferences.getBoolean(DRIVER_NOTICE_SEEN, false); }

    /**
     * Only ever sets the flag to true; within this class, only clear turns it back.
     */
    public void setDriverNoticeSeen() { put(DRIVER_NOTICE_SEEN, true); }

    public void setPendingRating(boolean pending) { put(PENDING_RATING, pending); }

    public void setInRatingFlow(boolean inFlow) { put(IN_RATING_FLOW, inFlow); }

    public void setRatingShown(boolean shown) { put(RATING_SHOWN, shown); }

    public void setBookingAvailable(boolean available) { put(BOOKING_AVAILABLE, available); }

    /**
     * With nothing stored, the code is 0 and the id is empty text.
     */
    public RideData getRideData() {
        return new RideData(preferences.getInt(RIDE_DATA_CODE, 0), preferences.getString(RIDE_DATA_ID, ""));
    }

    public void setRideData(RideData data) {
        // Both values go through one editor, so they are applied together.
        preferences.edit().putInt(RIDE_DATA_CODE, data.getRideCode()).putString(RIDE_DATA_ID, data.getRideId()).apply();
    }

    // The service (category) chosen for the current request, and the ride's driver

    public DriverModel getSelectedService() { return read(SELECTED_SERVICE); }

    /**
     * Stored as Gson JSON; null removes it, and getSelectedService then returns null.
     */
    public void setSelectedService(DriverModel service) { put(SELECTED_SERVICE, service == null ? null : gson.toJson(service)); }

    /**
     * Null when no service is chosen; getCurrentServiceId and getMessageSet return this same id.
     */
    public String getCategoryId() {
        DriverModel service = getSelectedService();
        return service == null ? null : service.getId();
    }

    public String getCurrentServiceId() { return getCategoryId(); }

    public String getMessageSet() { return getCategoryId(); }

    public DriverModel getCachedDriver() { return read(CACHED_DRIVER); }

    public void setCachedDriver(DriverModel driver) { put(CACHED_DRIVER, driver == null ? null : gson.toJson(driver)); }

    /**
     * Shared by the selected service and the cached driver: it returns null when the key is
     * absent, and otherwise a new object parsed from the JSON on each call.
     */
    private DriverModel read(String key) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, DriverModel.class);
    }

    /**
     * Returns a new RideDriver on each call. It is an inner class that keeps no values, so each
     * getter reads this session's preferences and the static settings as they are at that moment.
     */
    public RideDriver getDriver() { return new RideDriver(); }

    /** What the ride screen may show about the driver and the ride, from the settings. */
    public class RideDriver {

        public boolean isPrivateRide() { return preferences.getBoolean(PRIVATE_RIDE, false); }

        /** The cancellation fee is shown when the server charges one. */
        public boolean isPriceVisible() { return settings.getRateCancelActive(); }

        /**
         * The cancellation fee value, exactly as the server settings give it.
         */
        public double getPrice() { return settings.getRateCancelValue(); }

        /** Minutes after acceptance from which the cancellation fee applies. */
        public int getExtraFee() { return settings.getRateCancelTime(); }

        /**
         * Chat is on exactly when the driver's number is not hidden, so isHideExtraInfo is always
         * its opposite: hideDriverNumber true gives chat off and extra info hidden.
         */
        public boolean isChatEnabled() { return !settings.getHideDriverNumber(); }

        public boolean isBottomSheetHidden() { return settings.getHidePassengerCancel(); }

        public boolean isHideExtraInfo() { return settings.getHideDriverNumber(); }

        /**
         * The qualified call reaches the outer method; an unqualified getCategoryId here would
         * call itself without end.
         */
        public String getCategoryId() { return SessionManager.this.getCategoryId(); }
    }
}
