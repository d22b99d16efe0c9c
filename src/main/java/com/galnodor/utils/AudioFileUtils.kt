/*
 * Converts audio between Base64 text and files: one function decodes Base64 into a file, the other
 * reads a whole file into memory, and both print any exception instead of throwing it.
 */
package com.galnodor.utils

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object AudioFileUtils {

    fun saveBase64Audio(base64AudioData: String, fileName: File) {
        try {
            val decoder = base64AudioData.toByteArray()
            // Malformed Base64 throws here, before the file is created. Every failure is only
            // printed, never reported to the caller.
            val audio = Base64.decode(decoder, Base64.DEFAULT)
            FileOutputStream(fileName).use { fos -> fos.write(audio) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun readFileBytes(selectedPath: String): ByteArray? {
        try {
            val bos = ByteArrayOutputStream()
            FileInputStream(
                File(
                    selectedPath
                )
            ).use { fis ->
                val buffer = ByteArray(1024)
                var read = 0

                // Reads up to 1024 bytes per pass until read returns -1, copying only the bytes
                // actually read, so a short final chunk adds no stale buffer data.
                while (-1 != (fis.read(buffer).also { read = it })) {
                    bos.write(buffer, 0, read)
                }
            }

            return bos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only when opening or reading failed; an empty file yields an empty array, not
        // null.
        return null
    }
}
