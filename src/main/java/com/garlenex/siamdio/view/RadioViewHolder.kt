/*
 * Shows one radio as its image alone, loaded asynchronously by Coil into the holder's image view.
 */
package com.garlenex.siamdio.view

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.LoadRequestBuilder

import com.garlenex.siamdio.R
import com.google.firebase.example.fireeats.kotlin.model.Radio

class RadioViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
    private val imageView: ImageView = view.findViewById(R.id.radio_image_view)

    fun bindData(radio: Radio){
        val image_url = radio.image_url
        val loader = Coil.loader()
        // Each bind builds a fresh request from the default loader's settings, with icon_ios_1024
        // shown until the image arrives.
        val builder = LoadRequestBuilder(imageView.context, loader.defaults).data(image_url)
        builder.target(imageView)
        builder.placeholder(R.drawable.icon_ios_1024)
        loader.load(builder.build())
    }
}
