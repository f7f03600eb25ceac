/*
 * Declares an empty ViewModel with no fields, methods or observable state.
 */
package com.garlenex.siamdio.viewmodel

import androidx.lifecycle.ViewModel

class SearchActivityViewModel(): ViewModel(){
}
