/*
 * Robolectric tests, run on a plain Application, of AppUtils.buildCategory and
 * Double.formatPriceWithCurrency. buildCategory receives DriverModel objects with only type and
 * vehicle, or vehicleType, set. The tests check which category class is built and which
 * waiting_messages entry each category returns. The price test stores country and realtime
 * settings through SessionManager. resetSettings then saves a default RealtimeConfig, so
 * removeDecimalsFormat does not stay on for later tests.
 */
package com.galnodor.utils

import android.app.Application
import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.models.CountryConfig
import com.galnodor.models.DriverModel
import com.galnodor.models.RealtimeConfig
import com.galnodor.models.category.Category
import com.galnodor.models.category.CategoryWithMoto
import com.galnodor.models.category.CategoryWithoutMoto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Which texts a service's category shows, and how prices are written. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CategoryAndPriceTest {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun service(type: String?, vehicle: String?) = DriverModel().apply {
        this.type = type
        this.vehicle = vehicle
    }

    @Test
    fun serviceTypeAndVehiclePickTheCategoryTexts() {
        val texts = context.resources.getStringArray(R.array.waiting_messages)
        val car = AppUtils.buildCategory(context, service("RIDE", "carro"))
        val moto = AppUtils.buildCategory(context, service("RIDE", "moto"))
        // Lowercase "delivery" with uppercase "MOTO" must still give CategoryWithMoto.
        val motoDelivery = AppUtils.buildCategory(context, service("delivery", "MOTO"))
        val carDelivery = AppUtils.buildCategory(context, service("DELIVERY", "carro"))

        assertTrue(car is CategoryWithoutMoto)
        // An exact class check: RIDE with moto gives the base Category, not one of its subclasses.
        assertEquals(Category::class.java, moto.javaClass)
        assertTrue(motoDelivery is CategoryWithMoto)
        assertTrue(carDelivery is CategoryWithoutMoto)
        // Each of the four cases must give a different message, in array order from 0 to 3.
        assertEquals(listOf(texts[0], texts[1], texts[2], texts[3]),
            listOf(car, moto, motoDelivery, carDelivery).map { it.getWaitingMessage() })
        // A driver's vehicle type stands in when the service names no vehicle.
        assertEquals("moto", AppUtils.buildCategory(context, DriverModel().apply { vehicleType = "moto" }).vehicle)
    }

    @Test
    fun pricesFollowTheCountryCurrencyAndTheIntegerSetting() {
        val session = SessionManager(context)
        session.saveCountryConfig(CountryConfig())
        // The symbol comes from the stored default CountryConfig instead of being written into the
        // test.
        val symbol = session.currency.symbol
        // Two decimals with a dot, and the symbol placed directly before the number with no space.
        assertEquals(symbol + "12.50", 12.5.formatPriceWithCurrency(context))

        session.saveConfig(RealtimeConfig(removeDecimalsFormat = true))
        // With removeDecimalsFormat on, 12.49 is written as 12 with no decimal part.
        assertEquals(symbol + "12", 12.49.formatPriceWithCurrency(context))
    }

    @After
    fun resetSettings() {
        SessionManager(context).saveConfig(RealtimeConfig())
    }
}
