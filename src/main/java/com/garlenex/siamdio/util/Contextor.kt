/*
 * Lazily created, process-wide holder for an Android Context. init must run before PlayerManager
 * or UserManager is first created, because both read this context with !!.
 */
package com.garlenex.siamdio.util

import android.content.Context

class Contextor private constructor() {

    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
    }

    companion object {
        private var created: Contextor? = null

        val instance: Contextor
            @JvmName("instance") get() = getInstance()

        fun getInstance(): Contextor {
            if (created == null) {
                created = Contextor()
            }
            return created as Contextor
        }
    }
}
