/*
 * Runs the sign-in screen as the view side of SignInPresenter. It builds the presenter in
 * onViewCreated, passes user actions such as typing, login, forgot password, help and Facebook
 * login to it, and carries out the SignInView callbacks the presenter answers with. The user
 * identifies either by phone number, masked for the selected country, or by CPF, which is offered
 * only for phone code "+55", and cpfMode decides which field is validated and sent. Any edit of
 * the identifier hides and clears the password field, and only showPasswordLogin brings it back.
 * showLoading blocks touches on the whole window until hideLoading, so each callback that ends a
 * request calls hideLoading.
 */
package com.galnodor.ui.account.singin

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.config.CoreConfig
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.databinding.SignInBinding
import com.galnodor.models.Country
import com.galnodor.models.CountryConfig
import com.galnodor.ui.account.singin.countries.CountriesBottomSheet
import com.galnodor.ui.main.MainActivity
import com.galnodor.ui.passwordrecovery.ForgotPasswordActivity
import com.galnodor.ui.ride.rideinprogress.TrafficCorrida
import com.galnodor.ui.riderequest.ConfirmActivity
import com.galnodor.utils.AppUtils
import com.galnodor.utils.ConfirmDialogBuilder
import com.galnodor.utils.Constants
import com.galnodor.utils.DialogBuilder
import com.galnodor.utils.DigitUtils
import com.galnodor.utils.FieldValidator
import com.galnodor.utils.FormValidator
import com.galnodor.utils.MaskTextWatcher
import com.galnodor.utils.ViewUtils
import com.parse.facebook.ParseFacebookUtils

class SignInFragment : Fragment(), SignInView {

    companion object {
        const val TAG = "SignInFragment"
        const val EMAIL_ARG_KEY = "EMAIL_ARG"
    }

    /**
     * Set by showNetworkError and cleared by showPasswordLogin; while true, showRecoveryOptions
     * shows an invalid-request dialog instead of the recovery choices.
     */
    private var errorShown = false
    private lateinit var validation: FieldValidator
    private var confirmDialog: AlertDialog? = null
    private var smsDialog: AlertDialog? = null
    /**
     * Once the no-phone dialog is accepted, navigateToNextStep goes to sign-up without any
     * arguments.
     */
    private var phoneSkipped = false
    /**
     * True while the CPF field is in use; it selects the validation in updateLoginButton and the
     * argument shape passed to presenter.login.
     */
    private var cpfMode = false
    /**
     * The current watchers are kept so a mask change can detach the old one; otherwise each mask
     * change would stack another formatter on the same field.
     */
    private var phoneMaskWatcher: MaskTextWatcher? = null
    private var cpfMaskWatcher: MaskTextWatcher? = null
    private var _binding: SignInBinding? = null
    /**
     * Throws if used before onCreateView assigns the binding.
     */
    private val binding get() = _binding!!
    private lateinit var presenter: SignInPresenter
    /**
     * Only the public_profile read permission is requested for Facebook login.
     */
    private val facebookPermissions = arrayListOf(
        "public_profile"
    )
    private var countryConfig: CountryConfig = CountryConfig()
    /**
     * Resolved on first use, so the host activity must be attached and its application must be a
     * MobAppsApplication, or the cast fails.
     */
    private val sessionManager by lazy {
        (activity?.application as MobAppsApplication).sessionManager
    }

    /**
     * Once setupListeners has run, the clear below also fires the phone TextWatcher, which resets
     * the password field and recomputes the login button. For "(##) #####-####" the length limit
     * is 15 and the hint shows "(00) 00000-0000".
     */
    private fun setPhoneMask(mask: String) {
        binding.apply {
            // Força reinicialização do campo
            txtPhoneInput.text?.clear()

            // Remove o watcher anterior
            phoneMaskWatcher?.let { txtPhoneInput.removeTextChangedListener(it) }

            // Configura o novo watcher
            phoneMaskWatcher = MaskTextWatcher(listOf(mask))
            txtPhoneInput.addTextChangedListener(phoneMaskWatcher)

            // Força uma nova limitação de caracteres
            txtPhoneInput.text?.filters = arrayOf(InputFilter.LengthFilter(mask.length))

            // Atualiza o hint
            txtPhoneInput.hint = getString(R.string.phone_number_hint_masked, mask.replace("#", "0"))
        }
    }

    /**
     * Same steps as setPhoneMask, applied to the CPF field. For "###.###.###-##" the limit is 14
     * characters and the hint argument is "000.000.000-00".
     */
    private fun setCpfMask(mask: String) {
        binding.apply {
            // Força reinicialização do campo
            txtCpfInput.text?.clear()

            // Remove o watcher anterior
            cpfMaskWatcher?.let { txtCpfInput.removeTextChangedListener(it) }

            // Configura o novo watcher
            cpfMaskWatcher = MaskTextWatcher(listOf(mask))
            txtCpfInput.addTextChangedListener(cpfMaskWatcher)

            // Força uma nova limitação de caracteres
            txtCpfInput.text?.filters = arrayOf(InputFilter.LengthFilter(mask.length))

            // Atualiza o hint
            txtCpfInput.hint = getString(R.string.phone_number_hint_masked, mask.replace("#", "0"))
        }
    }

    /**
     * On a cancelled result only the loading state is undone. Every result is still forwarded to
     * ParseFacebookUtils so a pending Facebook login can finish and reach the callback set in
     * showFacebookLogin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_CANCELED) {
            // Result was canceled
            hideLoading()
        }
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun isCpfValid(): Boolean {
        val cpf = binding.txtCpfInput.text.toString()
        return FormValidator.isValidCpf(cpf)
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    private fun hideKeyboard() {
        activity?.let {
            ViewUtils.hideKeyboard(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must be assigned before initViews, because initViews calls
        // presenter.start(); hence this order.
        validation = FieldValidator(context)
        activity?.let {
            val application = it.application as MobAppsApplication
            val sha = AppUtils.getSHA(application)
            val config = CoreConfig.factory.create(application.sessionManager)

            presenter = SignInPresenter(
                this,
                sha,
                config,
                application.sessionManager,
                AppRoomDatabase.getInstance(application)
            )
        }
        initViews()
        setupListeners()
    }

    /**
     * Only the phone and password error states are turned off; the CPF field has no error state
     * here.
     */
    private fun clearErrors() {
        binding.run {
            txtPhone.isErrorEnabled = false
            txtPassword.isErrorEnabled = false
        }
    }

    private fun initViews() {
        binding.run {
            activity?.setTitle(getString(R.string.title_signin_fragment))
            // This is the default mask. setCountryConfig replaces it with the mask of the selected
            // country.
            setPhoneMask("(##) #####-####")
            setCpfMask("###.###.###-##")
            presenter.start()
            // The underline is added to whatever paint flags the link already has, so its other
            // flags are kept.
            forgetPassword.paintFlags = binding.forgetPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            ViewUtils.hide(containerLoadingSignIn)
        }
    }

    /**
     * Lifts the touch block set by showLoading. Paths that never reach this leave the window
     * unable to receive touches.
     */
    private fun hideLoading() {
        ViewUtils.hide(binding.containerLoadingSignIn)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun showFacebookLogin() {
        binding.run {

            // The listener is set only when the presenter asks for Facebook login. The loading
            // overlay stays up until onActivityResult sees a cancel or a presenter callback hides
            // it.
            loginFacebook.setOnClickListener {
                showLoading()
                ParseFacebookUtils.logInWithReadPermissionsInBackground(this@SignInFragment, facebookPermissions) { user, e ->
                    presenter.onFacebookLoginResult(user, e)
                }
            }

            ViewUtils.show(facebookContainer)
            ViewUtils.show(loginFacebook)
        }
    }

    override fun showConfirmDialog() {
        // A new dialog is built only if none is on screen, so repeated calls do not stack copies.
        if (confirmDialog == null || !confirmDialog!!.isShowing) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(
                context,
                R.style.AppMaterialTheme_AlertDialogStyle
            )
                .setTitle(getString(R.string.no_phone_dialog_title))
                .setMessage(getString(R.string.no_phone_dialog_message))
            builder.setPositiveButton(R.string.ok) { _, _ ->
                phoneSkipped = true
                navigateToNextStep()
            }
            builder.setNegativeButton(R.string.cancel) { _, _ ->
                presenter.cancelRegistration()
                hideLoading()
            }
            confirmDialog = builder.create()
            confirmDialog?.show()
        }
    }

    override fun navigateToNextStep(countryIsoCode: String?, phoneCode: String?) {
        hideLoading()
        if (!phoneSkipped) {
            val bundle = Bundle()
            // The phone is passed as typed, mask included, and only when non-empty. The country
            // pair is added only when both values are non-null.
            if (binding.txtPhoneInput.text.toString().isNotEmpty()) {
                bundle.putString("phone", binding.txtPhoneInput.text.toString())
            }

            if (countryIsoCode != null && phoneCode != null) {
                bundle.putString("countryIsoCode", countryIsoCode)
                bundle.putString("phoneCode", phoneCode)
            }

            view?.let { Navigation.findNavController(it).navigate(R.id.action_signIn_to_signUp, bundle) }
        } else
            view?.let { Navigation.findNavController(it).navigate(R.id.action_signIn_to_signUp) }
    }

    private fun setupListeners() {
        // Runs before any listener is attached, so the button starts disabled while the fields are
        // empty.
        updateLoginButton()

        binding.run {
            txtPhoneInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any change to the identifier makes an earlier password step stale, so the
                    // password is hidden and cleared and the presenter is told.
                    resetPasswordField()
                    presenter.onInputChanged()
                    updateLoginButton()
                }

                override fun afterTextChanged(s: Editable) {}
            })

            txtPasswordInput.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) showKeyboard()
            }

            forgetPassword.setOnClickListener {
                presenter.onForgotPasswordClicked()
            }

            btnLogin.setOnClickListener {
                clearErrors()
                showLoading()
                hideKeyboard()
                // In CPF mode the country and phone arguments are null and the unmasked CPF goes
                // fifth. In phone mode only four arguments are passed.
                if (cpfMode) {
                    presenter.login(
                        null,
                        null,
                        null,
                        txtPasswordInput.text.toString(),
                        DigitUtils.unmask(txtCpfInput.text.toString())
                    )
                } else {
                    presenter.login(
                        countryConfig.isoCode(),
                        countryConfig.phoneCode(),
                        DigitUtils.unmask(txtPhoneInput.text.toString()),
                        txtPasswordInput.text.toString()
                    )
                }
            }

            // Focus goes to an empty phone field. The CPF check below runs after this one.
            if (txtPhoneInput.length() == 0)
                txtPhoneInput.requestFocus()

            btnHelpWhatsApp.setOnClickListener {
                presenter.onHelpWhatsAppClicked()
            }

            // Switches to CPF entry by swapping which input layout and which toggle link are
            // visible. The button is recomputed because the rules differ by mode.
            loginCPF.setOnClickListener {
                cpfMode = true
                textView.setText(getString(R.string.label_login_cpf))
                ViewUtils.hide(layoutPhone)
                ViewUtils.show(layoutCpf)
                ViewUtils.show(loginPhone)
                ViewUtils.hide(loginCPF)
                updateLoginButton()
            }

            // The reverse of the CPF switch: the phone layout and the CPF link are shown again.
            loginPhone.setOnClickListener {
                cpfMode = false
                textView.setText(getString(R.string.label_login_phone))
                ViewUtils.show(layoutPhone)
                ViewUtils.hide(layoutCpf)
                ViewUtils.hide(loginPhone)
                ViewUtils.show(loginCPF)
                updateLoginButton()
            }

            // Mirrors the phone watcher, so editing the CPF also resets the password step.
            txtCpfInput.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    resetPasswordField()
                    presenter.onInputChanged()
                    updateLoginButton()
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            if (txtCpfInput.length() == 0)
                txtCpfInput.requestFocus()
        }
    }

    /**
     * The button is enabled only when the unmasked value is not blank, FieldValidator accepts the
     * field and the format check passes. Its colour follows the enabled state.
     */
    private fun updateLoginButton() {
        binding.run {
            if(cpfMode){
                val cpf = DigitUtils.unmask(txtCpfInput.text.toString())
                // The format check reads the CPF text with its mask, while the blank test uses the
                // unmasked digits.
                if(cpf.isNotBlank() && validation.isValid(txtCpfInput) && isCpfValid()){
                    btnLogin.isEnabled = true
                    btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorOnboardingButton,
                            null
                        )
                    )
                }else{
                    btnLogin.isEnabled = false
                    btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorDisable,
                            null
                        )
                    )
                }
            }else{
                val phone = DigitUtils.unmask(txtPhoneInput.text.toString())
                if(phone.isNotBlank() && validation.isValid(txtPhoneInput) && isPhoneValid()){
                    btnLogin.isEnabled = true
                    btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorOnboardingButton,
                            null
                        )
                    )
                }else{
                    btnLogin.isEnabled = false
                    btnLogin.setCardBackgroundColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.colorDisable,
                            null
                        )
                    )
                }
            }
        }
    }

    private fun isPhoneValid(): Boolean {
        // When the country marks the phone as optional, the format check is skipped, but
        // updateLoginButton still requires a non-blank value that FieldValidator accepts.
        if(countryConfig.isPhoneOptional())
            return true
        // The validator gets the phone code, a space and the masked text, for example "+55 (00)
        // 00000-0000", together with the country's ISO code.
        return FormValidator.isValidPhone(
            countryConfig.phoneCode() + " " + binding.txtPhoneInput.text,
            countryConfig.isoCode()
        )
    }

    private fun showKeyboard() {
        activity?.let {
            ViewUtils.showKeyboard(it)
        }
    }

    private fun showLoading() {
        ViewUtils.show(binding.containerLoadingSignIn)
        // Blocks all touches on the window while a request is running. hideLoading clears the
        // flag.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    /**
     * Applies a country by storing it, showing its name, saving it through sessionManager and
     * resetting the phone mask. Resetting the mask clears any number already typed.
     */
    private fun setCountryConfig(countryConfig: CountryConfig) {
        Log.d(TAG, "setCountryConfig:")
        binding.run {
            this@SignInFragment.countryConfig = countryConfig
            countrySelected.text = this@SignInFragment.countryConfig.displayName()
            sessionManager.saveCountryConfig(this@SignInFragment.countryConfig)
            setPhoneMask(countryConfig.phoneMask())
            // The CPF option is shown only when the phone code is exactly "+55".
            if(countryConfig.phoneCode() == "+55") {
                ViewUtils.show(binding.loginCPF)
            }
            else {
                ViewUtils.hide(binding.loginCPF)
            }
            ViewUtils.show(boxPhoneCode)
        }
    }

    /**
     * Connects the country row to the picker sheet and then applies the country the presenter
     * supplied.
     */
    override fun onCountryConfig(countryConfig: CountryConfig) {
        binding.run {
            phoneCodeContainer.setOnClickListener {
                activity?.let {
                    val dialog = CountriesBottomSheet()
                    dialog.show(
                        it.supportFragmentManager,
                        "CountriesBottomSheet"
                    )
                }
            }
        }
        setCountryConfig(countryConfig)
    }

    /**
     * Undoes showPasswordLogin: the forgot-password link and password field are hidden and the
     * entered password is cleared.
     */
    fun resetPasswordField() {
        ViewUtils.hide(binding.forgetPassword)
        binding.txtPasswordInput.setText(null)
        ViewUtils.hide(binding.txtPassword)
    }

    /**
     * Chooses among three outcomes: an invalid-request dialog after a network error, a choice
     * dialog when SMS is allowed, or the email route directly.
     */
    override fun showRecoveryOptions(withSms: Boolean) {
        context?.let { ctx ->
            if (errorShown) {
                AlertDialog.Builder(ctx)
                    .setTitle(getString(R.string.password_request_invalid_title))
                    .setMessage(getString(R.string.password_request_invalid_email))
                    .setPositiveButton(R.string.ok, null)
                    .create().show()
            } else if(withSms){
                if (smsDialog == null || !smsDialog!!.isShowing) {
                    val builder = DialogBuilder(ctx, layoutInflater).init()
                    val view = builder.inflateContent(R.layout.dialog_recover_password)
                    val optionGroup = view.findViewById<RadioGroup>(R.id.optionGroup)
                    val okButton = view.findViewById<TextView>(R.id.ok)
                    // The OK button stays hidden until an option is picked. Each pick replaces its
                    // click handler with the matching recovery key.
                    optionGroup.setOnCheckedChangeListener { _, checkedId ->
                        ViewUtils.show(okButton)
                        when (checkedId) {
                            R.id.optionIVR -> {
                                okButton.setOnClickListener {
                                    openForgotPassword(ForgotPasswordActivity.PHONE_ARG)
                                }
                            }
                            R.id.optionEmail -> {
                                okButton.setOnClickListener {
                                    openForgotPassword(EMAIL_ARG_KEY)
                                }
                            }
                        }
                    }
                    smsDialog = builder.create()
                    smsDialog?.show()
                }
            } else {
                openForgotPassword(EMAIL_ARG_KEY)
            }
        }
    }

    /**
     * The key chosen by the caller selects the recovery kind. Its value is always the phone field
     * text, mask included, even for the email key.
     */
    private fun openForgotPassword(arg: String) {
        smsDialog?.dismiss()
        val forgotIntent = Intent(activity, ForgotPasswordActivity::class.java)
        forgotIntent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        forgotIntent.putExtra(arg, binding.txtPhoneInput.text.toString())
        startActivity(forgotIntent)
    }

    override fun showNetworkError() {
        // showPasswordLogin clears errorShown, so the flag must be set after that call or it would
        // be lost.
        showPasswordLogin()
        errorShown = true
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.no_connection_title))
            .setMessage(getString(R.string.login_network_error_message))
            .setPositiveButton(R.string.ok, null)
            .create().show()
    }

    /**
     * Public entry that applies the configuration of a chosen Country.
     */
    fun setCountry(country: Country) {
        setCountryConfig(country.config)
    }

    override fun showGenericError() {
        hideLoading()
        // requireContext throws if the fragment is detached.
        val context = requireContext()
        val dialog = ConfirmDialogBuilder(context, layoutInflater).init()
            .setTitle(getString(R.string.login_error_title))
            .setMessage(getString(R.string.login_generic_error_message))
            .withDefaultButton()
            .build()
        dialog?.show()
    }

    override fun showMessage(messageCode: Int) {
        hideLoading()
        // getString needs an attached fragment, so the toast is skipped otherwise; the loading
        // state is still cleared.
        if (isAdded()) {
            context?.let {
                Toast.makeText(it, getString(messageCode), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun confirmPasswordRequest(withSms: Boolean) {
        context?.let {
            // The dialog cannot be dismissed without OK, which then runs showRecoveryOptions with
            // the same SMS flag.
            AlertDialog.Builder(it, R.style.AppMaterialTheme_AlertDialogStyle)
                .setCancelable(false)
                .setMessage(getString(R.string.password_request_confirm, getString(R.string.app_name)))
                .setPositiveButton(R.string.ok) { _, _ -> showRecoveryOptions(withSms) }
                .create()
                .show()
        }
    }

    override fun showFieldError(focusInput: String, messageCode: Int) {
        binding.run {
            // Only the two known keys set an error. Any other key sets nothing, but the loading
            // state is still cleared.
            when (focusInput) {
                "ERROR_PHONE" -> txtPhone.error = getString(messageCode)
                "ERROR_PASSWORD" -> {
                    txtPassword.error = getString(messageCode)
                    // A resource id of 0 removes the password field's error icon, leaving only the
                    // message.
                    txtPassword.setErrorIconDrawable(0)
                }
            }
        }
        hideLoading()
    }

    /**
     * Packs the share call as a function for ViewUtils.runWithContext. The cast requires the
     * context it receives to be an Activity.
     */
    private class ShareNumberAction(private val number: String, private val fragment: SignInFragment) : (Context) -> Unit {

        override fun invoke(context: Context) {
            AppUtils.shareText(context as Activity, number, fragment.getString(R.string.app_name_abbr))
        }
    }

    override fun shareNumber(number: String) {
        context?.let {
            ViewUtils.runWithContext(it, ShareNumberAction(number, this))
        }
    }

    /**
     * An active ride takes priority over a pending request, and the main screen is the default.
     * NEW_TASK is needed because the start goes through the application context, and the sign-in
     * activity is then finished.
     */
    override fun goToMainScreen() {
        val application = (activity?.application as MobAppsApplication)
        application.fetchLastRace()
        var intent = Intent(context, MainActivity::class.java)
        if(application.sessionManager.hasActiveRide()){
            intent = Intent(context, TrafficCorrida::class.java)
            intent.putExtra(Constants.RIDE_IN_PROGRESS_KEY,  true)
        }
        else if(application.sessionManager.hasPendingRequest()){
            intent = Intent(context, ConfirmActivity::class.java)
            intent.putExtra(Constants.CONFIRM_REQUEST_KEY, true)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
        activity?.finish()
    }

    /**
     * Reveals the password step, resets errorShown and moves focus to the password input.
     */
    override fun showPasswordLogin() {
        errorShown = false
        ViewUtils.show(binding.txtPassword)
        ViewUtils.show(binding.forgetPassword)
        binding.txtPasswordInput.requestFocus()
        hideLoading()
    }

    /**
     * Reapplies the current country, which also clears the phone field through setPhoneMask.
     */
    override fun refreshCountry() {
        setCountryConfig(countryConfig)
    }

    /**
     * The help button is shown only when the presenter asks; its click goes to
     * presenter.onHelpWhatsAppClicked.
     */
    override fun showHelpWhatsApp() {
        ViewUtils.show(binding.btnHelpWhatsApp)
    }
}
