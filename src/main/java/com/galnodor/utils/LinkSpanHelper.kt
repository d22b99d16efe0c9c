package com.galnodor.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.galnodor.R

/**
 * Utility class for creating clickable link spans in SpannableStrings.
 */
object LinkSpanHelper {


        /**
         * Creates a SpannableString with a link (Annotation) that is styled and clickable.
         *
         * @param target          The annotation value to look for (case-insensitive).
         * @param text            The base SpannedString to style.
         * @param context         Needed to retrieve color resources.
         * @param url             The value passed to the listener when the link is tapped.
         * @param onClickListener Callback that is called when link is tapped.
         */
        fun createLinkSpan(
            target: String,
            text: SpannedString,
            context: Context,
            url: String,
            onClickListener: LinkClickListener
        ): SpannableString {
            // The annotation spans from text carry over into this copy, so their bounds can be
            // read from it below.
            val spannable = SpannableString(text)
            val annotations = text.getSpans(0, text.length, Annotation::class.java)

            val clickableSpan = UrlClickSpan(onClickListener, url)
            // Only the first annotation whose value matches target, ignoring case, is styled. With
            // no match the copy is returned without any added spans.
            val annotation = annotations?.firstOrNull { it.value.equals(target, ignoreCase = true) }

            if (annotation != null) {
                // All four spans use the annotation's bounds, so the tap area, color, bold and
                // underline cover the same range.
                spannable.setSpan(
                    clickableSpan,
                    spannable.getSpanStart(annotation),
                    spannable.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The color comes from a resource, so context must be able to resolve
                // R.color.purple_800.
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.purple_800)),
                    spannable.getSpanStart(annotation),
                    spannable.getSpanEnd(annotation),
                    0
                )
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    spannable.getSpanStart(annotation),
                    spannable.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The underline comes from this span because UrlClickSpan turns off the
                // ClickableSpan default underline.
                spannable.setSpan(
                    UnderlineSpan(),
                    spannable.getSpanStart(annotation),
                    spannable.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannable
        }


    /**
     * Joins an ArrayList<String> into a single concatenated string.
     */
    fun joinStrings(array: java.util.ArrayList<String>): String {
        // Joins with no separator. An empty list gives an empty string.
        val buffer = StringBuilder()
        for (r in array) buffer.append(r)
        return buffer.toString()
    }

    /**
     * Returns an empty string.
     */
    fun emptyString(): String = ""

    /**
     * ClickableSpan that passes the url to the listener when tapped and draws no underline itself.
     */
    class UrlClickSpan(
        private val listener: LinkClickListener,
        private val url: String
    ) : ClickableSpan() {
        /**
         * Passes the url given at construction, not the text that was tapped.
         */
        override fun onClick(widget: View) = listener.onLinkClick(url)
        /**
         * Does not call super, so the ClickableSpan link color and underline are never applied.
         * The look comes from the spans added alongside.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Listener interface for detecting link click action.
     */
    interface LinkClickListener {
        fun onLinkClick(url: String)
    }
}
