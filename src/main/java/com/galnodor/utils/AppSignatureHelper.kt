package com.galnodor.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import android.util.Log

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Computes short hashes of the app's package name and signing certificates.
 */
class AppSignatureHelper(context: Context) : ContextWrapper(context) {
//---Public Instance Functions-----------------------------------------------------------------------------------------

    /**
     * Hashes of all the app signatures for the current package.
     */
    val appSignatures: ArrayList<String>
        get() {
            // Stays empty if the package lookup fails or no hash can be computed.
            val appCodes = ArrayList<String>()
            try {
                // Get all package signatures for the current package
                val packageName = packageName
                val packageManager = applicationContext
                // getSigningSignatures catches its own exceptions and returns an empty list, so a
                // failure there yields no codes instead of reaching the catch below.
                val signatures = getSigningSignatures(packageName, packageManager)
                for (signature in signatures) {

                    // For each signature create a compatible hash
                    val hash = computeHash(packageName, signature.toCharsString())
                    if (hash != null) {
                        // Adds one entry per signature that hashed, in signature order.
                        appCodes.add(String.format("%s", hash))
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "Unable to find package to obtain hash.", e)
            }
            return appCodes
        }

//---Private Instance Functions-----------------------------------------------------------------------------------------
    /**
     * Get the List of Package Signatures, or an empty list on failure.
     */
    private fun getSigningSignatures(packageName: String, context: Context): List<Signature> {
        return try {
            // From API 28 signatures come from signingInfo. Older versions read the signatures
            // field requested with GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                packageInfo.signingInfo.run {
                    // With several signers the current signers are used. Otherwise the certificate
                    // history is used, which can include earlier rotated certificates.
                    if (hasMultipleSigners()) apkContentsSigners else signingCertificateHistory
                }.asList()
            } else {
                val packageInfo = context.packageManager.getPackageInfoCompat(packageName, PackageManager.GET_SIGNATURES)
                // A null signatures array throws here and is caught below, giving an empty list.
                packageInfo.signatures!!.asList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }
    /**
     * Computes a short base64 SHA-256 hash of the package name and signature.
     */
    private fun computeHash(packageName: String, signature: String): String? {
        // Package name and the signature's char string, joined by one space, are hashed as UTF-8
        // bytes.
        val appInfo = "$packageName $signature"
        try {
            val messageDigest = MessageDigest.getInstance(HASH_TYPE)
            messageDigest.update(
                appInfo.toByteArray(StandardCharsets.UTF_8)
            )
            val hashSignature = messageDigest.digest()

            // truncated into NUM_HASHED_BYTES bytes
            val dest = ByteArray(NUM_HASHED_BYTES)
            // Keeps the first 9 of the 32 SHA-256 bytes.
            System.arraycopy(hashSignature, 0, dest, 0, NUM_HASHED_BYTES)

            // base64-encode the hash
            var base64Hash = Base64.encodeToString(dest, Base64.NO_PADDING or Base64.NO_WRAP)

            // strip down to NUM_BASE64_CHAR characters
            base64Hash = base64Hash.substring(0, NUM_BASE64_CHAR)
            Log.d(TAG, String.format("pkg: %s -- hash: %s", packageName, base64Hash))
            return base64Hash
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e)
        }
        // Reached only when SHA-256 is unavailable. The caller skips null hashes.
        return null
    }

    companion object {
        const val TAG = "AppSignatureHelper"

        private const val HASH_TYPE = "SHA-256"
        /**
         * 9 bytes encode to exactly 12 base64 characters with no padding, and the substring cuts
         * that to 11, so each code is 11 characters long.
         */
        private const val NUM_HASHED_BYTES = 9
        private const val NUM_BASE64_CHAR = 11
    }
}

/** PackageManager.getPackageInfo, with the flags overload that API 33 added when available. */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): android.content.pm.PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, flags)
    }
