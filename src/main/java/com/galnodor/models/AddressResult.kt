/*
 * Carries a chosen place between screens by flattening its seven text fields and optional
 * coordinates into a Parcel and rebuilding it through CREATOR. The Parcel constructor must read
 * values in exactly the order writeToParcel writes them, because a Parcel holds no field names.
 */
package com.galnodor.models

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/**
 * A place: a short name, its address text and its coordinates, plus the street details a ride
 * request sends. Passed between screens as a Parcelable extra ("origin", "destination").
 */
class AddressResult() : Parcelable {
    var name: String? = null
    var address: String? = null
    /** Falls back to the address when no description of its own was given. */
    var description: String? = null
        get() = field ?: address
    var street: String? = null
    var number: String? = null
    var complement: String? = null
    var reference: String? = null
    var location: LatLng? = null
    /** The same coordinates under the name ConfirmActivity uses. */
    var latLng: LatLng? by ::location

    private constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        address = parcel.readString()
        // writeToParcel reads description through its getter, so a null description is sent as the
        // address. After unparceling, that address text is stored as the description itself and no
        // longer follows later changes to address.
        description = parcel.readString()
        street = parcel.readString()
        number = parcel.readString()
        complement = parcel.readString()
        reference = parcel.readString()
        // A flag of 1 means two doubles follow, latitude then longitude. With 0 nothing follows
        // and location stays null.
        if (parcel.readInt() == 1) location = LatLng(parcel.readDouble(), parcel.readDouble())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(name, address, description, street, number, complement, reference).forEach(dest::writeString)
        val point = location
        dest.writeInt(if (point == null) 0 else 1)
        point?.let {
            dest.writeDouble(it.latitude)
            dest.writeDouble(it.longitude)
        }
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "AddressResult(name=$name, address=$address, location=$location)"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressResult> {
            override fun createFromParcel(source: Parcel) = AddressResult(source)
            override fun newArray(size: Int) = arrayOfNulls<AddressResult>(size)
        }
    }
}
