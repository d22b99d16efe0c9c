/*
 * Shows a clickable list of countries that can be narrowed by a text query. The full list stays
 * fixed while filteredCountries holds the rows on screen; the Filter from getFilter computes a
 * subset of the full list, and publishResults swaps it in and redraws every row. Each tap hands
 * that row's country to the onClick passed to the constructor.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.databinding.CountryItemBinding
import com.galnodor.models.Country
import java.util.Locale

class CountryAdapter(
    val countries: List<Country>,
    private val onClick: (Country) -> Unit
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>(), Filterable {
    /**
     * Starts as the full list, so every country shows until a filter result is published.
     */
    private var filteredCountries: List<Country> = countries

    inner class CountryViewHolder(
        private val binding: CountryItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(country: Country, onClick: () -> Unit) {
            binding.root.setOnClickListener { onClick() }
            binding.textFlag.text = country.flag
            // Name is followed by the code in brackets, e.g. name "Brazil" and code "55" give
            // "Brazil +(55)".
            binding.textName.text = country.name + " +(" + country.code + ")"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CountryItemBinding.inflate(inflater, parent, false)
        return CountryViewHolder(binding)
    }

    override fun getItemCount(): Int = filteredCountries.size;

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = filteredCountries[position]
        holder.bind(country) {
            onClick(country)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // On a null constraint Kotlin's toString yields the text "null", which is then
                // matched like any other query.
                val query = constraint.toString()
                val results = FilterResults()
                // Match the query against the country name or its code
                val filteredList = if (query.isEmpty()) {
                    countries
                } else {
                    countries.filter {
                        // Both sides are lowercased in the default locale, so matching ignores
                        // case and is a substring test: the query "br" matches the name "Brazil",
                        // and the query "55" matches the code "55".
                        it.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) ||
                                it.code.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                    }
                }
                results.values = filteredList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.let {
                    // values holds the list built in performFiltering; replacing filteredCountries
                    // changes both getItemCount and which country each position binds.
                    filteredCountries = it.values as List<Country>
                    notifyDataSetChanged()
                }
            }
        }
    }
}
