/*
 * Shows at most the first 10 stations as rows from radio_list_item under a single view type.
 * Tapping a row sends that station to RadioUtil.set and then the uncapped list to the shared
 * PlayerManager.
 */
package com.garlenex.siamdio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.view.RadioListViewHolder
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class PopularAdapter(private val list: ArrayList<Radio>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Constant zero for every position, so one RadioListViewHolder type serves all rows.
     */
    private var MENU_ITEM_VIEW_TYPE = 0

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RadioListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.radio_list_item, parent, false))

    override
    fun getItemViewType(position: Int): Int = MENU_ITEM_VIEW_TYPE


    override
    /**
     * The cast to RadioListViewHolder holds because onCreateViewHolder builds no other type.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RadioListViewHolder).bindData(list[position])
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
     * A list of 25 yields 10 rows, and a list of 6 yields 6.
     */
    fun getItemCount(): Int = if (list.size <= 10) list.size else 10

}
