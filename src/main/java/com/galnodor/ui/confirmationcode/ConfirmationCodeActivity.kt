/*
 * Screen with a switch that controls whether the confirmation code is used for rides. On creation
 * the presenter pushes the stored flag into the switch, and every later change of the switch is
 * saved back through the presenter. The back button and the OK button both leave the screen
 * through the back-press dispatcher.
 */
package com.galnodor.ui.confirmationcode

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.galnodor.MobAppsApplication
import com.galnodor.databinding.ConfirmationCodePageBinding
import com.galnodor.ui.base.BaseActivity

class ConfirmationCodeActivity : BaseActivity(), ConfirmationCodeView {

    private lateinit var presenter : ConfirmationCodePresenter
    private lateinit var binding: ConfirmationCodePageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ConfirmationCodePageBinding.inflate(layoutInflater)

        setContentView(binding.root)
        presenter = ConfirmationCodePresenter(this, (application as MobAppsApplication).sessionManager)
        // Loading runs before initViews attaches the checked-change listener. Setting the switch
        // from storage therefore does not trigger a save of the same value.
        presenter.loadConfirmationCode()
        initViews()
    }

    private fun initViews() {
        binding.backButton.setOnClickListener(this::onBackButtonClick)
        binding.okPress.setOnClickListener(this::onCancelButtonClick)
        binding.enableConfirmationCodeRide.setOnCheckedChangeListener(this::onCheckedChanged)
    }

    private fun onBackButtonClick(view: View) {
        this.onBackPressedDispatcher.onBackPressed()
    }

    private fun onCancelButtonClick(view: View) {
        this.onBackPressedDispatcher.onBackPressed()
    }

    private fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // This reads isChecked from the button, which matches the isChecked parameter passed to
        // the listener.
        presenter.saveConfirmationCode(compoundButton.isChecked)
    }

    override fun setConfirmationCodeEnabled(enabled: Boolean) {
        binding.enableConfirmationCodeRide.isChecked = enabled;
    }

}
