/*
 * Wraps the server's ride row as a typed Parse subclass. The getters read its columns and turn
 * loosely typed ones into Java values: the estimated price is stored as text, the destination as a
 * JSON array of coordinate pairs, and the stops as JSON objects. Setters only put values locally,
 * and the values reach the server when the object is saved. Stops are parsed once per instance and
 * cached, so flags set on them survive later calls.
 */
package com.galnodor.models;

import androidx.annotation.Nullable;

import com.galnodor.utils.Constants;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A ride as stored on the server (class Constants.RIDE_CLASS). Registered with Parse, so queries
 * and createWithoutData on that class return this type.
 */
@ParseClassName(Constants.RIDE_CLASS)
public class Ride2 extends ParseObject {

    /**
     * Column names used only by this class; the other columns come from Constants.
     */
    private static final String AUTO_RAISE = "autoRaise";
    private static final String PRICE_EDITABLE = "priceEditable";
    private static final String PROPOSAL_MODE = "proposalMode";
    private static final String WAYPOINTS = "waypoints";
    private static final String TOTAL = "total";
    private static final String PLATE = "placa";

    /** Parsed once, so a stop marked reached stays marked. */
    private List<RideStop> stops;

    /**
     * Parse creates registered subclasses through this public no-argument constructor.
     */
    public Ride2() {
    }

    /**
     * Returns a pointer to an existing ride with only its id set; its other fields stay empty
     * until it is fetched.
     */
    public static Ride2 create(String objectId) {
        return ParseObject.createWithoutData(Ride2.class, objectId);
    }

    /**
     * Parse's getBoolean gives false when the column is missing, so an unset flag here and in the
     * two flags below reads as off.
     */
    public boolean getAutoRaise() {
        return getBoolean(AUTO_RAISE);
    }

    public void setAutoRaise(boolean autoRaise) {
        put(AUTO_RAISE, autoRaise);
    }

    public boolean isPriceEditable() {
        return getBoolean(PRICE_EDITABLE);
    }

    public void setPriceEditable(boolean priceEditable) {
        put(PRICE_EDITABLE, priceEditable);
    }

    public boolean isProposalMode() {
        return getBoolean(PROPOSAL_MODE);
    }

    public void setProposalMode(boolean proposalMode) {
        put(PROPOSAL_MODE, proposalMode);
    }

    @Nullable
    public ParseObject getDriver() {
        return getParseObject(Constants.DRIVER);
    }

    @Nullable
    public ParseObject getStatus() {
        return getParseObject(Constants.RIDE_STATUS);
    }

    /**
     * Returns the same pointer as getStatus.
     */
    @Nullable
    public ParseObject getRideStatusObject() {
        return getStatus();
    }

    /** The ride's service, which carries its icon. */
    @Nullable
    public ParseObject getService() {
        return getParseObject(Constants.SERVICE);
    }

    @Nullable
    public ParseObject getPaymentObject() {
        return getParseObject(Constants.PAYMENT_METHOD);
    }

    @Nullable
    public String getSecondRideId() {
        // Only the pointer's id is read, so the second ride does not need to be fetched.
        ParseObject second = getParseObject(Constants.KEY_SECOND_RIDE);
        return second != null ? second.getObjectId() : null;
    }

    @Nullable
    public String getPickupAddress() {
        return getString(Constants.ORIGIN_ADDRESS);
    }

    @Nullable
    public String getDestinationAddress() {
        return getString(Constants.DESTINATION_ADDRESS);
    }

    @Nullable
    public ParseGeoPoint getOrigin() {
        return getParseGeoPoint(Constants.ORIGIN_LOCATION);
    }

    /** The first [lat, lng] pair of the destination coordinates. */
    @Nullable
    public ParseGeoPoint getDestination() {
        // Example: [[-23.5, -46.6], [-23.6, -46.7]] gives the point (-23.5, -46.6). A missing
        // array, a first item that is not an array, or a pair with fewer than two values gives
        // null.
        JSONArray points = getJSONArray(Constants.DESTINATION_COORDINATES);
        JSONArray point = points != null ? points.optJSONArray(0) : null;
        if (point == null || point.length() < 2) {
            return null;
        }
        return new ParseGeoPoint(point.optDouble(0), point.optDouble(1));
    }

    @Nullable
    public Number getPrice() {
        // The estimate is stored as text: "12.50" gives 12.5, while "12,50" or any other text that
        // cannot be parsed gives null instead of an exception.
        String price = getString(Constants.ESTIMATED_PRICE);
        try {
            return price != null ? Double.valueOf(price) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public Number getTotal() {
        return getNumber(TOTAL);
    }

    @Nullable
    public String getPlate() {
        return getString(PLATE);
    }

    @Nullable
    public String getTrackingCode() {
        return getString(Constants.RIDE_CODE);
    }

    /** A ride asked for someone else must have its driver confirmed by the passenger. */
    public boolean needsDriverConfirmation() {
        JSONObject otherInfos = getJSONObject("otherInfos");
        // Only the key's presence counts; its value, even false or null, is not looked at.
        return otherInfos != null && otherInfos.has("requestingSomeone");
    }

    /** The stops between origin and destination, as [{name, latitude, longitude, description}]. */
    @Nullable
    public List<RideStop> getWaypoints() {
        // A missing waypoints column returns null without caching, so a later call reads the
        // column again.
        if (stops == null) {
            JSONArray list = getJSONArray(WAYPOINTS);
            if (list == null) {
                return null;
            }
            stops = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject stop = list.optJSONObject(i);
                if (stop != null) {
                    // Items that are not objects are skipped, and a stop missing latitude or
                    // longitude gets NaN from optDouble. Every stop starts out not reached.
                    stops.add(new RideStop(stop.optDouble("latitude"), stop.optDouble("longitude"), false));
                }
            }
        }
        return stops;
    }
}
