/*
 * Each create call gives a new AppConfig bound to the session passed in; factory returns this same
 * object.
 */
package com.galnodor.core.config

import com.galnodor.data.SessionManager

/**
 * Makes the settings loader that stores what it loads in the given session.
 */
object CoreConfig {

    val factory: CoreConfig get() = this

    fun create(session: SessionManager): AppConfig = AppConfig(session)
}
