/*
 * Declares a Retrofit GET call whose full target URL is supplied per call.
 */
package com.galnodor.services

import retrofit2.http.GET
import retrofit2.http.Url
import okhttp3.ResponseBody
import retrofit2.Call

interface FileDownloadApi {
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody?>
}
