/*
 * Shows one driver's profile: name, rating, ride count, time in service, photo and
 * verified-document badges. The companion's createIntent copies a Driver's fields into intent
 * extras, and onCreate reads them back into a new Driver before filling the views. Keys of the
 * driver's document map decide which of three verification badges appear in a horizontal list, and
 * that section is hidden when none match. The back arrow and system back both end the screen
 * through onBackPressed.
 */
package com.galnodor.ui.driverdetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.galnodor.R
import com.galnodor.databinding.DriverDetailsBinding
import com.galnodor.models.Document
import com.galnodor.models.DocumentType
import com.galnodor.models.Driver
import com.galnodor.ui.adapter.DocumentAdapter
import com.galnodor.utils.hideView
import com.galnodor.utils.showExpandedPhoto
import com.galnodor.utils.showView
import com.galnodor.utils.withPhotoLoader

class DriverDetailsActivity: AppCompatActivity() {

    companion object {
        const val TAG = "DriverDetailsActivity"

        const val EXTRA_PHONE = "phone"
        const val EXTRA_NAME = "name"
        const val EXTRA_PHOTO_URL = "photoUrl"
        const val EXTRA_AVALIATION = "avaliation"
        const val EXTRA_RIDES = "rides"
        const val EXTRA_SERVICE_TIME_IN_MONTHS = "serviceTimeInMonths"
        const val EXTRA_DRIVER_DOCS = "driverDocs"
        /**
         * These three are not intent keys: they are compared with the keys of the driver's
         * document map to pick badges.
         */
        const val EXTRA_DRIVERS_LICENSE = "driversLicense"
        const val EXTRA_CRIMINAL_RECORD = "criminalRecord"
        const val EXTRA_VEHICLE_DOCUMENT = "vehicleDocument"

        /**
         * onCreate reads the document map back with getSerializableExtra and a cast to
         * HashMap<String, String>.
         */
        fun createIntent(context: Context, driver: Driver): Intent {
            val intent = Intent(context, DriverDetailsActivity::class.java)
            intent.putExtra(EXTRA_PHONE, driver.phone)
            intent.putExtra(EXTRA_NAME, driver.name)
            intent.putExtra(EXTRA_PHOTO_URL, driver.photoUrl)
            intent.putExtra(EXTRA_AVALIATION, driver.avaliation)
            intent.putExtra(EXTRA_RIDES, driver.rides)
            intent.putExtra(EXTRA_SERVICE_TIME_IN_MONTHS, driver.serviceTimeInMonths)
            intent.putExtra(EXTRA_DRIVER_DOCS, driver.driverDocs)
            return intent
        }
    }

    private lateinit var binding: DriverDetailsBinding

    private lateinit var securityCheckAdapter: DocumentAdapter

    private lateinit var driver: Driver

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DriverDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener(::onCloseClicked)

        // The driver is built, and every view filled, only inside this block.
        intent?.let {
            driver = Driver().apply {
                name = it.getStringExtra(EXTRA_NAME)
                phone = it.getStringExtra(EXTRA_PHONE)
                photoUrl = it.getStringExtra(EXTRA_PHOTO_URL)
                // Missing numeric extras fall back to 0, so a driver without a rating shows 0.00.
                avaliation = it.getDoubleExtra(EXTRA_AVALIATION, 0.0)
                rides = it.getIntExtra(EXTRA_RIDES, 0)
                serviceTimeInMonths = it.getIntExtra(EXTRA_SERVICE_TIME_IN_MONTHS, 0)

                // With no docs extra, driverDocs keeps the Driver() default; if the extra is not a
                // HashMap, the cast yields null and an empty map is used. The safe cast checks
                // only the HashMap type, not its key and value types.
                if (it.hasExtra(EXTRA_DRIVER_DOCS)) {
                    val driverDocs = it.getSerializableExtra(EXTRA_DRIVER_DOCS) as? HashMap<String, String>

                    driverDocs?.let { thisDriverDocs ->
                        this.driverDocs = thisDriverDocs
                    } ?: run {
                        this.driverDocs = hashMapOf()
                    }
                }
            }

            // A null name leaves the layout's own text in place.
            driver.name?.let { name ->
                binding.nameText.text = name
            }

            // Two decimals in the default locale, e.g. 4.5 becomes 4.50, with a comma separator in
            // locales that use one.
            binding.avaliationText.text = String.format("%.2f", driver.avaliation)
            binding.ridesText.text = "${driver.rides}"
            // Integer division rounds down: 30 months gives 2, shown as 2+ with the year label; 1
            // shows the singular month label, while 0 or 11 use the plural.
            val serviceTimeValue = if (driver.serviceTimeInMonths >= 12) {
                val years = driver.serviceTimeInMonths / 12
                binding.timeSubtitleText.text = resources.getString(R.string.year)
                "$years+"
            } else {
                binding.timeSubtitleText.text = if (driver.serviceTimeInMonths == 1) {
                    resources.getString(R.string.month)
                } else {
                    resources.getString(R.string.months)
                }
                "${driver.serviceTimeInMonths}"
            }
            binding.timeText.text = serviceTimeValue

            withPhotoLoader {
                // With a URL, a tap opens the expanded photo over the root view, and Glide shows
                // the gray icon until the circle-cropped photo loads; without one, only the gray
                // icon is shown and taps do nothing.
                if (driver.photoUrl != null) {
                    binding.profileImage.setOnClickListener {
                        val uri = Uri.parse(driver.photoUrl)
                        binding.run {
                            profileImage.showExpandedPhoto(
                                expandedClientImageView,
                                driverDetailsRootView,
                                uri
                            )
                        }
                    }

                    val requestBuilder = Glide.with(this)
                        .load(driver.photoUrl)
                        .circleCrop()
                        .placeholder(R.drawable.ic_person_gray)

                    requestBuilder.into(binding.profileImage)
                } else {
                    val requestBuilder = Glide.with(this)
                        .load(R.drawable.ic_person_gray)
                        .circleCrop()

                    requestBuilder.into(binding.profileImage)
                }
            }

            val securityCheckList = mutableListOf<Document>()

            // Each entry whose key matches one of the three known keys adds one verified badge;
            // values are ignored and other keys are dropped. Badge order follows HashMap
            // iteration, not a fixed order.
            driver.driverDocs.forEach { (key, value) ->
                val securityCheckItem = when (key) {
                    EXTRA_DRIVERS_LICENSE -> {
                        Document("CNH Verificada", DocumentType.DRIVERS_LICENSE, true)
                    }

                    EXTRA_CRIMINAL_RECORD -> {
                        Document("Verificação de antecedentes", DocumentType.CRIMINAL_RECORD, true )
                    }

                    EXTRA_VEHICLE_DOCUMENT -> {
                        Document("CRLV Verificado", DocumentType.VEHICLE_DOCUMENTATION,true )
                    }

                    else -> {
                        null
                    }
                }

                if (securityCheckItem != null) {
                    securityCheckList.add(securityCheckItem)
                }
            }

            // securityCheckAdapter is assigned only on this branch, so it stays uninitialized when
            // no badge matched.
            if (securityCheckList.isNotEmpty()) {
                securityCheckAdapter = DocumentAdapter(securityCheckList)

                binding.securityCheckLayout.root.showView()

                binding.securityCheckLayout.recyclerView.apply {
                    layoutManager = LinearLayoutManager(this@DriverDetailsActivity, LinearLayoutManager.HORIZONTAL, false)
                    adapter = securityCheckAdapter
                }

                // The resource string receives the badge count, e.g. 2 for a license and a
                // criminal record check.
                binding.securityCheckLayout.titleText.text = String.format(
                    resources.getString(R.string.pages_text_secure, securityCheckList.size))
            } else {
                binding.securityCheckLayout.root.hideView()
            }
        }
    }

    private fun onCloseClicked(view: View) {
        onBackPressed()
    }
}
