/*
 * Hosts the settings screen by placing ConfigFragment in settings_container and wiring the back
 * button. All preference logic lives in the fragment.
 */
package com.galnodor.ui.configuration

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galnodor.R
import com.galnodor.databinding.ConfigActivityBinding

class ConfigActivity : AppCompatActivity() {


    private lateinit var binding: ConfigActivityBinding

    private fun initViews() {
        Log.d(TAG, "initViews:")
        binding.backButton.setOnClickListener(this::onBackButtonClick)
    }

    private fun onBackButtonClick(view: View) {
        this.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConfigActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        // This runs only on first creation. After recreation the FragmentManager restores the
        // existing fragment, and replacing it again would discard that restored instance. The
        // class simple name is used as the tag so the fragment can be found with
        // findFragmentByTag.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, ConfigFragment.newInstance(),
                    ConfigFragment::class.java.simpleName)
                .commit()
        }
    }

    companion object {
        private const val TAG = "ConfigActivity"
    }
}
