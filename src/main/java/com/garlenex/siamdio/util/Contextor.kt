package com.garlenex.siamdio.util

import android.content.Context

class Contextor private constructor() {

    var context: Context? = null
        private set

    /**
     * Must run before PlayerManager or UserManager is first created, as both read context with !!.
     */
    fun init(context: Context) {
        this.context = context
    }

    companion object {
        private var instance: Contextor? = null

        fun getInstance(): Contextor {
            if (instance == null) {
                instance = Contextor()
            }
            return instance as Contextor
        }
    }
}
