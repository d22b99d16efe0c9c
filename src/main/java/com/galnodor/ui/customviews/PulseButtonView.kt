/*
 * A button-like layout that plays a pulsing ring animation while it is in the pulsing state.
 * Calling setIdle or setPulsing assigns state, and its setter runs refreshState, which swaps the
 * button background and starts or cancels the repeating PulseRunnable on a main-looper Handler.
 * Each run of the runnable grows and fades two card views, resets them, and posts itself again, so
 * the loop lasts until it is cancelled. Detaching from the window also cancels it, and the layout
 * intercepts all touches.
 */
package com.galnodor.ui.customviews

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.galnodor.R
import com.galnodor.databinding.PulseButtonBinding

class PulseButtonView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet?,
                                                defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The two states the view switches between; only the setter of state acts on them.
     */
    sealed class PulseState {
        object Pulsing: PulseState()
        object Idle: PulseState()
    }

    private var handler: Handler = Handler(Looper.getMainLooper())
    private var pulseRunnable: PulseRunnable = PulseRunnable()

    private val binding: PulseButtonBinding = PulseButtonBinding.inflate(LayoutInflater.from(context), this, true)

    private var state: PulseState = PulseState.Idle
        /**
         * Every assignment re-runs refreshState, even with the same value, so calling setPulsing
         * twice restarts the cycle from its first step rather than adding a second loop.
         */
        private set(newState) {
            field = newState

            refreshState()
        }

    init {
        setLayout(attrs)
        // The initial Idle value does not go through the custom setter, so this call is what
        // applies the normal background at creation.
        refreshState()
    }

    private fun refreshState() {
        refreshDrawableState()

        when (state) {
            PulseState.Idle -> stopPulse()
            PulseState.Pulsing -> startPulse()
        }
    }

    private fun startPulse() {
        binding.button.background = ContextCompat.getDrawable(context, R.drawable.button_background_pulsing)
        // Runs the first cycle at once; each cycle reposts itself. A pending repost is dropped
        // first, so only one chain runs.
        handler.removeCallbacks(pulseRunnable)
        pulseRunnable.run()
    }

    private fun stopPulse() {
        binding.button.background = ContextCompat.getDrawable(context, R.drawable.button_background_normal)
        handler.removeCallbacks(pulseRunnable)
    }

    private fun setLayout(attrs: AttributeSet?) {
        // With null attrs, nothing is set here and the layout keeps its default background.
        attrs?.let {
            val attributes = context.obtainStyledAttributes(it, R.styleable.PulseButtonView)

            setBackgroundResource(R.drawable.button_background_normal)
            attributes.recycle()
        }
    }

    fun setIdle() {
        state = PulseState.Idle
    }

    fun setPulsing() {
        state = PulseState.Pulsing
    }

    override fun onDetachedFromWindow() {
        // A view leaving its window stops reposting, so the looper no longer holds it.
        handler.removeCallbacks(pulseRunnable)
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Returning true for every event sends all touch gestures to this layout's own handlers
        // instead of the inner button.
        return true
    }

    inner class PulseRunnable: Runnable {
        override fun run() {
            // Outer ring grows to twice its size and fades to transparent over 1000 ms, then snaps
            // back to full size and opacity so the next cycle starts from the same point.
            binding.cardView.animate().scaleX(2F).scaleY(2F).alpha(0F).setDuration(1000).withEndAction {
                binding.cardView.scaleX = 1F
                binding.cardView.scaleY = 1F
                binding.cardView.alpha = 1F
            }
            // The inner ring uses 700 ms, so it finishes and resets 300 ms before the outer one.
            binding.cardView2.animate().scaleX(2F).scaleY(2F).alpha(0F).setDuration(700).withEndAction {
                binding.cardView2.scaleX = 1F
                binding.cardView2.scaleY = 1F
                binding.cardView2.alpha = 1F
            }
            // The next cycle begins 1100 ms after this one, which is 100 ms after the longer 1000
            // ms animation has ended and reset.
            handler.postDelayed(this, 1100)
        }
    }
}
