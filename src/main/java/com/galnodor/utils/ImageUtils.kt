/*
 * Gathers stateless bitmap helpers for a camera flow: JPEG encoding, decoding a camera Image, EXIF
 * rotation, rotating bitmaps or photos, and saving into the shared Pictures collection.
 * compressToJpeg, getExifRotation and rotatePhoto turn failures into null or 0, while
 * saveBitmapToGallery throws.
 */
package com.galnodor.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.Image
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.SparseIntArray
import android.view.Surface
import io.fotoapparat.result.BitmapPhoto
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.Date

object ImageUtils {
    private const val TAG = "ImageUtils"

    private val ROTATION_BY_ORIENTATION = SparseIntArray().apply {
        append(Surface.ROTATION_0, 0)
        append(Surface.ROTATION_90, 90)
        append(Surface.ROTATION_180, 180)
        append(Surface.ROTATION_270, 270)
    }

    /**
     * Returns null only when compress throws.
     */
    fun compressToJpeg(bitmap: Bitmap, quality: Int): ByteArray? {
        try {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
            return stream.toByteArray().also {
                stream.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun imageToBitmap(image: Image): Bitmap? {
        // Only plane 0 is read, which holds the whole frame for JPEG-format images;
        // decodeByteArray gives null for undecodable bytes, and reading drains the buffer.
        val buffer: ByteBuffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    // Lê a rotação em graus a partir da orientação EXIF do arquivo
    fun getExifRotation(path: String?) = try {
        // A null path, a missing tag, any mirrored orientation and any read failure all give 0.
        if (path == null) 0
        else {
            val file = File(path)
            when(ExifInterface(file.absolutePath).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        // With filtering on, a 90-degree turn of a 400x300 bitmap yields 300x400.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun rotatePhoto(photo: BitmapPhoto): BitmapPhoto? {
        return try {
            // Rotaciona a imagem
            val matrix = Matrix()
            // Rotating by the negated rotationDegrees and returning 0 marks the result as upright;
            // 90 gives a counterclockwise quarter turn.
            matrix.postRotate(-photo.rotationDegrees.toFloat())
            val rotatedBitmap = Bitmap.createBitmap(photo.bitmap, 0, 0, photo.bitmap.width, photo.bitmap.height, matrix, true)
            BitmapPhoto(rotatedBitmap, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Throws(Exception::class)
    fun saveBitmapToGallery(contentResolver: ContentResolver, image: Bitmap): Uri {
        val imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentValues = ContentValues().apply {
            // The name comes from Date().toString(); RELATIVE_PATH needs API 29 or newer.
            put(MediaStore.Images.Media.DISPLAY_NAME, "${Date()}_photoapp.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        // If no output stream opens for the inserted row, takeIf drops the uri and the method
        // throws.
        return contentResolver.insert(imageCollection, contentValues)?.takeIf {
            contentResolver.openOutputStream(it)?.use { stream ->
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            } != null
        } ?: throw Exception("fail to get file uri")
    }
}
