/*
 * Drives the driver-list screens through Parse cloud functions, casting its single view to
 * whichever interface each call needs. start builds the container's pages from the session's
 * settings. load fetches one list by key on a coroutine, maps its rows into Driver objects and
 * posts them to the main thread. selectDriver removes a driver and then reloads the same list.
 * Failures are printed and reported with one shared message.
 */
package com.galnodor.ui.drivers

import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.Driver
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import kotlinx.coroutines.launch

/**
 * The client's favourite and blocked drivers (the Cliente arrays "favoriteDrivers" and
 * "blackList"). The container ([DriverSelectionView]) gets the lists the settings enable; each
 * list ([DriversView]) shows its drivers and takes one off.
 */
class DriversPresenter<V>(private val view: V, private val sessionManager: SessionManager) : BasePresenter() {

    /** Which driver lists the app's settings turn on. */
    interface DriverListsConfig {
        fun hasFavoriteList(): Boolean

        fun hasBlackList(): Boolean
    }

    fun start() {
        val settings = sessionManager.settings
        (view as DriverSelectionView).setupPages(object : DriverListsConfig {
            override fun hasFavoriteList() = settings.favoriteListDriver

            override fun hasBlackList() = settings.blackListDriver
        })
    }

    fun load(listKey: String) {
        launch {
            try {
                // A null answer counts as an empty list; each field is cast to String?, so a
                // non-string value throws and lands in the catch below.
                val drivers = ParseCloud.callFunction<List<Map<String, Any?>>>("getDrivers", mapOf("list" to listKey))
                    .orEmpty()
                    .map { row ->
                        Driver().apply {
                            id = row["id"] as String?
                            name = row["name"] as String?
                            model = row["model"] as String?
                            plate = row["plate"] as String?
                            photoUrl = row["photoUrl"] as String?
                        }
                    }
                // No drivers at all shows the list's empty page.
                ViewUtils.runOnMain { (view as DriversView).showDrivers(drivers.ifEmpty { null }) }
            } catch (e: Exception) {
                e.printStackTrace()
                ViewUtils.runOnMain { (view as DriversView).showMessage(R.string.drivers_load_error) }
            }
        }
    }

    /** Takes [driver] off the list named [listKey], then shows the list as it now stands. */
    fun selectDriver(driver: Driver, listKey: String) {
        launch {
            try {
                // The removal's return value is ignored; load runs only if the call didn't throw,
                // and it launches its own coroutine.
                ParseCloud.callFunction<Any>("removeDriver", mapOf("list" to listKey, "driverId" to driver.id))
                load(listKey)
            } catch (e: Exception) {
                e.printStackTrace()
                ViewUtils.runOnMain { (view as DriversView).showMessage(R.string.drivers_load_error) }
            }
        }
    }
}
