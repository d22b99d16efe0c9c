/*
 * Background sync helpers. Both functions switch to the IO dispatcher, so callers may call them
 * from a main-thread coroutine.
 */
package com.galnodor.utils

import com.galnodor.data.SessionManager
import com.galnodor.data.db.AppRoomDatabase
import com.galnodor.data.db.models.FavoriteAddress
import com.galnodor.models.Client
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps local data in step: the client's payment card in the session, and the routes the
 * passenger requests in the local database.
 */
object DataSyncer {

    /**
     * Reads the client row and stores its active card (id, brand, masked number) in the session,
     * so the request screen can offer it. A client without an active card clears the stored one.
     */
    suspend fun syncClientData(clientId: String?, db: AppRoomDatabase, session: SessionManager) =
        withContext(Dispatchers.IO) {
            // No client id means there is nobody to sync, and the stored card is left untouched.
            if (clientId == null) return@withContext
            // fetch reloads the client row over the network, blocking this IO thread.
            val client = Client.createWithId(clientId).fetch<Client>()
            val card = client.cards.firstOrNull { it.id == client.activeCard }
            session.setCard(card?.id, card?.type, card?.number)
        }

    /**
     * Counts a requested route: a route already stored (same origin and destination) gets one more
     * recurrence, a new one is stored with one.
     */
    suspend fun saveFavoriteAddress(db: AppRoomDatabase, item: FavoriteAddress) = withContext(Dispatchers.IO) {
        val dao = db.favoriteAddressDao()
        // Only the origin and destination text decide a match. When nothing matches, the caller's
        // item is changed, with its count overwritten to 1.
        val stored = dao.find(item.originAddress, item.destinationAddress)
        if (stored != null) {
            stored.recurrence += 1
            dao.update(stored)
        } else {
            item.recurrence = 1
            dao.insert(item)
        }
    }
}
