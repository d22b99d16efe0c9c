/*
 * Empty service types, one per geocoding provider, for Retrofit to implement.
 */
package com.galnodor.services.geocoding

// Retrofit services of the geocoding providers built by RetrofitClient. No code calls an endpoint
// on them yet, so they declare none.

interface LocationIqApi

interface MapboxApi

interface HereApi
