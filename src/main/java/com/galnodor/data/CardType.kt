/*
 * A brand of "Visa" or "VISA" gives VISA, while "amex", an empty text or null gives null.
 */
package com.galnodor.data

/**
 * Card brands the app draws with their own icon. The provider reports the brand as text ("visa",
 * "mastercard"), which is matched to the constant name ignoring case.
 */
enum class CardType {
    VISA, MASTERCARD;

    companion object {
        @JvmStatic
        fun fromBrand(brand: String?): CardType? = values().firstOrNull { it.name.equals(brand, ignoreCase = true) }

        /** Same lookup for a card's stored type, which is its brand. */
        @JvmStatic
        fun fromValue(value: String?): CardType? = fromBrand(value)
    }
}
