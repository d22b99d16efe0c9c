/*
 * Holds one process-wide AMQP connection for live ride updates and passes incoming messages out to
 * registered listeners. The caller runs connect, then bindConsumer with its queue name, then
 * subscribe for each routing key; send works as soon as a channel exists. Consumers owns the
 * listener lists and the Connection, which calls back into Consumers on each delivery and
 * connection change. Connection state changes under the object's lock, while send and
 * isConsumerBound read it without taking the lock.
 */
package com.galnodor.services.realtime

import android.util.Log
import com.rabbitmq.client.Channel
import com.rabbitmq.client.ConnectionFactory
import com.rabbitmq.client.DeliverCallback
import com.rabbitmq.client.Recoverable
import com.rabbitmq.client.RecoveryListener
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The realtime channel of the app: one AMQP connection (RabbitMQ) to the server named in the
 * realtime settings. Messages are JSON texts on the server's topic exchange. The passenger's
 * queue receives what is published under the keys it subscribed to ("<rideId>acmeride": the
 * driver's positions and the ride's statuses); send() publishes under the message's ROUTING_KEY.
 */
object RealtimeManager {

    private const val TAG = "RealtimeManager"
    /**
     * RabbitMQ's built-in topic exchange, so bindings match routing keys by topic pattern.
     */
    private const val EXCHANGE = "amq.topic"
    /**
     * Field of an outgoing message that names the key it is published under; it stays in the
     * published body.
     */
    private const val ROUTING_KEY = "ROUTING_KEY"

    interface RealtimeListener {
        suspend fun onRealtimeReceived(routingKey: String, json: JSONObject)
    }

    interface ConnectionListener {
        suspend fun onRealtimeConnectionChanged(isConnected: Boolean)
    }

    /** The listeners and the connection they hear from. */
    @JvmField
    val consumers = Consumers()

    fun connection(): Connection = consumers.getConnection()

    class Consumers internal constructor() {
        // Copy-on-write lists let listeners be added or removed while a delivery iterates over a
        // snapshot. addIfAbsent keeps one listener from being called twice.
        private val realtimeListeners = CopyOnWriteArrayList<RealtimeListener>()
        private val connectionListeners = CopyOnWriteArrayList<ConnectionListener>()
        private val connection = Connection(this)
        // SupervisorJob keeps one failing connection-listener coroutine from cancelling the scope
        // and the notifications after it.
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun getConnection(): Connection = connection

        fun addRealtimeListener(listener: RealtimeListener) {
            realtimeListeners.addIfAbsent(listener)
        }

        fun removeRealtimeListener(listener: RealtimeListener) {
            realtimeListeners.remove(listener)
        }

        fun addConnectionListener(listener: ConnectionListener) {
            connectionListeners.addIfAbsent(listener)
        }

        fun removeConnectionListener(listener: ConnectionListener) {
            connectionListeners.remove(listener)
        }

        internal fun connectionChanged(isConnected: Boolean) {
            // Each change runs in its own coroutine, off the calling thread, so the caller does
            // not wait for the listeners.
            scope.launch { connectionListeners.forEach { it.onRealtimeConnectionChanged(isConnected) } }
        }

        /** Runs on the consumer's thread, so messages reach the listeners in the order they came. */
        internal fun received(routingKey: String, json: JSONObject) = runBlocking {
            // A listener that throws stops the loop for this message. The exception reaches the
            // delivery callback, which logs it, so the later listeners miss that message.
            realtimeListeners.forEach { it.onRealtimeReceived(routingKey, json) }
        }
    }

    class Connection internal constructor(private val consumers: Consumers) {
        private var amqp: com.rabbitmq.client.Connection? = null
        private var channel: Channel? = null
        private var queue: String? = null
        private val boundKeys = mutableSetOf<String>()

        /**
         * Opens the connection unless one is open. Keys: SERVER_URL_KEY (amqp URI),
         * CONNECTION_NAME, HEARTBEAT_INTERVAL (s) and NETWORK_RECOVERY_INTERVAL (ms), the last two
         * optional. Blocking: call it off the main thread.
         */
        @Synchronized
        fun connect(config: Map<String, Any?>): Connection {
            // An open connection is reused as it is; a closed or missing one is replaced.
            if (amqp?.isOpen == true) return this
            val url = config["SERVER_URL_KEY"] as? String ?: throw IllegalStateException("no realtime server")
            val factory = ConnectionFactory().apply {
                setUri(url)
                // Numbers and numeric strings are both accepted: 30 or "30" sets 30. Other values
                // leave the library default.
                config["HEARTBEAT_INTERVAL"]?.toString()?.toIntOrNull()?.let { requestedHeartbeat = it }
                config["NETWORK_RECOVERY_INTERVAL"]?.toString()?.toLongOrNull()?.let { networkRecoveryInterval = it }
                // With recovery on, the client reconnects after a network loss and restores the
                // channel, queue, bindings and consumer by itself.
                isAutomaticRecoveryEnabled = true
            }
            val connection = factory.newConnection(config["CONNECTION_NAME"] as? String)
            // Fires on every close, including the one disconnect makes, and reports false.
            connection.addShutdownListener { consumers.connectionChanged(false) }
            (connection as? Recoverable)?.addRecoveryListener(object : RecoveryListener {
                override fun handleRecovery(recoverable: Recoverable) = consumers.connectionChanged(true)
                override fun handleRecoveryStarted(recoverable: Recoverable) {}
            })
            amqp = connection
            channel = connection.createChannel()
            // A new connection has no queue or bindings, so bindConsumer and subscribe must run
            // again after it.
            queue = null
            boundKeys.clear()
            consumers.connectionChanged(true)
            return this
        }

        /** Declares this client's queue [name] (removed with the connection) and consumes it. */
        @Synchronized
        fun bindConsumer(name: String) {
            val channel = channel ?: throw IllegalStateException("not connected")
            // If this queue is already being consumed, returning here keeps a second consumer from
            // being registered.
            if (queue == name) return
            // The queue is non-durable, exclusive to this connection and auto-deleted, so it
            // disappears when the connection closes.
            channel.queueDeclare(name, false, true, true, null)
            val onDeliver = DeliverCallback { _, delivery ->
                try {
                    consumers.received(delivery.envelope.routingKey, JSONObject(String(delivery.body, Charsets.UTF_8)))
                } catch (e: Exception) {
                    Log.d(TAG, "message dropped: ${e.message}")
                }
            }
            // Auto-acknowledge: a message is acked on delivery, so one dropped above is not
            // delivered again.
            channel.basicConsume(name, true, onDeliver) { _ -> }
            queue = name
        }

        /** Routes the messages published under [key] to the bound queue; false without a queue. */
        @Synchronized
        fun subscribe(key: String): Boolean {
            val channel = channel ?: return false
            val queue = queue ?: return false
            channel.queueBind(queue, EXCHANGE, key)
            boundKeys.add(key)
            return true
        }

        /**
         * False while the connection is down even though boundKeys still holds the key; true again
         * after automatic recovery restores the bindings.
         */
        fun isConsumerBound(key: String): Boolean = amqp?.isOpen == true && boundKeys.contains(key)

        /** Publishes [json] under its ROUTING_KEY. */
        fun send(json: JSONObject): Result<Boolean> = runCatching {
            // Failures, including a message without ROUTING_KEY, come back as a failed Result
            // instead of throwing; on success the value is always true.
            val channel = channel ?: throw IllegalStateException("not connected")
            channel.basicPublish(EXCHANGE, json.getString(ROUTING_KEY), null, json.toString().toByteArray(Charsets.UTF_8))
            true
        }

        @Synchronized
        fun disconnect() {
            val connection = amqp ?: return
            amqp = null
            channel = null
            queue = null
            boundKeys.clear()
            if (connection.isOpen) connection.close()
        }
    }
}
