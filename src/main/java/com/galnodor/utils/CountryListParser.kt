/*
 * Turns raw key-value maps into CountryConfig objects by converting each one to JSON with Gson and
 * parsing it back.
 */
package com.galnodor.utils

import com.google.gson.Gson

import com.galnodor.models.CountryConfig

import java.util.ArrayList
import java.util.HashMap

object CountryListParser {
    fun parseCountries(countriesArray: ArrayList<HashMap<Any, Any>>): ArrayList<CountryConfig> {
        return ArrayList<CountryConfig>().apply {
            // An empty input gives a list holding one default CountryConfig, never an empty list.
            when (countriesArray.isNotEmpty()) {
                true -> countriesArray.forEach { country ->
                    add(Gson().fromJson(Gson().toJsonTree(country).toString(), CountryConfig::class.java))
                }
                else -> add(CountryConfig())
            }
        }
    }
}
