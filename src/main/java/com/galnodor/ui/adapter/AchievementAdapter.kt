/*
 * Shows achievements as toggleable rows and narrows them with a Filter whose constraint is a JSON
 * string of three ratings. Tapping a row flips its selection, copies it into the achievement's
 * selected flag and reports it through addAchievement or removeAchievement. Each filtering run
 * starts from the full constructor list, not the shown one, so a looser filter can bring rows
 * back. publishResults then swaps displayedAchievements and redraws. Rows a filter drops are
 * deselected and sent to the same removal callback.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.databinding.ItemAchievementBinding
import com.galnodor.models.Achievements
import com.galnodor.utils.ViewUtils
import org.json.JSONObject

class AchievementAdapter(
    private val achievements: List<Achievements>,
    private val addAchievement: (Achievements) -> Unit,
    private val removeAchievement: (Achievements) -> Unit
) : RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder>(), Filterable {

    /**
     * Constraint format for getFilter; building the constraint with toJson().toString() lets
     * fromJson read it back, since both use the same keys, with ratingVehicle stored under
     * "ratingMotorcycle".
     */
    data class AchievementFilter(
        val ratingDriver: Double,
        val ratingVehicle: Double,
        val ratingHelmet: Double
    ) {
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("ratingDriver", ratingDriver)
                put("ratingMotorcycle", ratingVehicle)
                put("ratingHelmet", ratingHelmet)
            }
        }

        companion object {
            /**
             * getDouble throws JSONException when a key is missing or not numeric; no default
             * rating is used.
             */
            fun fromJson(json: JSONObject): AchievementFilter {
                return AchievementFilter(
                    ratingDriver = json.getDouble("ratingDriver"),
                    ratingVehicle = json.getDouble("ratingMotorcycle"),
                    ratingHelmet = json.getDouble("ratingHelmet")
                )
            }
        }
    }

    // Lista filtrada de achievements para ser exibida
    private var displayedAchievements = achievements

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AchievementViewHolder {
        val binding = ItemAchievementBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AchievementViewHolder(binding)
    }

    override fun onBindViewHolder(holder: AchievementViewHolder, position: Int) {
        // position indexes the filtered list, so it can differ from the same item's index in
        // achievements.
        val achievement = displayedAchievements[position]
        holder.bind(achievement, addAchievement, removeAchievement)
    }

    override fun getItemCount(): Int = displayedAchievements.size

    class AchievementViewHolder(val binding: ItemAchievementBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            achievement: Achievements,
            addAchievement: (Achievements) -> Unit,
            removeAchievement: (Achievements) -> Unit
        ) {
            // Both background and isSelected are reset from the model on every bind, because a
            // recycled holder still shows the previous item's state.
            setSelectedBackground(achievement.selected)
            binding.textViewAchievement.isSelected = achievement.selected
            binding.textViewAchievement.text = achievement.name

            // The listener is replaced on each bind so it captures the achievement now shown, not
            // an earlier one.
            binding.textViewAchievement.setOnClickListener {
                onAchievementClick(achievement, addAchievement, removeAchievement, it)
            }
        }

        private fun onAchievementClick(
            achievement: Achievements,
            addAchievement: (Achievements) -> Unit,
            removeAchievement: (Achievements) -> Unit,
            view: View
        ) {
            // The view's state drives the toggle, and bind keeps it equal to the model; e.g. an
            // unselected row becomes selected, selected is set true and addAchievement receives
            // it.
            view.isSelected = !view.isSelected
            if (view.isSelected) {
                achievement.selected = true
                addAchievement(achievement)
            } else {
                achievement.selected = false
                removeAchievement(achievement)
            }
            setSelectedBackground(achievement.selected)
        }

        private fun setSelectedBackground(selected: Boolean) {
            binding.textViewAchievement.background = ContextCompat.getDrawable(
                binding.textViewAchievement.context,
                if (selected) R.drawable.additional_info_list_item_selected
                else R.drawable.additional_info_list_item
            )
        }
    }

    /**
     * Each call builds a new Filter object around the same adapter state.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs on a Filter worker thread, so the selected flags below are changed off the main
             * thread.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // An empty constraint means no filter and yields the whole achievements list.
                val filterString = constraint.toString()
                val results = FilterResults()

                // Dados filtrados
                val filteredList = if (filterString.isEmpty()) {
                    achievements
                } else {
                    // Parsed once per run, before the per-item loop.
                    val filter = AchievementFilter.fromJson(JSONObject(filterString))
                    // The type picks which rating is tested: "" uses ratingDriver, "car"
                    // ratingVehicle, "moto" ratingHelmet; e.g. a "car" item is kept only if
                    // matchesRating(filter.ratingVehicle) is true.
                    achievements.filter { achievement ->
                        val isMatching = when (achievement.type) {
                            "" -> achievement.matchesRating(filter.ratingDriver)
                            "car" -> achievement.matchesRating(filter.ratingVehicle)
                            "moto" -> achievement.matchesRating(filter.ratingHelmet)
                            else -> false // Outros tipos são sempre excluídos
                        }
                        // Achievements hidden by the filter are unselected and passed to
                        // removeAchievement on the main thread, where the list is edited.
                        if (!isMatching) {
                            // Cleared during filtering so a later bind draws the row unselected.
                            achievement.selected = false
                            ViewUtils.runDelayed(0) { removeAchievement(achievement) }
                        }
                        isMatching
                    }
                }

                results.values = filteredList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null) {
                    // Replaces the shown list wholesale; no diff is computed, so every row is
                    // rebound.
                    displayedAchievements = results.values as List<Achievements>
                    notifyDataSetChanged() // Notifica o RecyclerView para atualizar os dados
                }
            }
        }
    }
}
