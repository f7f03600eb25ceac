/*
 * Lists stations as rows inflated from radio_list_item, all under one view type and bound through
 * RadioListViewHolder. Tapping a row sends that station to RadioUtil.set and then the full list to
 * the shared PlayerManager instance.
 */
package com.garlenex.siamdio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.view.RadioListViewHolder
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class DetailAdapter(private val list: ArrayList<Radio>,
                    private val nativeAd: UnifiedNativeAd?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Always zero and returned for every position, so onCreateViewHolder never branches on
     * viewType.
     */
    private var MENU_ITEM_VIEW_TYPE = 0

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            RadioListViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.radio_list_item, parent, false))

    override
    fun getItemViewType(position: Int): Int = MENU_ITEM_VIEW_TYPE

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RadioListViewHolder).bindData(list[position])
        // Setting a new listener on each bind replaces the one left on a recycled row, so a tap
        // acts on the station bound last.
        holder.view.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                RadioUtil.set(list[position])
                PlayerManager.getInstance().setRadios(list)
            }
        })
    }

    override
    fun getItemCount(): Int = list.size

}
