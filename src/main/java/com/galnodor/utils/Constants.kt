/*
 * One source of string keys, so the senders and readers of a broadcast, extra, saved state or
 * Parse column use identical text. A constant defined as another constant is the same string, not
 * a separate key, so changing the base value changes every alias with it.
 */
package com.galnodor.utils

/**
 * Keys shared across the app: broadcast actions, Intent extras, saved-state keys, Parse class and
 * column names, push topic suffixes. A broadcast that one part sends under one name and another
 * part receives under another carries the same value, so the two meet.
 */
object Constants {

    // Local broadcasts
    const val ACTION_REFRESH = "ACTION_REFRESH"
    const val ACTION_NEW_RIDE = "ACTION_NEW_RIDE"
    /**
     * Equal to ACTION_NEW_RIDE, so a receiver registered for one action also receives broadcasts
     * sent under the other.
     */
    const val ACTION_RIDE_CANCELED_BY_PASSENGER = ACTION_NEW_RIDE
    const val ACTION_DRIVER_CANCELED = "ACTION_DRIVER_CANCELED"
    const val ACTION_RIDE_CANCELED_BY_DRIVER = ACTION_DRIVER_CANCELED
    const val ACTION_RIDE_FINISHED = "ACTION_RIDE_FINISHED"
    const val ACTION_RIDE_COMPLETED = ACTION_RIDE_FINISHED
    const val ACTION_WAITING = "ACTION_WAITING"
    const val ACTION_DRIVER_ON_SITE = ACTION_WAITING
    const val ACTION_RIDE_STARTED = "ACTION_RIDE_STARTED"
    const val ACTION_PIX_PAYMENT = "ACTION_PIX_PAYMENT"
    const val ACTION_RIDE_CLOSED = "ACTION_RIDE_CLOSED"
    const val ACTION_RIDE_UPDATED = "ACTION_RIDE_UPDATED"
    const val ACTION_MEETING_REQUEST = "ACTION_MEETING_REQUEST"
    const val ACTION_CLOSE_CHAT = "ACTION_CLOSE_CHAT"
    const val ACTION_FINISH_CHAT = "ACTION_FINISH_CHAT"

    // Intent extras
    // Sign-in starts the ride screens with the keys that those screens read.
    const val EXTRA_RESTORE = "EXTRA_RESTORE"
    /**
     * A screen that reads RIDE_IN_PROGRESS_KEY finds a value put under EXTRA_RESTORE, since both
     * are "EXTRA_RESTORE".
     */
    const val RIDE_IN_PROGRESS_KEY = EXTRA_RESTORE
    const val RECOVER_RIDE = "RECOVER_RIDE"
    /**
     * CONFIRM_REQUEST_KEY likewise shares "RECOVER_RIDE".
     */
    const val CONFIRM_REQUEST_KEY = RECOVER_RIDE
    const val FROM_NOTIFICATION = "FROM_NOTIFICATION"
    const val EXTRA_NEW_RIDE = "EXTRA_NEW_RIDE"
    /**
     * A plain "id" key, so any other extra named "id" in the same Intent collides with it.
     */
    const val KEY_ID = "id"
    const val KEY_PROMOTION_ID = "promotionId"

    // Saved-state keys
    const val HAS_VOUCHER = "HAS_VOUCHER"
    const val VOUCHER_ID = "VOUCHER_ID"
    const val PENDING_PAYMENT_ID = "PENDING_PAYMENT_ID"
    const val DRIVER_SEARCHING = "DRIVER_SEARCHING"
    const val RIDE_LOCKED = "RIDE_LOCKED"
    /**
     * RIDE_ID and KEY_RIDE_ID are different strings, so a value stored under one is not read under
     * the other.
     */
    const val RIDE_ID = "RIDE_ID"
    const val KEY_RIDE_ID = "KEY_RIDE_ID"
    const val TIME = "time"

    // Parse classes
    const val RIDE_CLASS = "Corrida"
    const val RIDE_CLASS_NAME = RIDE_CLASS
    const val CLIENT_CLASS = "Cliente"
    const val VOUCHER_CLASS = "Cupom"
    const val SERVICE_CLASS = "Servicos"
    const val PAYMENT_METHOD_CLASS = "FormaPagamento"
    const val APP_SOURCE_CLASS = "AppSource"

    // Corrida columns
    const val CLIENT = "cliente"
    const val RIDE_STATUS = "status"
    const val KEY_STATUS = RIDE_STATUS
    const val DRIVER = "taxista"
    const val KEY_DRIVER = DRIVER
    /**
     * DRIVER, KEY_DRIVER and KEY_DRIVER_DATA all name the taxista column; getVehicleInfo reads the
     * driver row through it.
     */
    const val KEY_DRIVER_DATA = DRIVER
    const val KEY_SECOND_RIDE = "segundaCorrida"
    const val PAYMENT_METHOD = "formaPagamento"
    const val KEY_PAYMENT = PAYMENT_METHOD
    const val VOUCHER = "cupom"
    const val SERVICE = "servico"
    const val APP_SOURCE = "appSource"
    const val RIDE_CODE = "codigo"
    const val ORIGIN_ADDRESS = "enderecoOrigem"
    const val ORIGIN_LOCATION = "localOrigem"
    const val ORIGIN_COMPLEMENT = "complementoOrigem"
    const val ORIGIN_NUMBER = "numeroOrigem"
    const val ORIGIN_REFERENCE = "referenciaOrigem"
    const val ORIGIN_NOTE = "observacaoOrigem"
    const val DESTINATION_ADDRESS = "enderecoDestino"
    const val DESTINATION_COORDINATES = "coordenadasDestino"
    const val DESTINATION_NOTE = "observacaoDestino"
    const val NOTES = "observacoes"
    const val ESTIMATED_PRICE = "valorEstimado"
    const val FEE = "taxa"
    const val DISTANCE = "distancia"

    // Cliente columns
    const val KEY_ENABLED = "ativo"
    const val KEY_CITY = "cidade"
    const val KEY_REGISTRATION = "dataCadastro"
    const val TAX_ID = "cpf"

    // Service type that opens the delivery form
    const val DELIVERY_TYPE = "DELIVERY"

    // Push topic suffixes, appended to the app's package topic
    const val TOPIC_SUFFIX_LOGGED_OUT = "_deslogado"
    /**
     * Each suffix, appended to the package topic, gives a separate push topic name, for example
     * the package topic plus "_logado".
     */
    const val TOPIC_SUFFIX_LOGGED_IN = "_logado"
    const val TOPIC_SUFFIX_CITY = "_cidade"
}
