/*
 * Stateless helpers shared by the screens: picking the ride category from a service's type and
 * vehicle, turning Parse rows into the app's models, formatting numbers, and device actions such
 * as geocoding, calling, sharing and restarting. Many members are second names that forward to
 * another one, so either name gives the same result. getVehicleInfo and getAddressFromLatLng block
 * on network or geocoder work and belong off the main thread.
 */
package com.galnodor.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.util.Base64
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.data.RideStatus
import com.galnodor.data.SessionManager
import com.galnodor.models.Driver
import com.galnodor.models.DriverModel
import com.galnodor.models.category.Category
import com.galnodor.models.category.CategoryWithMoto
import com.galnodor.models.category.CategoryWithoutMoto
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.parse.ParseObject
import java.security.SecureRandom
import java.text.DecimalFormat
import kotlin.math.roundToInt

object AppUtils {

    /**
     * Compared with the vehicle fields without regard to case, and also passed as the vehicle of
     * the plain motorcycle category.
     */
    private const val MOTORCYCLE = "moto"

    /** The app's signature hash, sent to the server, which checks it against the known ones. */
    @JvmStatic
    fun getSHA(context: Context): String = AppSignatureHelper(context).appSignatures.firstOrNull() ?: ""

    // ---- Categories ----

    /**
     * Motorcycle vehicles give the motorcycle categories, delivery services the delivery ones;
     * anything else is a car ride.
     */
    @JvmStatic
    fun buildCategory(context: Context, model: DriverModel?): Category {
        // vehicle wins over vehicleType when both are set. A null model or null fields compare as
        // not equal, which gives a car ride. Example: vehicle null with vehicleType "MOTO" counts
        // as a motorcycle.
        val isMoto = (model?.vehicle ?: model?.vehicleType).equals(MOTORCYCLE, ignoreCase = true)
        val isDelivery = model?.type.equals(Constants.DELIVERY_TYPE, ignoreCase = true)
        // Delivery is tested first, so a delivery service on a motorcycle gets CategoryWithMoto
        // rather than the plain motorcycle category.
        return when {
            isDelivery && isMoto -> CategoryWithMoto(context)
            isDelivery -> CategoryWithoutMoto(context, 3, R.drawable.ic_category_delivery_car)
            isMoto -> Category(context, 1, R.drawable.ic_category_motorcycle, MOTORCYCLE)
            else -> CategoryWithoutMoto(context)
        }
    }

    @JvmStatic
    fun getServiceMessages(context: Context, service: DriverModel?): Category = buildCategory(context, service)

    /** The category of the locally saved service [categoryId]; a car ride when it is unknown. */
    @JvmStatic
    fun findCategory(context: Context, categoryId: String?): Category =
        buildCategory(context, categoryId?.let { DriverModel.findById(context, it) })

    /**
     * Same lookup as findCategory and getMessages: a null id skips the local search and gives a
     * car ride.
     */
    @JvmStatic
    fun getCategoryFromService(context: Context, serviceId: String?): Category = findCategory(context, serviceId)

    /** The category of the service the current ride was requested with. */
    @JvmStatic
    fun categoryForDriver(context: Context, driver: SessionManager.RideDriver): Category =
        findCategory(context, driver.getCategoryId())

    /** [messageSet] is the id of the service whose texts apply. */
    @JvmStatic
    fun getMessages(context: Context, messageSet: String?): Category = findCategory(context, messageSet)

    // ---- Parse objects ----

    /** A service row ("Servicos") as shown in the service list, without prices. */
    @JvmStatic
    fun toService(service: ParseObject): DriverModel = DriverModel().apply {
        id = service.objectId
        name = service.getString("nome")
        description = service.getString("description")
        iconUrl = service.getParseFile("icone")?.url
        iconBase64 = service.getString("iconBase64")
        // An empty mapIcon string is stored as null, so empty and missing read the same.
        mapIcon = service.getString("mapIcon")?.takeIf { it.isNotEmpty() }
        // The default column wins when present, even when false; otherwise the ativo flag decides.
        // getBoolean reads a missing column as false.
        isDefault = if (service.containsKey("default")) service.getBoolean("default") else service.getBoolean("ativo")
        (service.get("tipo") as? Map<*, *>)?.let {
            // tipo holds a nested map whose tipo and veiculo keys give the type and vehicle; when
            // it is not a map, both stay unset.
            type = it["tipo"] as? String
            vehicle = it["veiculo"] as? String
        }
    }

    /** The vehicle data of a driver row. */
    @JvmStatic
    fun createDriverModel(driver: ParseObject?): DriverModel = DriverModel().apply {
        // A null row gives a model with every field left unset.
        if (driver == null) return@apply
        id = driver.objectId
        name = driver.getString("nome")
        vehicleType = driver.getString("vehicleType")
        markerImage = driver.getString("markerImage")
        // The icon flag is null when the column is absent, so a missing value stays distinct from
        // false; online reads false when absent.
        alternateIcon = if (driver.containsKey("alternateIcon")) driver.getBoolean("alternateIcon") else null
        isOnline = driver.getBoolean("online")
    }

    /** Name, phone and photo of a driver row. */
    @JvmStatic
    fun parseDriver(driver: ParseObject): Driver = Driver().apply {
        name = driver.getString("nome")
        phone = driver.getString("celular")
        photoUrl = driver.getParseFile("foto")?.url
    }

    /**
     * The driver's vehicle on [rideObject] together with the ride's service type. Blocking: the
     * driver and service rows are fetched when not loaded yet.
     */
    @JvmStatic
    fun getVehicleInfo(rideObject: ParseObject): DriverModel {
        // fetchIfNeeded makes a synchronous network call for a row that holds only its id.
        val model = createDriverModel(rideObject.getParseObject(Constants.KEY_DRIVER_DATA)?.fetchIfNeeded<ParseObject>())
        rideObject.getParseObject(Constants.SERVICE)?.fetchIfNeeded<ParseObject>()?.let {
            // The service's nested tipo.tipo becomes the type. A service row without the map sets
            // the type to null, and a ride without a service leaves it unset.
            model.type = (it.get("tipo") as? Map<*, *>)?.get("tipo") as? String
        }
        return model
    }

    /** Route points sent by the server as [lat, lng] pairs or {lat, lng} maps. */
    @JvmStatic
    fun toLatLngList(points: List<*>): List<LatLng> = points.mapNotNull { point ->
        when (point) {
            is List<*> -> LatLng((point[0] as Number).toDouble(), (point[1] as Number).toDouble())
            is Map<*, *> -> LatLng((point["lat"] as Number).toDouble(), (point["lng"] as Number).toDouble())
            else -> null
        }
    }

    // ---- Numbers and text ----

    @JvmStatic
    fun distanceInMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val result = FloatArray(1)
        // distanceBetween writes the distance in metres into the first slot of the array.
        android.location.Location.distanceBetween(lat1, lng1, lat2, lng2, result)
        return result[0].toDouble()
    }

    /** At most two decimals, without trailing zeros: 2.50 gives "2.5". */
    @JvmStatic
    fun formatDecimal(value: Double): String = DecimalFormat("#.##").format(value)

    /**
     * Kilometres go through formatDecimal unchanged, so 3.0 gives "3". DecimalFormat follows the
     * default locale, so 2.5 may read "2,5".
     */
    @JvmStatic
    fun formatDistance(km: Double): String = formatDecimal(km)

    @JvmStatic
    fun decodeBitmap(base64: String?): Bitmap? {
        // A null string returns null before decoding. Malformed Base64 throws, and bytes that are
        // not an image make decodeByteArray return null.
        val bytes = Base64.decode(base64 ?: return null, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which gives 5, and 120 dp at
     * density 2 gives 240.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /** [length] random digits. */
    @JvmStatic
    fun randomCode(length: Int): String {
        // Each digit is drawn on its own from 0 to 9, so leading zeros are kept: length 4 can give
        // "0371".
        val random = SecureRandom()
        return (1..length).joinToString("") { random.nextInt(10).toString() }
    }

    // ---- Device ----

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = ViewUtils.isNetworkAvailable(context)

    @JvmStatic
    fun isOnline(context: Context): Boolean = isNetworkAvailable(context)

    /** The first address found at [latLng], or null. Blocking: call it off the main thread. */
    @JvmStatic
    fun getAddressFromLatLng(latLng: LatLng, context: Context): Address? = try {
        // Only one result is asked for; any geocoder failure, such as having no network, is logged
        // and gives null.
        @Suppress("DEPRECATION")
        Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /** Dials [phone]; without the call permission it is requested with [requestCode] instead. */
    @JvmStatic
    fun callNumber(activity: Activity, phone: String, requestCode: Int) {
        // Without the permission nothing is dialled now; the caller must dial again from its
        // permission result for requestCode.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), requestCode)
            return
        }
        // ACTION_CALL places the call at once, with no dial-pad step.
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }

    @JvmStatic
    fun callPhone(activity: Activity, phone: String, requestCode: Int) = callNumber(activity, phone, requestCode)

    @JvmStatic
    fun shareText(activity: Activity, text: String, title: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, title))
    }

    @JvmStatic
    fun showSnackbar(activity: Activity, message: String, textColor: Int, backgroundColor: Int) {
        // The snackbar is anchored to the activity's content root; if the text view is not found,
        // the text colour is left as it is.
        val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
        snackbar.view.setBackgroundColor(backgroundColor)
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.setTextColor(textColor)
        snackbar.show()
    }

    @JvmStatic
    fun showNotice(activity: Activity, title: String, message: String) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    // ---- App state ----

    /** Forgets the ride being requested, as after a failed request. */
    @JvmStatic
    fun clearRideData(context: Context) {
        // The application context must be MobAppsApplication, or the cast throws.
        val session = (context.applicationContext as MobAppsApplication).dataStore
        session.setSearchingDriver(false)
        session.setRideStatus(RideStatus.NONE)
    }

    /** Starts the app again from its launcher screen, on a new task. */
    @JvmStatic
    fun restartApp(context: Context) {
        // Without a launcher intent nothing happens. The flags clear the current task, so the
        // launcher screen starts with no back stack.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
