package com.galnodor.utils

import android.content.Context

import com.galnodor.models.Location

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves Parse files into the app's cache directory.
 */
class ParseFileCacher(private val context: Context) {

    companion object {
        const val INVALID_FILE_NAME = "invalid_file_name"
    }

    /** Caches the Parse file referenced by [location] into the cache directory and returns its
     * file name, or [INVALID_FILE_NAME] on failure. An already cached file is not written again. */
    suspend fun cacheParseFile(location: Location) : String = withContext(Dispatchers.IO) {
        // Any failure in the download or the write ends in INVALID_FILE_NAME instead of an
        // exception.
        try {
            location.apply parseFile@{
                File(context.cacheDir, name).apply {
                    // A cached file with the same name counts as already cached. Its content is
                    // not compared, so the file is not rewritten.
                    if (exists() && this.name == this@parseFile.name) {
                        return@withContext this@parseFile.name
                    }
                }.run {
                    // Missing data is treated as a failure
                    return@withContext URL(this@parseFile.url).readBytes().let { data ->
                        try {
                            // Writes the whole byte array in one call. A write error is reported
                            // as INVALID_FILE_NAME.
                            FileOutputStream(this).apply {
                                write(data)
                                close()
                            }
                            this@parseFile.name
                        } catch (e: Exception) {
                            e.printStackTrace()
                            INVALID_FILE_NAME
                        }
                    } ?: throw Exception("data is null")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only after an exception in the outer try, including the null-data case.
        return@withContext INVALID_FILE_NAME
    }
}
