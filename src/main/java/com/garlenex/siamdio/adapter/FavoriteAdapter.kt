/*
 * Shows at most the first 15 stations of the list as cards inflated from radio_card_item2 and
 * bound by RadioViewHolder. A tap sends that station to RadioUtil.set and then the whole list,
 * including any entries past the cap, to PlayerManager.
 */
package com.garlenex.siamdio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.view.RadioViewHolder
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class FavoriteAdapter(
    private val list: ArrayList<Radio>
) : RecyclerView.Adapter<RadioViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioViewHolder =
        RadioViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.radio_card_item2, parent, false))

    override
    fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        holder.bindData(list[position])
        holder.view.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                RadioUtil.set(list[position])
                PlayerManager.getInstance().setRadios(list)
            }
        })
    }

    override
    /**
     * Caps the row count at 15: a list of 20 shows positions 0 to 14, a list of 8 shows all 8, and
     * an empty list shows nothing.
     */
    fun getItemCount(): Int = if (list.size <= 15) list.size else 15
}
