/*
 * Shows one radio in a list row: its name and sub name as text, and its image loaded by Coil into
 * the row's image view.
 */
package com.garlenex.siamdio.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.garlenex.siamdio.R
import com.google.firebase.example.fireeats.kotlin.model.Radio

class RadioListViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
    private val imageView: ImageView = view.findViewById(R.id.radio_list_image_view)
    private val titleTextView: TextView = this.view.findViewById(R.id.radio_list_name_text_view)
    private val subTitleTextView: TextView = this.view.findViewById(R.id.radio_list_sub_name_text_view)

    fun bindData(radio: Radio) {
        val image_url = radio.image_url
        val loader = Coil.loader()
        // The request takes the default loader's settings and targets this row's image view. It
        // shows icon_ios_1024 until the image arrives, and load returns without waiting for it.
        val builder = LoadRequestBuilder(imageView.context, loader.defaults).data(image_url)
        builder.target(imageView)
        builder.placeholder(R.drawable.icon_ios_1024)
        loader.load(builder.build())
        titleTextView.text = radio.name
        subTitleTextView.text = radio.sub_name

        // A TextView scrolls a marquee ellipsize only while selected, so long names can scroll if
        // the layout sets marquee.
        titleTextView.isSelected = true
        subTitleTextView.isSelected = true
    }
}
