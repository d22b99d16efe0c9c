/*
 * Runs the sign-up form: it builds a SignUpPresenter when the view is created and, on each tap of
 * the sign-up button, collects every field into a SignUpPresenter.Data for presenter.submit. As
 * the SignUpView, the fragment then receives the presenter's answers, which reveal optional
 * fields, show errors, or move to the SMS confirmation, photo capture, terms and name-error steps.
 * City search is debounced on the main-thread handler, and its results come back through
 * showCities. The SMS and photo activities report back through onActivityResult, which hands their
 * results to the presenter. At view creation the install referrer is also read and may prefill and
 * lock the referrer field.
 */
package com.galnodor.ui.account.singup

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.material.textfield.TextInputLayout
import com.galnodor.MobAppsApplication
import com.galnodor.R
import com.galnodor.core.Analytics
import com.galnodor.core.PermissionManager
import com.galnodor.databinding.FragmentSignUpBinding
import com.galnodor.models.CountryInfo
import com.galnodor.ui.account.photo.PhotoActivity
import com.galnodor.ui.account.sms.SmsActivity
import com.galnodor.utils.DigitUtils
import com.galnodor.utils.FormValidator
import com.galnodor.utils.MaskTextWatcher
import com.galnodor.utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SignUpFragment : Fragment(), SignUpView {
    /**
     * Bound to the main looper, so the delayed city search runs on the UI thread, the same thread
     * as the text watcher that schedules it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the most recently posted search, so the next keystroke or onDestroyView can remove it
     * before it runs.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Assigned only in onViewCreated, and only when an activity is attached; click handlers and
     * activity results use it afterwards.
     */
    private lateinit var presenter: SignUpPresenter
    /**
     * Set in onCreateView and read with !! throughout, so every use assumes the view has been
     * created.
     */
    private var binding: FragmentSignUpBinding? = null
    /**
     * Resolved on first use by casting the host application; the first read happens in
     * setupFields, once the fragment is attached.
     */
    private val sessionManager by lazy { (activity?.application as MobAppsApplication).sessionManager }

    /**
     * The country-error dialog last built; showCountryError checks it so a second call does not
     * stack another dialog while one is showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Built only when onViewCreated has an activity, which is why onDestroyView checks
     * isInitialized before ending the connection.
     */
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Stays null when no activity was attached at view creation; in that case showPhotoStep does
     * nothing.
     */
    private var permissionManager: PermissionManager? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentSignUpBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // The pending city search and the referrer connection go with the view; onViewCreated
        // starts the connection again.
        searchRunnable?.let { handler.removeCallbacks(it) }
        if (::referrerClient.isInitialized) referrerClient.endConnection()
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The birthday text is emptied before the views save their state, so the formatted date is
        // not part of the saved view state.
        binding!!.fieldBirthDay.setText(null)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // Analytics, the presenter, the referrer client and the permission manager are all set up
        // only when the fragment is attached.
        if (activity != null) {
            // Fires every time the view is created, including each recreation of the view.
            Analytics.logEvent("register_started")
            val app = activity.application as MobAppsApplication
            // A new presenter with a new SignUpModel is built for each view, so no presenter state
            // survives a view recreation.
            presenter = SignUpPresenter(
                this,
                SignUpModel(),
                app.sessionManager
            )


            // The connection is asynchronous; the referrer field may be filled at any later point,
            // after the fields below are set up.
            initInstallReferrer(activity)
            permissionManager = PermissionManager(activity)
        }

        // Runs before setupFields attaches the mask watcher, so the phone from the arguments is
        // set as given and is not reformatted by that watcher.
        fillPhoneFromArgs()
        setupFields()
        setupListeners()
    }

    private fun initInstallReferrer(activity: Activity) {
        referrerClient = InstallReferrerClient.newBuilder(activity).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    // readInstallReferrer ends the connection itself once it has read the
                    // referrer.
                    InstallReferrerResponse.OK -> readInstallReferrer()
                    InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> Log.d(
                        TAG,
                        "initTracking: InstallReferrer not supported."
                    )

                    InstallReferrerResponse.DEVELOPER_ERROR -> Log.d(
                        TAG,
                        "initTracking: Error of development."
                    )

                    InstallReferrerResponse.SERVICE_DISCONNECTED -> Log.d(
                        TAG,
                        "initTracking: Service disconnected."
                    )

                    InstallReferrerResponse.SERVICE_UNAVAILABLE -> Log.d(
                        TAG,
                        "initTracking: Unable to connect to the service."
                    )
                }
                // Only an OK setup goes on to read; every other answer ends the connection here.
                if (responseCode != InstallReferrerResponse.OK) referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
                // Reconnects with the same listener, so onInstallReferrerSetupFinished runs again
                // after each reconnection.
                referrerClient.startConnection(this)
            }
        })
    }

    private fun fillPhoneFromArgs() {
        val phone = arguments?.getString("phone")
        // A missing, empty or "-1" phone argument all leave the field untouched.
        if (phone != null && phone.isNotEmpty() && phone != "-1") {
            binding!!.fieldPhone.setText(phone)
        }
    }

    private fun setupFields() {
        activity?.setTitle(getString(R.string.register))
        // Each phone field gets a watcher with a single mask, taken from the session's formats.
        binding!!.fieldPhone.addTextChangedListener(MaskTextWatcher(listOf(sessionManager.getFormats().getPhoneMask())))
        binding!!.fieldPhoneCode.addTextChangedListener(MaskTextWatcher(listOf(sessionManager.getFormats().getPhoneCodeMask())))
        // Set after the mask watcher is attached, so the code from the arguments (default "+55")
        // passes through the mask.
        binding!!.fieldPhoneCode.setText(readCountryArgs().phoneCode)
        // Assigning filters replaces any filters the layout already defined for the field; the
        // last-name field is left with its own.
        binding!!.fieldFirstName.filters = arrayOf(InputCharFilter())


        // When email is hidden, the whole layout is hidden and the click handler sends null as the
        // email.
        if (sessionManager.getSettings().isEmailHidden()) {
            ViewUtils.hide(binding!!.txtEmail)
        }
        binding!!.fieldEmail.filters = arrayOf(InputCharFilter())
        binding!!.fieldPass.filters = arrayOf(InputCharFilter())


        // The loading overlay starts hidden; showLoading and hideLoading toggle it from here on.
        ViewUtils.hide(binding!!.containerLoadingSingUp)
    }

    private fun setupListeners() {
        // The order is overlay on, old errors cleared, then submit; the presenter's reply
        // (showFieldError, showMessage, showPhotoStep and so on) is what hides the overlay again.
        binding!!.buttonSignUp.setOnClickListener { view: View? ->
            showLoading()
            clearErrors()

            // The gender is sent as its index in R.array.autocomplete_genders: with an array of
            // ["A", "B"] and text "B" the index is 1. Empty text gives -1, and so does any text
            // not found in the array.
            val genders = this.resources.getStringArray(R.array.autocomplete_genders)
            val gender = binding!!.autocompleteGender.text

            val data = SignUpPresenter.Data(
                binding!!.fieldFirstName.text.toString(),
                binding!!.fieldLastName.text.toString(),
                if (!sessionManager.getSettings().isEmailHidden())
                    binding!!.fieldEmail.text.toString() else null,
                binding!!.fieldPass.text.toString(),
                binding!!.fieldPassConfirm.text.toString(),
                DigitUtils.onlyDigits(binding!!.fieldPhone.text.toString()),
                DigitUtils.onlyDigits(binding!!.fieldPhoneCode.text.toString()),
                binding!!.autocompleteCity.text.toString(),
                binding!!.checkboxTerms.isChecked,
                binding!!.fieldReferrer.text.toString(),
                if (gender != null && gender.isNotEmpty()) genders.indexOf(binding!!.autocompleteGender.text.toString()) else -1,
                readCountryArgs(),
                binding!!.txtCpf.editText?.text?.toString(),
                binding!!.txtMotherName.editText?.text?.toString()
            )
            // The CPF and mother-name values are null when their layouts have no edit text; the
            // birth date is not part of Data, since the presenter already holds it from
            // setBirthDate.
            presenter.submit(data)
        }

        // Each of these focus listeners shows the field's hint only while the field has focus and
        // blanks it when focus leaves.
        binding!!.fieldEmail.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldEmail.hint =
                if (hasFocus) getString(R.string.hint_email) else ""
        }

        binding!!.fieldFirstName.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldFirstName.hint =
                if (hasFocus) getString(R.string.hint_name) else ""
        }

        binding!!.fieldLastName.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldLastName.hint =
                if (hasFocus) getString(R.string.hint_last_name) else ""
        }

        binding!!.fieldReferrer.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldReferrer.hint =
                if (hasFocus) getString(R.string.hint_referrer) else ""
        }

        // The hint is built from the phone mask with every '#' replaced by '0': a mask of "(##)
        // ####" becomes "(00) 0000", which is then formatted into hint_phone.
        binding!!.fieldPhone.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldPhone.hint =
                if (hasFocus) getString(
                    R.string.hint_phone,
                    sessionManager.getFormats().getPhoneMask()
                        .replace("#", "0")
                ) else ""
        }

        binding!!.fieldPhoneCode.onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            binding!!.fieldPhoneCode.hint =
                if (hasFocus) sessionManager.getFormats().getPhoneCodeMask()
                    .replace("#", "0") else ""
        }

        // Gaining focus opens the picker and disables the date layout; it is enabled again when a
        // date is set or the picker is cancelled.
        binding!!.fieldBirthDay.onFocusChangeListener = OnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {
                binding!!.txtDate.setEnabled(false)
                showBirthDatePicker(view)
            } else {
                binding!!.fieldBirthDay.hint = ""
            }
        }

        // Clicking the field also opens the picker, because a field that already has focus gets no
        // new focus event.
        binding!!.fieldBirthDay.setOnClickListener { view: View? ->
            if (view!!.isFocusable) {
                binding!!.txtDate.setEnabled(false)
                showBirthDatePicker(view)
            }
        }

        val searchCityEditText = binding!!.autocompleteCity
        searchCityEditText.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position: Int, _ ->
                binding!!.txtLayoutCity.isErrorEnabled = false
                // The position indexes the list most recently passed to showCities.
                presenter.selectCity(position)
            }
        searchCityEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val value = s.toString()
                // Only text of three or more characters schedules a search; shorter text does not
                // cancel a search that is already pending.
                if (value.length >= 3) {
                    scheduleSearch(value)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun scheduleSearch(query: String) {
        // Each call drops the pending search and posts a new one, so only text left unchanged for
        // 1000 ms reaches the presenter. For example, typing "Sao" at 0 ms and "Sao P" at 400 ms
        // gives a single search for "Sao P" at 1400 ms.
        searchRunnable?.let { handler.removeCallbacks(it) }
        searchRunnable = Runnable {
            presenter.searchCities(query, SearchCallback(this))
        }
        handler.postDelayed(searchRunnable!!, 1000)
    }

    private fun showBirthDatePicker(view: View?) {
        val activity = activity
        if (activity != null) {
            ViewUtils.hideKeyboard(activity)
        }
        // The picker opens on today's date; the same Calendar is then updated in place when a date
        // is picked.
        val calendar = Calendar.getInstance()
        val locale = Locale.getDefault()
        val datePicker = DatePickerDialog(
            view!!.context, R.style.MobAppsDatePicker,
            { view: DatePicker?, year: Int, month: Int, dayOfMonth: Int ->
                calendar[year, month] = dayOfMonth
                val format = SimpleDateFormat(getString(R.string.format_date), locale)
                binding!!.fieldBirthDay.setText(format.format(calendar.time))
                // The presenter keeps the Date itself; the text field is only for display.
                presenter.setBirthDate(calendar.time)
                binding!!.txtDate.setEnabled(true)
            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        )
        // Touching outside cannot dismiss the picker; a cancel (for example through back) clears
        // the field's focus, so focusing the field again reopens the picker.
        datePicker.setCanceledOnTouchOutside(false)
        datePicker.setOnCancelListener { dialog: DialogInterface? ->
            binding!!.fieldBirthDay.clearFocus()
            binding!!.txtDate.setEnabled(true)
        }
        datePicker.show()
    }

    override fun showFieldError(focusInput: String, messageCode: Int) {
        // Every error reply ends the loading state, including keys that match no view and no case
        // below.
        hideLoading()
        val failView = getViewFromError(focusInput)
        if (failView != null) {
            failView.error = getString(messageCode)
            // The date layout is not focused, because focusing its field would open the date
            // picker again.
            if (failView != binding!!.txtDate) {
                failView.requestFocus()
            }
            if (failView == binding!!.layoutPass || failView == binding!!.layoutPassConfirm) {
                failView.setErrorIconDrawable(0)
            }
        } else {
            // City, gender and terms have no layout in getViewFromError and are handled here; any
            // other unmatched key only hides the loading.
            when (focusInput) {
                "ERROR_CITY" -> {
                    // The validating_city code shows a toast and hides the city layout; any other
                    // city code shows EXT_ERROR instead of the given message.
                    if (messageCode == R.string.validating_city) {
                        Toast.makeText(context, getString(messageCode), Toast.LENGTH_LONG).show()
                        ViewUtils.hide(binding!!.txtLayoutCity)
                    } else {
                        binding!!.txtLayoutCity.error = getString(R.string.EXT_ERROR)
                    }
                }
                "ERROR_GENDER" -> {
                    binding!!.txtLayoutGenders.error = getString(messageCode)
                }
                "ERROR_TERMS" -> {
                    val context = context
                    if (context != null) {
                        Toast.makeText(context, getString(messageCode), Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun getViewFromError(errorField: String): TextInputLayout? {
        // Maps the presenter's error keys to the layout that shows the error; null means the
        // caller handles the key itself.
        return when (errorField) {
            "ERROR_NAME" -> {
                binding!!.layoutFirstName
            }
            "ERROR_EMAIL" -> {
                binding!!.txtEmail
            }
            "ERROR_PASSWORD" -> {
                binding!!.layoutPass
            }
            "ERROR_PASSWORD_CONFIRM" -> {
                binding!!.layoutPassConfirm
            }
            "ERROR_PHONE" -> {
                binding!!.layoutPhone
            }
            "ERROR_REFERRER" -> {
                binding!!.txtReferrer
            }
            "ERROR_BIRTH_DATE" -> {
                binding!!.txtDate
            }
            "ERROR_MOTHER_NAME" -> {
                binding!!.txtMotherName
            }
            "ERROR_CPF" -> {
                binding!!.txtCpf
            }
            else -> {
                null
            }
        }
    }

    override fun setBirthDate(birthDate: Date?, cityName: String?) {
        // Does nothing unless the fragment is currently visible.
        if (!isVisible) return

        if (birthDate != null) {
            val format = SimpleDateFormat(getString(R.string.format_date), Locale.getDefault())
            // Formats the epoch milliseconds (a Long); DateFormat.format accepts a Number as
            // milliseconds as well as a Date.
            binding!!.fieldBirthDay.setText(format.format(birthDate.time))
        }

        if (cityName != null) {
            ViewUtils.show(binding!!.txtLayoutCity)
            // setText fires the city TextWatcher, so a name of three or more characters also
            // schedules a search one second later.
            binding!!.autocompleteCity.setText(cityName)
            binding!!.autocompleteCity.clearFocus()
        }

        val activity = activity
        if (activity != null) {
            ViewUtils.hideKeyboard(activity)
        }
    }

    override fun showMessage(messageCode: Int) {
        hideLoading()
        val context = context
        if (context != null) {
            Toast.makeText(context, getString(messageCode), Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PHOTO) {
            // A photo that comes back without data, or is cancelled, ends loading and shows an
            // error toast; the presenter is not told.
            if (resultCode == Activity.RESULT_OK && data != null) {
                showLoading()
                val photo = data.getByteArrayExtra(PhotoActivity.RESULT)
                presenter.onPhotoResult(photo)
            } else {
                hideLoading()
                val context = context
                if (context != null) {
                    Toast.makeText(context, getString(R.string.error_invalid_photo), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == REQUEST_SMS) {
            // The returned phone is shown in the field as returned and passed to the presenter
            // unmasked.
            if (resultCode == Activity.RESULT_OK && data != null) {
                showLoading()
                val phone = data.getStringExtra(SmsActivity.PHONE_ARG)
                if (phone != null) {
                    binding!!.fieldPhone.setText(phone)
                    presenter.onPhoneConfirmed(DigitUtils.unmask(phone))
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                hideLoading()
                val context = context
                if (context != null) {
                    AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(getString(R.string.cancel_signup_title))
                        .setCancelable(false)
                        .setMessage(getString(R.string.cancel_signup_description))
                        .setPositiveButton(R.string.back_signup) { _: DialogInterface?, _: Int -> askSmsConfirmation() }
                        .setNegativeButton(R.string.cancel_signup, null)
                        .create()
                        .show()
                }
            }
        }
    }

    override fun showReferrerField() {
        ViewUtils.show(binding!!.txtReferrer)
    }

    override fun showGenderField() {
        val context = context
        if (context != null) {
            // With no key listener the field cannot be typed in, so its text can only come from
            // the adapter, and submit's indexOf then finds it in the same array.
            binding!!.autocompleteGender.keyListener = null
            val adapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                resources.getStringArray(R.array.autocomplete_genders)
            )
            binding!!.autocompleteGender.setAdapter(adapter)
            ViewUtils.show(binding!!.txtLayoutGenders)
        }
    }

    override fun hideCityField() {
        ViewUtils.hide(binding!!.txtLayoutCity)
    }

    override fun showBirthDateField() {
        ViewUtils.show(binding!!.txtDate)
    }

    override fun showMotherName() {
        ViewUtils.show(binding!!.txtMotherName)
    }

    /**
     * A new adapter is set for each result list, and the city layout is enabled again.
     */
    override fun showCities(listCities: List<String>) {
        val context = context
        if (context != null) {
            binding!!.txtLayoutCity.setEnabled(true)
            val cityAdapter = ArrayAdapter(
                context,
                android.R.layout.simple_list_item_1,
                listCities
            )
            binding!!.autocompleteCity.setAdapter(cityAdapter)
        }
    }

    /**
     * Ends the loading state. With the permission granted, a dialog that cannot be cancelled and
     * has only a continue button leads to PhotoActivity, whose result returns as REQUEST_PHOTO.
     */
    override fun showPhotoStep() {
        hideLoading()
        val permissionManager = this.permissionManager
        if (permissionManager != null) {
            // Without the permission it is requested first; the host activity comes back here once
            // it is granted.
            if (!permissionManager.hasPermission()) {
                permissionManager.requestPermissions()
                return
            }
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.camera_authorization))
                .setCancelable(false)
                .setMessage(getString(R.string.camera_authorization_description))
                .setPositiveButton(R.string.action_continue) { _: DialogInterface?, _: Int ->
                    startActivityForResult(
                        Intent(
                            requireContext(),
                            PhotoActivity::class.java
                        ), REQUEST_PHOTO
                    )
                }
                .create()
                .show()
        }
    }

    override fun navigateToLogin() {
        hideLoading()
        // Pops this screen off the navigation back stack; it does nothing once the view is gone.
        view?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun hideKeyboard() {
        activity?.let { ViewUtils.hideKeyboard(it) }
    }

    override fun setFirstName(name: String?) {
        // A null name leaves the current text in place.
        if (name != null) binding!!.fieldFirstName.setText(name)
    }

    override fun showNameError(message: String) {
        val context = context
        if (context != null) {
            // Skipped when the fragment has no context.
            ViewUtils.showDialog(context, NameErrorDialog(message, this))
        }
    }

    override fun showTerms(termsUseUrl: String, termsPrivacyUrl: String) {
        val context = context
        if (context != null) {
            ViewUtils.showDialog(context, TermsDialog(termsPrivacyUrl, this, termsUseUrl))
        }
    }

    override fun showCpfField() {
        val countryInfo = readCountryArgs()
        // The CPF field is shown only when the country from the arguments is not foreign, that is,
        // when its ISO code is BRAZIL_CODE.
        if (countryInfo.isForeign()) return
        ViewUtils.show(binding!!.txtCpf)
    }

    // Shows the loading overlay and blocks touches on the window
    private fun showLoading() {
        ViewUtils.show(binding!!.containerLoadingSingUp)
        // The flag applies to the whole window, so every path that ends a request has to reach
        // hideLoading, or the screen stays untouchable.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    private fun hideLoading() {
        ViewUtils.hide(binding!!.containerLoadingSingUp)
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun readCountryArgs(): CountryInfo {
        val arguments = arguments
        // Bundle.getString falls back to its default only when the key is missing or null; an
        // empty string is kept as it is.
        val iso = if (arguments != null) arguments.getString("countryIsoCode", FormValidator.BRAZIL_CODE) else FormValidator.BRAZIL_CODE
        // The third argument marks the country as foreign: any ISO code other than BRAZIL_CODE
        // gives true, and a missing argument gives the BRAZIL_CODE default with false.
        return CountryInfo(
            if (arguments != null) arguments.getString("phoneCode", "+55") else "+55",
            iso,
            iso != FormValidator.BRAZIL_CODE
        )
    }

    override fun showCountryError(message: String) {
        val context = context
        if (context != null) {
            ViewUtils.showDialog(context) {
                // Returns early while an earlier country-error dialog is still showing.
                if (dialog != null && dialog!!.isShowing) return@showDialog
                // The dialog always shows error_missing_permission; the given message is only
                // passed to showNameError when "try again" is tapped.
                dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    .setTitle(getString(R.string.ops_error))
                    .setMessage(getString(R.string.error_missing_permission))
                    .setPositiveButton(
                        getString(R.string.try_again)
                    ) { _: DialogInterface?, _: Int ->
                        this.showNameError(
                            message
                        )
                    }
                    .setCancelable(false)
                    .show()
            }
        }
    }

    override fun askSmsConfirmation() {
        val context = context
        if (context != null) {
            // "navigate" opens SmsActivity with the phone text as currently shown, the "register"
            // label and the phone code from the arguments; the result returns as REQUEST_SMS.
            // "cancel" only ends the loading state.
            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.sms_title))
                .setCancelable(false)
                .setMessage(getString(R.string.sms_description))
                .setPositiveButton(R.string.navigate_sms) { _: DialogInterface?, _: Int ->
                    startActivityForResult(
                        SmsActivity.newIntent(
                            context,
                            binding!!.fieldPhone.text.toString(),
                            "register",
                            readCountryArgs().phoneCode
                        ), REQUEST_SMS
                    )
                }
                .setNegativeButton(R.string.cancel_signup) { _: DialogInterface?, _: Int -> hideLoading() }
                .create()
                .show()
        }
    }

    private fun clearErrors() {
        // Turning isErrorEnabled off on each layout removes the errors left from the previous
        // submit.
        listOf(
            binding!!.layoutFirstName,
            binding!!.txtEmail,
            binding!!.layoutPhone,
            binding!!.txtCpf,
            binding!!.txtDate,
            binding!!.layoutPass,
            binding!!.layoutPassConfirm,
            binding!!.txtMotherName,
            binding!!.txtReferrer,
            binding!!.txtLayoutGenders,
            binding!!.txtLayoutCity
        ).forEach { it.isErrorEnabled = false }
        // Clearing focus here means the next focus on the birthday field opens the picker again.
        binding!!.fieldBirthDay.clearFocus()
    }

    private fun readInstallReferrer() {
        // Only a referrer exactly 10 characters long fills and locks the field; the connection is
        // ended either way, also when the service fails during the read.
        try {
            val response: ReferrerDetails = referrerClient.getInstallReferrer()
            val referrer = response.getInstallReferrer()
            if (referrer.length == 10) {
                val view = binding!!.fieldReferrer
                view.setText(referrer)
                view.setEnabled(false)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        referrerClient.endConnection()
    }

    // Rejects input containing surrogate characters (e.g. emoji) or other symbols
    private class InputCharFilter : InputFilter {
        /**
         * Returning "" discards the whole inserted text when any one character is rejected, so
         * pasting "ab" followed by an emoji inserts nothing. Returning null keeps the source
         * unchanged.
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

    companion object {
        const val TAG: String = "SignUpFragment"
        /**
         * These request codes are the ones onActivityResult checks; any other request code is
         * ignored there.
         */
        private const val REQUEST_SMS = 2
        private const val REQUEST_PHOTO = 1
    }
}
