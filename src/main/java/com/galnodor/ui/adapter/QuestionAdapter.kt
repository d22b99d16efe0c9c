/*
 * Lists help articles, showing each row's title resolved from a string resource. A tap on a row is
 * forwarded to the supplied listener along with that row's article.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.databinding.ItemQuestionBinding
import com.galnodor.models.HelpTopic.HelpArticle

class QuestionAdapter (private var questions: ArrayList<HelpArticle>, private val itemClickListener: ItemClickListener<HelpArticle>) :
    RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder>() {

    inner class QuestionViewHolder(private val binding: ItemQuestionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(question: HelpArticle) {
            val context = binding.root.context
            // titleRes is a resource id, not text. Resolving it through the row's context makes
            // the title follow the current locale and configuration.
            binding.questionText.text = context.getString(question.titleRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        val binding = ItemQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return QuestionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        // When the list is empty nothing is bound. The row keeps whatever text and listener it
        // already had.
        if (questions.isNotEmpty()) {
            val question = questions[position]
            holder.bind(question)
            // The listener is set again on every bind, so a recycled row reports the article it
            // now shows rather than the one it showed before.
            holder.itemView.setOnClickListener {
                itemClickListener.onItemClick(question)
            }
        }
    }

    override fun getItemCount(): Int = questions.size


}
