/*
 * Shows the stations of a fixed list that match a text query as radio_list_item rows. The visible
 * list starts empty, and only filter fills it by rebuilding from stations and refreshing every
 * row. Tapping a match passes it to RadioUtil.set and the current matches to PlayerManager, then
 * finishes the hosting SearchableActivity.
 */
package com.garlenex.siamdio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.SearchableActivity
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.view.RadioListViewHolder
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class SearchAdapter constructor(private val context: Context, private val stations: ArrayList<Radio>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var MENU_ITEM_VIEW_TYPE = 0

    // for filter
    private var list = ArrayList<Radio>()


    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RadioListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.radio_list_item, parent, false))

    override
    fun getItemViewType(position: Int): Int = MENU_ITEM_VIEW_TYPE

    override
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RadioListViewHolder).bindData(list[position])
        // Needs a SearchableActivity as its context; any other context makes the finishing cast
        // throw.
        holder.view.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(view: View) {
                RadioUtil.set(list[position])
                PlayerManager.getInstance().setRadios(list)
                (context as SearchableActivity).finish()
            }
        })
    }

    override
    fun getItemCount(): Int = list.size

    /**
     * Empty text copies every station. Otherwise a station matches if its name or sub_name,
     * lowercased, contains the lowercased query, so "rock" matches "Rock FM". Both fields must be
     * non-null.
     */
    fun filter(text: String) {
        list.clear()
        if (text.isEmpty()) {
            list.addAll(stations)
        } else {
            val query = text.toLowerCase()
            for (item in stations) {
                if (item.name!!.toLowerCase().contains(query) || item.sub_name!!.toLowerCase().contains(query)) {
                    list.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

}
