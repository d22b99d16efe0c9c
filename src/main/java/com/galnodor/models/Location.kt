package com.galnodor.models

/**
 * A server file (name and URL), such as the splash background.
 */
class Location(val name: String, val url: String)
