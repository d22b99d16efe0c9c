/*
 * Base activity that lazily installs the layout's R.id.toolbar as the support action bar and
 * offers title and back-arrow helpers on top of it. It shows view messages as long toasts and
 * exposes the application cast to MobAppsApplication. The toolbar lookup happens on first use, so
 * subclasses must call setContentView before any of these helpers.
 */
package com.galnodor.ui.base

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.utils.runWithContext
import com.galnodor.ui.base.BaseView

open class BaseActivity : AppCompatActivity(), BaseView {

    private var toolbar: Toolbar? = null

    /**
     * The lookup is skipped once a toolbar is cached. If findViewById returns null, the field
     * stays null and the next call looks again.
     */
    private fun initToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar)
            setSupportActionBar(toolbar)
        }
    }

    override fun showMessage(messageRes: Int) {
        runWithContext(this) {
            Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
        }
    }

    protected fun setupActionBar() {
        initToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
    }

    /**
     * The cast throws ClassCastException if the running application is not a MobAppsApplication.
     */
    protected val mobApplication: MobAppsApplication get() = (application as MobAppsApplication)

    protected fun getToolbar(): Toolbar? = toolbar

    /**
     * This only replaces the cached reference and does not call setSupportActionBar. It also stops
     * initToolbar from looking up the view again.
     */
    protected fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }

    protected fun setActionBarTitleRes(titleRes: Int) {
        if (toolbar == null) {
            initToolbar()
        }
        supportActionBar?.setTitle(titleRes)
    }

    protected fun setActionBarTitle(title: String) {
        if (toolbar == null) {
            initToolbar()
        }
        supportActionBar?.setTitle(title)
    }


}
