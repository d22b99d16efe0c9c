package com.galnodor.models

/** A price flag: its type and the hour it applies from. */
data class FlagValue(val type: Int, val schedule: Int)

/** The price flags of a service: the one in force and the next one. */
data class ServiceFlags(val next: FlagValue, val current: FlagValue)
