/*
 * Represents a ride service option with its prices and the passenger's price proposal, and
 * persists it as a Room ServiceEntity. toEntity and the private fromEntity map fields one to one,
 * renaming some of them. loadAll and findById read stored entities back into models. The proposal
 * helpers derive a price floor from finalPrice and the service's InDriveConfig, and
 * changeProposalPrice keeps proposalPrice at or above that floor.
 */
package com.galnodor.models

import android.content.Context
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.ServiceEntity

/**
 * A ride service as returned by the fare estimate (name, icon, prices, proposal settings), and
 * the vehicle and marker fields of the driver that serves a ride.
 */
class DriverModel {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var iconUrl: String? = null
    var iconBase64: String? = null
    var mapIcon: String? = null
    var type: String? = null
    var vehicle: String? = null

    /** Route price before stops, fees and discount. */
    var price = 0.0

    /** What the passenger pays. */
    var finalPrice = 0.0
    var tax = 0.0
    var farePerStop = 0.0
    var discount = 0.0
    var returnToOriginTax = 0.0
    var appFee = 0.0

    /** Surge multiplier as sent by the server, e.g. "1.5". */
    var fee: String? = null
    var stops = 0
    var flags: ServiceFlags? = null
    var inDriveConfig: InDriveConfig? = null

    /** The price the passenger proposes when the service takes proposals. */
    var proposalPrice = 0.0
    var maximumHeight = 0.0
    var maximumWeight = 0.0
    var maximumWidth = 0.0
    var maximumValue = 0.0
    var showMessage = false
    var isManual = false
    var isDefault = false
    var isProposalActive = false

    /** Driver photo (Base64) used as map marker. */
    var markerImage: String? = null
    /**
     * markerImage, vehicleType, alternateIcon and isOnline have no entity column, so models loaded
     * from the database always keep their defaults in these fields.
     */
    var vehicleType: String? = null
    var alternateIcon: Boolean? = null
    var isOnline = false

    /**
     * True when either icon source is non-null and non-empty.
     */
    val hasImage: Boolean
        get() = !iconBase64.isNullOrEmpty() || !iconUrl.isNullOrEmpty()

    /** The passenger may set the price when proposals are on and the service allows editing. */
    val isPriceEditable: Boolean
        get() = isProposalActive && inDriveConfig?.isEnabled == true

    /**
     * For example, finalPrice 40 with minimumPercent 80 gives a floor of 32. Without an
     * InDriveConfig the floor is 100%, which is the full finalPrice.
     */
    val minimumPrice: Double
        get() = finalPrice * (inDriveConfig?.minimumPercent ?: 100.0) / 100.0

    val priceStep: Double
        get() = inDriveConfig?.priceStep ?: 1.0

    fun changeProposalPrice(delta: Double) {
        // Clamps at the floor: with a floor of 32, proposalPrice 33 and delta -2, the sum 31
        // becomes 32. There is no upper bound on raising the price here.
        proposalPrice = maxOf(proposalPrice + delta, minimumPrice)
    }

    /**
     * True only when a whole step still fits above the floor. With step 1 and floor 32, a price of
     * 33 gives 32 >= 32 and allows one more decrease, while 32.5 gives 31.5 and does not.
     */
    fun canDecreasePrice(): Boolean = proposalPrice - priceStep >= minimumPrice

    fun usesAlternateIcon(): Boolean? = alternateIcon

    /**
     * A null id is stored as an empty string. tax goes to paymentFee, fee to dynamicPrice,
     * isManual to isManualPrice, proposalPrice to inDrivePrice and isProposalActive to isInDriver;
     * fromEntity reverses these names.
     */
    fun toEntity(): ServiceEntity = ServiceEntity(
        id = id ?: "",
        name = name,
        description = description,
        maximumHeight = maximumHeight,
        maximumWeight = maximumWeight,
        maximumWidth = maximumWidth,
        maximumValue = maximumValue,
        showMessage = showMessage,
        type = type,
        vehicle = vehicle,
        price = price,
        discount = discount,
        paymentFee = tax,
        farePerStop = farePerStop,
        finalPrice = finalPrice,
        returnToOriginTax = returnToOriginTax,
        appFee = appFee,
        stops = stops,
        flags = flags,
        dynamicPrice = fee,
        isDefault = isDefault,
        iconUrl = iconUrl,
        isManualPrice = isManual,
        iconBase64 = iconBase64,
        mapIcon = mapIcon,
        inDriveConfig = inDriveConfig,
        inDrivePrice = proposalPrice,
        isInDriver = isProposalActive
    )

    companion object {

        // Builds a fresh model and copies every stored column back, the reverse of toEntity.
        private fun fromEntity(entity: ServiceEntity) = DriverModel().apply {
            id = entity.id
            name = entity.name
            description = entity.description
            maximumHeight = entity.maximumHeight
            maximumWeight = entity.maximumWeight
            maximumWidth = entity.maximumWidth
            maximumValue = entity.maximumValue
            showMessage = entity.showMessage
            type = entity.type
            vehicle = entity.vehicle
            price = entity.price
            discount = entity.discount
            tax = entity.paymentFee
            farePerStop = entity.farePerStop
            finalPrice = entity.finalPrice
            returnToOriginTax = entity.returnToOriginTax
            appFee = entity.appFee
            stops = entity.stops
            flags = entity.flags
            fee = entity.dynamicPrice
            isDefault = entity.isDefault
            iconUrl = entity.iconUrl
            isManual = entity.isManualPrice
            iconBase64 = entity.iconBase64
            mapIcon = entity.mapIcon
            inDriveConfig = entity.inDriveConfig
            proposalPrice = entity.inDrivePrice
            isProposalActive = entity.isInDriver
        }

        /** The services last shown, as stored on the device; with a type, only services of it. */
        @JvmStatic
        fun loadAll(context: Context, type: String?): ArrayList<DriverModel> =
            AppRoomDatabase.getDatabase(context).serviceDao().getAll()
                .filter { type == null || it.type == type }
                .mapTo(ArrayList()) { fromEntity(it) }

        // Looks up one stored service by id synchronously on the calling thread, returning null
        // when nothing is stored under that id.
        @JvmStatic
        fun findById(context: Context, id: String): DriverModel? =
            AppRoomDatabase.getDatabase(context).serviceDao().findById(id)?.let { fromEntity(it) }
    }
}
