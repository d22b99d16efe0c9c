/*
 * Plain mutable holder for the driver details a passenger sees during a ride, filled through its
 * setters and read through its getters. Besides identity and vehicle fields, it keeps a rating, a
 * ride count, months of service, the driver's app installation and a map of document situations.
 */
package com.galnodor.models;

import java.util.HashMap;

/**
 * The driver serving a ride, as shown to the passenger.
 */
public class Driver {
    /** The driver's row id on the server, which the client's driver lists hold. */
    private String id;
    private String name;
    private String phone;
    private String photoUrl;
    private String model;
    private String plate;
    private DeviceInfo deviceInfo;
    /**
     * Defaults to 0.0 until set, just as rides and serviceTimeInMonths default to 0.
     */
    private double avaliation;
    private int rides;
    private int serviceTimeInMonths;
    /**
     * Starts as an empty map, so getDriverDocs is non-null unless setDriverDocs is given null. The
     * getter hands out this same map, so edits made through it change this driver.
     */
    private HashMap<String, String> driverDocs = new HashMap<>();

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getPhotoUrl() { return photoUrl; }

    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }

    public String getModel() { return model; }

    public void setModel(String model) { this.model = model; }

    public String getPlate() { return plate; }

    public void setPlate(String plate) { this.plate = plate; }

    /** The driver's app installation, which tells the chat what the driver's app supports. */
    public DeviceInfo getDeviceInfo() { return deviceInfo; }

    public void setDeviceInfo(DeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

    public double getAvaliation() { return avaliation; }

    public void setAvaliation(double avaliation) { this.avaliation = avaliation; }

    /** Finished rides. */
    public int getRides() { return rides; }

    public void setRides(int rides) { this.rides = rides; }

    public int getServiceTimeInMonths() { return serviceTimeInMonths; }

    public void setServiceTimeInMonths(int months) { this.serviceTimeInMonths = months; }

    /** Situation of each checked document, by type (driversLicense, criminalRecord, vehicleDocument). */
    public HashMap<String, String> getDriverDocs() { return driverDocs; }

    /**
     * Stores the given map itself rather than a copy, so later changes by the caller show through
     * getDriverDocs.
     */
    public void setDriverDocs(HashMap<String, String> driverDocs) { this.driverDocs = driverDocs; }
}
