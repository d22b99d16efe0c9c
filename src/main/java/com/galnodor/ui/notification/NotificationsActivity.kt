/*
 * Shows the client's notifications in a list that NotificationsPresenter fills page by page,
 * keeping its own copy of what the list holds. The presenter switches between the loading, empty
 * and list states through the NotificationsView callbacks. Reaching the bottom of the list asks
 * the presenter for the next page. A local "NEW_NOTIFICATION" broadcast puts an arriving
 * notification at the top by rebuilding the whole list. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.galnodor.ui.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.databinding.NotificationsBinding
import com.galnodor.models.Notification2
import com.galnodor.ui.adapter.NotificationAdapter
import com.galnodor.ui.base.BaseActivity
import com.galnodor.utils.ViewUtils

/**
 * The client's notifications; a promotion arriving while the list is open is added at the top.
 */
class NotificationsActivity : BaseActivity(), NotificationsView {

    private lateinit var binding: NotificationsBinding
    private lateinit var presenter: NotificationsPresenter
    /**
     * Mirrors the adapter's contents so that a broadcast can rebuild the list with the new item
     * first; showNotifications replaces it and appendNotifications extends it.
     */
    private val shown = ArrayList<Notification2>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            (intent?.getParcelableExtra<Notification2>("notification"))?.let {
                // Rebuilds with a new adapter, which also hides the loading and empty views, even
                // when the list was empty before.
                showNotifications(listOf(it) + shown)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btBack.setOnClickListener { onBackPressed() }
        binding.notificationsList.layoutManager = LinearLayoutManager(this)
        binding.notificationsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Fires on every scroll event while the list is at the bottom; the presenter's
                // guards stop this from starting overlapping loads.
                if (!recyclerView.canScrollVertically(1)) presenter.loadMore()
            }
        })
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("NEW_NOTIFICATION"))
        presenter = NotificationsPresenter(this)
        presenter.loadNotifications()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun open(notification: Notification2) {
        // The "onBack" flag is sent to NotificationActivity along with the notification.
        startActivity(NotificationActivity.createIntent(this, notification).putExtra("onBack", true))
    }

    override fun showNotifications(list: List<Notification2>) {
        shown.clear()
        shown.addAll(list)
        binding.notificationsList.adapter = NotificationAdapter(list, ::open, this)
        ViewUtils.hide(binding.loading)
        ViewUtils.hide(binding.emptyMessage)
        ViewUtils.show(binding.notificationsList)
    }

    override fun appendNotifications(list: List<Notification2>) {
        // Appends to the current adapter; if none is set yet, only shown grows.
        shown.addAll(list)
        (binding.notificationsList.adapter as NotificationAdapter?)?.appendNotifications(list)
    }

    override fun hideNotifications() {
        ViewUtils.hide(binding.notificationsList)
        ViewUtils.hide(binding.emptyMessage)
        ViewUtils.show(binding.loading)
    }

    override fun showNotificationsEmpty() {
        ViewUtils.hide(binding.loading)
        ViewUtils.hide(binding.notificationsList)
        ViewUtils.show(binding.emptyMessage)
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, NotificationsActivity::class.java)
    }
}
