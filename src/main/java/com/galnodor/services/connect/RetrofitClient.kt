/*
 * Builds OkHttp clients and Retrofit services for three geocoding providers and for file
 * downloads, and each create call produces a fresh client and service. Provider credentials travel
 * as query parameters added by interceptors: key for LocationIQ, access_token for Mapbox and
 * apiKey for HERE. Only the LocationIQ service uses createHttpClientBuilder, so only it gets the
 * 12-second timeouts, the disabled cache and the package and X-Mobapps-Path headers; the other
 * services use default OkHttp clients.
 */
package com.galnodor.services.connect

import android.util.Log
import com.galnodor.services.FileDownloadApi
import com.galnodor.services.geocoding.HereApi
import com.galnodor.services.geocoding.LocationIqApi
import com.galnodor.services.geocoding.MapboxApi
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private const val TAG = "RetrofitClient"

    private const val LOCATIONIQ_BASE_URL = "https://api.locationiq.com/v1/"
    private const val MAPBOX_BASE_URL = "https://api.mapbox.com/geocoding/v5/"
    private const val HERE_BASE_URL = " https://autosuggest.search.hereapi.com/v1/"


    /**
     * Returns the builder unbuilt so callers can add interceptors that run after these. Only
     * addPackageHeader == true adds the package header; false and null skip it.
     */
    @JvmStatic
    fun createHttpClientBuilder(addPackageHeader: Boolean? = true): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)

        builder.cache(null)
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(12L, TimeUnit.SECONDS)
            .writeTimeout(12L, TimeUnit.SECONDS)

        // addHeader appends, so a request that already has a package header ends up with two
        // values.
        if (addPackageHeader == true) {
            builder.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original: Request = chain.request()

                    val request: Request = original.newBuilder()
                        .addHeader("package", "com.example.client.app")
                        .build()

                    return chain.proceed(request)
                }

            })
        }

        // header replaces any earlier value; a URL ending in /v1/search?q=a gives /v1/search,
        // because the query is not part of the encoded path.
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original: Request = chain.request()

                val request: Request = original.newBuilder()
                    .header("X-Mobapps-Path", original.url().encodedPath())
                    .build()

                return chain.proceed(request)
            }

        })
        return builder
    }

    /**
     * Appends access_token to every request URL, so .../x.json?limit=1 becomes
     * .../x.json?limit=1&access_token=<token>; an existing access_token parameter would stay as a
     * second value.
     */
    class AccessTokenInterceptor(private val accessToken: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val url: HttpUrl =
                chain.request().url().newBuilder().addQueryParameter("access_token", accessToken).build()

            val request: Request = chain.request().newBuilder().url(url).build()

            return chain.proceed(request)
        }
    }

    /**
     * Works like AccessTokenInterceptor but adds the parameter under the name apiKey.
     */
    class ApiKeyInterceptor(private val apiKey: String) : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val url: HttpUrl =
                chain.request().url().newBuilder().addQueryParameter("apiKey", apiKey).build()

            val request: Request = chain.request().newBuilder().url(url).build()

            return chain.proceed(request)
        }
    }

    @JvmStatic
    fun createLocationIqApi(apiKey: String?): LocationIqApi {
        val builder = createHttpClientBuilder()
        // Added after the shared interceptors, so it runs after them, and every request also gets
        // format=json.
        builder.addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val url: HttpUrl = chain.request().url().newBuilder()
                    .addQueryParameter("key", apiKey)
                    .addQueryParameter("format", "json")
                    .build()
                return chain.proceed(
                    chain.request().newBuilder().url(url).build()
                )
            }
        })
        return Retrofit.Builder()
            .baseUrl(LOCATIONIQ_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
            .create(LocationIqApi::class.java)
    }

    /**
     * No timeouts, cache setting, package header or path header are set here, so OkHttp defaults
     * apply.
     */
    fun createMapboxApi(accessToken: String): MapboxApi {
        val client = OkHttpClient.Builder()
            .addInterceptor(AccessTokenInterceptor(accessToken))
            .build()

        return Retrofit.Builder()
            .baseUrl(MAPBOX_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(MapboxApi::class.java)
    }

    fun createHereApi(apiKey: String): HereApi {
        val client = OkHttpClient.Builder()
            .addInterceptor(ApiKeyInterceptor(apiKey))
            .build()

        return Retrofit.Builder()
            .baseUrl(HERE_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
            .create(HereApi::class.java)
    }

    /**
     * Retrofit needs a base URL; an absolute fileUrl passed to downloadFile replaces it, while a
     * relative one resolves against it.
     */
    private val FILES_BASE_URL = "https://files.example/"
    fun createFileDownloadApi(): FileDownloadApi {
        Log.d(TAG, "chatRequestBuilder:")
        val builder = OkHttpClient.Builder()

        return Retrofit.Builder()
            .baseUrl(FILES_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()
            .create(FileDownloadApi::class.java)
    }
}
