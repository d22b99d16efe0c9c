/*
 * Describes one served country: display name, ISO code, phone prefix and mask, currency symbol,
 * tax-id mask and language tag. Several getters are aliases for the same field; getIsoCode,
 * getCode, getCountryCode and isoCode all return isoCode, so callers using either naming see one
 * value.
 */
package com.galnodor.models;

/**
 * One country the app serves, as listed by the server's countriesPresent (read with Gson).
 * Fields the server leaves out keep the home-country defaults.
 */
public class CountryConfig {

    private String name = "+55 Brasil";
    private String isoCode = "BR";
    private String phonePrefix = "+55";
    private String phoneMask = "(##) #####-####";
    private boolean phoneOptional = false;
    private String currencySymbol = "R$";
    private String taxIdMask = "###.###.###-##";
    private String languageTag = "pt-BR";

    /** The name as listed, e.g. "+55 Brasil": calling code first, then the country. */
    public String getName() { return name; }

    public String getIsoCode() { return isoCode; }

    public String getCode() { return isoCode; }

    public String getCountryCode() { return isoCode; }

    public String getPhonePrefix() { return phonePrefix; }

    public String getPhoneMask() { return phoneMask; }

    /**
     * Turns every digit of the prefix into '#', so the default "+55" becomes "+##", a mask of the
     * same length.
     */
    public String getPhoneCodeMask() { return phonePrefix.replaceAll("[0-9]", "#"); }

    /**
     * False when the mask is null or empty.
     */
    public boolean hasPhoneMask() { return phoneMask != null && !phoneMask.isEmpty(); }

    public String getCurrencySymbol() { return currencySymbol; }

    public String getSymbol() { return currencySymbol; }

    public String getTaxIdMask() { return taxIdMask; }

    public String getLanguageTag() { return languageTag; }

    public String isoCode() { return isoCode; }

    public String phoneCode() { return phonePrefix; }

    public String phoneMask() { return phoneMask; }

    public String displayName() { return name; }

    public boolean isPhoneOptional() { return phoneOptional; }
}
