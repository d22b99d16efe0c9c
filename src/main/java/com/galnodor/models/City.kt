package com.galnodor.models

/** A city served by the app ("Cidade" row). */
data class City(var name: String? = null)
