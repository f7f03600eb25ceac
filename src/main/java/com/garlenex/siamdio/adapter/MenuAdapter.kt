/*
 * Builds one MainMenuViewHolder per AppMenuItem from the app_menu_item layout and passes the same
 * listener to every holder. This adapter sets no click handling of its own.
 */
package com.garlenex.siamdio.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.model.AppMenuItem
import com.garlenex.siamdio.view.MainMenuViewHolder

class MenuAdapter(private val list: ArrayList<AppMenuItem>,
                  private val listener: OnAppMenuSelectedListener) : RecyclerView.Adapter<MainMenuViewHolder>() {

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuViewHolder =
        MainMenuViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.app_menu_item, parent, false), listener)

    override
    fun onBindViewHolder(holder: MainMenuViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override
    fun getItemCount(): Int = list.size


    /**
     * Implemented by the caller and shared by all holders; it receives the chosen AppMenuItem.
     */
    interface OnAppMenuSelectedListener {
        fun onAppMenuSelected(appMenuItem: AppMenuItem)
    }

}
