/*
 * Declares an empty ViewModel that holds no state for its screen.
 */
package com.garlenex.siamdio.viewmodel

import androidx.lifecycle.ViewModel

class DetailActivityViewModel(): ViewModel(){
}
