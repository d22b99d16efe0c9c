/*
 * Pairs a checked driver document's title with its type and upload state.
 */
package com.galnodor.models

/** A driver document the operator checked, shown on the driver details screen. */
data class Document(val title: String, val type: DocumentType, val isUploaded: Boolean)

enum class DocumentType { DRIVERS_LICENSE, CRIMINAL_RECORD, VEHICLE_DOCUMENTATION }
