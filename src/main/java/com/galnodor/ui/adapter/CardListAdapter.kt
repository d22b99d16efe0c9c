/*
 * Shows a list of payment cards, each with a type icon and its number, and lets the user pick one.
 * The selected card id lives in SessionManager: the click handler writes it and every bind reads
 * it. A click therefore redraws all rows, which moves the highlight from the old row to the new
 * one. After the click the ItemClickListener is told that the card method was chosen.
 */
package com.galnodor.ui.adapter

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.data.CardType
import com.galnodor.data.SessionManager
import com.galnodor.databinding.ItemCardBinding
import com.galnodor.models.Card
import com.galnodor.ui.wallet.WalletPresenter

class CardListAdapter(
    cardsList: MutableList<Card>,
    private val itemClickListener: ItemClickListener<String>,
    private val sessionManager: SessionManager
) :
    RecyclerView.Adapter<CardListAdapter.CardViewHolder>() {
    /**
     * Keeps the very list object the caller passed, so changes made to it from outside appear only
     * after refresh or another notify call.
     */
    private val cards: MutableList<Card> = cardsList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = ItemCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(cards[position])
    }

    /**
     * Redraws every row; call it after the shared list or the session's payment state changes.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    inner class CardViewHolder(private val binding: ItemCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Set by bind and null until the first bind, so a click before that does nothing.
         */
        private var card: Card? = null
        private val theme: Resources.Theme = binding.root.context.theme
        /**
         * All four colors are resolved once per holder from the view's theme, not again on each
         * bind.
         */
        private val selectedTextColor =
            binding.root.context.resources.getColor(R.color.button_cancel, theme)
        @SuppressLint("ResourceType")
        private val selectedBackgroundColor = binding.root.context.resources.getColor(
            R.color.card_select_color, theme
        )
        private val textColor = binding.root.context.resources.getColor(R.color.black, theme)
        private val backgroundColor = binding.root.context.resources.getColor(R.color.white, theme)

        init {
            binding.cvCard.setOnClickListener(this@CardViewHolder::handleCardClick)
        }


        /**
         * Stores the card id in the session, redraws all rows so the old highlight is cleared and
         * the new one drawn, and only then notifies the listener.
         */
        private fun handleCardClick(view: View) {
            card?.let {
                sessionManager.selectedCardId = it.id
                notifyDataSetChanged()
                itemClickListener.onItemClick(WalletPresenter.CARD_METHOD)
            }
        }

        private fun applyColors(textColor: Int, backgroundColor: Int) {
            binding.run {
                cvCard.setCardBackgroundColor(backgroundColor)
                tvCardTitle.setTextColor(textColor)
                tvCardNumber.setTextColor(textColor)
                tvCardLabel.setTextColor(textColor)
            }
        }

        /**
         * Asigna el RecyclerView la información de cada tarjeta
         */
        fun bind(card: Card) {
            this.card = card
            binding.run {
                // Only the VISA type gets its own icon; every other value returned by
                // CardType.fromValue falls back to the generic card icon.
                when(CardType.fromValue(card.type)){
                    CardType.VISA -> ivCardType.setImageDrawable(
                        ContextCompat.getDrawable(
                            root.context,
                            R.drawable.ic_visa
                        )
                    )
                    else -> ivCardType.setImageDrawable(
                        ContextCompat.getDrawable(
                            root.context,
                            R.drawable.ic_credit_card
                        )
                    )
                }
                //Se ilumina el contenedor de la tarjeta si fue la última seleccionada
                when {
                    // Both conditions must hold. A matching selected card id alone does not
                    // highlight the row unless the session's payment method is also the card
                    // method, and the click itself writes only the card id.
                    sessionManager.paymentMethod == WalletPresenter.CARD_METHOD && sessionManager.selectedCardId == card.id -> applyColors(
                        selectedTextColor,
                        selectedBackgroundColor
                    )
                    else -> applyColors(textColor, backgroundColor)
                }
                tvCardNumber.text = card.number
            }
        }

    }
}
