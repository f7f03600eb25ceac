/*
 * Declares an empty ViewModel that keeps no state and exposes no members.
 */
package com.garlenex.siamdio.viewmodel

import androidx.lifecycle.ViewModel

class PlayerActivityViewModel(): ViewModel() {
}
