/*
 * Shows a fixed list of documents, each in a service_row layout. Each row shows the document's
 * title, an icon picked from its type, and a marker image that reflects whether it has been
 * uploaded. The list is taken at construction and this adapter never changes it.
 */
package com.galnodor.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnodor.R
import com.galnodor.models.Document
import com.galnodor.models.DocumentType

class DocumentAdapter(private val documents: List<Document>) :
    RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {

    class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(item: Document) {
            itemView.findViewById<TextView>(R.id.serviceName).text = item.title

            val icon = itemView.findViewById<ImageView>(R.id.serviceIcon)
            // The icon is chosen only from the document type, so documents of the same type share
            // a drawable whatever their title.
            when (item.type) {
                DocumentType.CRIMINAL_RECORD ->
                    icon.setImageResource(R.drawable.document)

                DocumentType.DRIVERS_LICENSE ->
                    icon.setImageResource(R.drawable.drivers_license)

                DocumentType.VEHICLE_DOCUMENTATION ->
                    icon.setImageResource(R.drawable.vehicle_document)
            }

            // The view with id edit serves as the upload marker. It is set on every bind, so a
            // recycled row never keeps the previous document's state.
            val bulletin = itemView.findViewById<ImageView>(R.id.edit)
            bulletin.setImageResource(
                if (item.isUploaded) R.drawable.bulletin
                else R.drawable.bulletin_closed
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.service_row, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bind(documents[position])
    }

    override fun getItemCount(): Int = documents.size
}
