/*
 * Receives a bitmap loaded by Glide, sets it as the notification's large icon and big picture on
 * the shared builder, then builds and posts the notification through AppNotificationManager, so
 * nothing is posted until the load succeeds.
 */
package com.galnodor.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.app.NotificationCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Pequeno CustomTarget para carregar ícones com Glide e
 * atualizar a notificação via AppNotificationManager.
 */
class NotificationIconTarget(
    private val builder: NotificationCompat.Builder,
    private val context: Context
) : CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Casting null to Bitmap picks the Bitmap overload of bigLargeIcon, and passing null hides
        // the large icon in the expanded view, so the same image is not shown twice.
        builder.setLargeIcon(resource)
            .setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(resource)
                    .bigLargeIcon(null as Bitmap?)
            )

        AppNotificationManager.postNotificationExternal(
            context,
            builder.build(),
            320
        )
    }
}
