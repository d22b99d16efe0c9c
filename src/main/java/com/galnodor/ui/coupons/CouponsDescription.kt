/*
 * Shows the details of a single coupon using only intent extras: the title, value and expiry text,
 * labels for optional usage rules, and a list of allowed destinations. setupViews runs once from
 * onCreate, after the binding is inflated and set as the content view, and nothing is loaded from
 * elsewhere.
 */
package com.galnodor.ui.coupons

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.galnodor.R
import com.galnodor.data.SessionManager
import com.galnodor.databinding.DestinationListBinding
import com.galnodor.ui.adapter.DestinationsAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.TripFormatter
import com.galnodor.utils.ViewUtils

class CouponsDescription: BaseActivity() {

    private lateinit var binding: DestinationListBinding
    private val sessionManager: SessionManager by lazy { mobApplication.sessionManager }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DestinationListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews(){
        binding.backButton.setOnClickListener(this::onBackClicked)
        binding.titulo.text = intent.getStringExtra("titulo")
        // A "valor" extra is formatted as a currency amount. Without it, the "porcentagem" string
        // gets "%" appended, so "10" becomes "10%".
        binding.valorText.text = if(intent.hasExtra("valor")) getString(R.string.coupons_value,  TripFormatter.formatPriceWithCurrency(intent.getDoubleExtra("valor", 0.0), this)) else getString(R.string.coupons_value, intent.getStringExtra("porcentagem") + "%")
        binding.dataExpiracao.text = getString(R.string.coupon_expiration, intent.getStringExtra("data_expiracao"))

        // Each rule flag defaults to false, so when it is absent its label keeps its layout
        // visibility.
        if(intent.getBooleanExtra("primeira_corrida", false)){
            ViewUtils.show(binding.firstRide)
        }

        if(intent.getBooleanExtra("isLimitedOnePerUser", false)){
            ViewUtils.show(binding.isLimitedOnePerUser)
        }

        if(intent.getBooleanExtra("isLimitedByDestinations", false)){
            ViewUtils.show(binding.isLimitedByDestination)
            // The list view is shown even without a "destinations" extra, and in that case it gets
            // no adapter or layout manager.
            ViewUtils.show(binding.listDestinations)
            if(intent.hasExtra("destinations")){
                // Each parcelable item is handed to the adapter as a map of strings.
                val destinations = intent.getParcelableArrayListExtra<Parcelable>("destinations")
                val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.listDestinations.layoutManager = layoutManager
                binding.listDestinations.adapter = DestinationsAdapter(destinations as ArrayList<HashMap<String, String>>)
            }
        }
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }
}
