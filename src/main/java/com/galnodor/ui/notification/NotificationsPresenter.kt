/*
 * Fetches the client's notifications from the "getNotifications" cloud function in pages of
 * PAGE_SIZE. It tracks how many rows are loaded, whether a request is running and whether the last
 * page has been reached. loadNotifications resets the paging and shows the first page or the empty
 * state; loadMore appends the next page. Both go through fetchPage, which turns rows into
 * Notification2 objects and posts the result to the main thread.
 */
package com.galnodor.ui.notification

import android.util.Log
import com.galnodor.models.Notification2
import com.galnodor.ui.base.BasePresenter
import com.galnodor.utils.ViewUtils
import com.parse.ParseCloud
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Loads the client's stored notifications from the server, a page at a time.
 */
class NotificationsPresenter(private val view: NotificationsView) : BasePresenter() {

    private var loaded = 0
    private var loading = false
    private var lastPage = false

    fun loadNotifications() {
        loaded = 0
        lastPage = false
        view.hideNotifications()
        fetchPage { page ->
            if (page.isEmpty()) view.showNotificationsEmpty() else view.showNotifications(page)
        }
    }

    fun loadMore() {
        // Skips while a page is loading, after a short page, or before the first page has returned
        // anything.
        if (loading || lastPage || loaded == 0) return
        fetchPage { page -> if (page.isNotEmpty()) view.appendNotifications(page) }
    }

    private fun fetchPage(show: (List<Notification2>) -> Unit) {
        loading = true
        launch {
            val page = try {
                // "skip" is the number of rows loaded so far; for example, after two full pages,
                // skip 40 asks for rows 41 to 60.
                ParseCloud.callFunction<List<Map<String, Any?>>>(
                    "getNotifications", hashMapOf("skip" to loaded, "limit" to PAGE_SIZE)
                ).map { fromServer(it) }
            } catch (e: Exception) {
                Log.e(TAG, "fetchPage: ", e)
                // A failed call counts as an empty page, so it also sets lastPage and, on a first
                // load, shows the empty state.
                emptyList()
            }
            loaded += page.size
            // A page with fewer than PAGE_SIZE rows, for example 12 of 20, means there are no more
            // pages.
            lastPage = page.size < PAGE_SIZE
            loading = false
            ViewUtils.runOnMain { show(page) }
        }
    }

    /**
     * A missing title or body becomes an empty string, and a createdAt that isn't a Date falls
     * back to the current time.
     */
    private fun fromServer(row: Map<String, Any?>) = Notification2(
        title = row["title"]?.toString().orEmpty(),
        body = row["body"]?.toString().orEmpty(),
        coupon = row["coupon"]?.toString(),
        image = row["image"]?.toString(),
        url = row["link"]?.toString(),
        createdAt = (row["createdAt"] as? Date) ?: Date()
    )

    companion object {
        private const val TAG = "NotificationsPresenter"
        private const val PAGE_SIZE = 20
    }
}
