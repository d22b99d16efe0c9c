/*
 * loadConfig, fetchIntegrations and the city query run in that order, all inside runCatching. One
 * list of every city serves both the city override and the enabledCities text. The session is
 * written only at the last step, after everything else succeeded.
 */
package com.galnodor.core.config

import com.galnodor.data.SessionManager
import com.galnodor.models.RealtimeConfig
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galnodor.models.AppConfig as ServerConfig

/**
 * Loads the app settings: the server configuration row, the integrations the server allows for
 * this app's signature, and the overrides of the client's city. The result is stored in the
 * session; a failure leaves the previous settings in place.
 */
class AppConfig(private val session: SessionManager) {

    suspend fun load(hashKey: String, cityId: String? = null): Result<RealtimeConfig> = runCatching {
        val config = ServerConfig.loadConfig()
        config.applyIntegrations(ServerConfig.fetchIntegrations(hashKey))
        val cities = withContext(Dispatchers.IO) { ParseQuery<ParseObject>(CITY_CLASS).find() }
        // A null cityId, or a city without passenger settings, matches nothing and leaves the
        // server defaults in place.
        cities.firstOrNull { it.objectId == cityId }?.getJSONObject(PASSENGER_SETTINGS)?.let {
            config.setOverrideSettings(it)
            config.setBoardingFee(it)
        }
        // enabledCities lists the names of all cities, not only the client's, for example "A, B";
        // cities without a name are skipped.
        config.buildSettings().also { settings ->
            settings.enabledCities = cities.mapNotNull { it.getString(CITY_NAME) }.joinToString(", ")
            session.saveConfig(settings)
        }
    }

    companion object {
        private const val CITY_CLASS = "Cidade"
        private const val CITY_NAME = "nome"
        private const val PASSENGER_SETTINGS = "configuracoes_app_passageiro"
    }
}
