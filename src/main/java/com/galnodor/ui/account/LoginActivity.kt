/*
 * Shows the login layout and forwards a granted permission result to the sign-up screen, so its
 * photo step can continue.
 */
package com.galnodor.ui.account

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.R
import com.galnodor.core.PermissionManager
import com.galnodor.ui.account.singup.SignUpFragment

/**
 * Hosts the sign-in and sign-up screens (navigation graph xml/login_navigation, starting at
 * sign-in).
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    /** Sign-up asks for the permission before its photo step; once granted, that step goes on. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the shared request code with every permission granted counts. An empty result
        // array, which comes from an interrupted request, is ignored.
        if (requestCode == PermissionManager.REQUEST_CODE && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            // Sign-up sits inside a navigation host, so its fragment is looked up among each top
            // fragment's children; if none is shown, nothing happens.
            supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<SignUpFragment>()
                .firstOrNull()
                ?.showPhotoStep()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)
    }
}
