/*
 * Lists RadioUtil.snapshots through a SearchAdapter and narrows the list on every change to the
 * query text; submitting a query only drops keyboard focus. Phones are locked to portrait and
 * tablets keep free rotation. The search view asks for focus when the screen opens, so typing can
 * begin at once.
 */
package com.garlenex.siamdio

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.adapter.SearchAdapter
import com.garlenex.siamdio.viewmodel.SearchActivityViewModel
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class SearchableActivity : AppCompatActivity() {

  private lateinit var adapter : SearchAdapter

  private lateinit var viewModel: SearchActivityViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    viewModel = ViewModelProviders.of(this).get(SearchActivityViewModel::class.java)

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_search)

    if (!resources.getBoolean(R.bool.isTablet)) {
      requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    findViewById<SearchView>(R.id.search_view).requestFocus()
    findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String): Boolean {
        findViewById<SearchView>(R.id.search_view).clearFocus()
        // Returning false leaves SearchView to its default submit handling after focus is cleared.
        return false
      }

      override fun onQueryTextChange(newText: String): Boolean {
        // The adapter is assigned further down in onCreate, before the user can type.
        adapter.filter(newText)
        return false
      }
    })

    ///RECYCLER VIEW
    adapter = SearchAdapter(this, RadioUtil.snapshots)
    findViewById<RecyclerView>(R.id.search_recycler_view).adapter = null
    // A vertical list that is not reversed, so the first snapshot sits at the top.
    findViewById<RecyclerView>(R.id.search_recycler_view).layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
    findViewById<RecyclerView>(R.id.search_recycler_view).adapter = adapter
  }

}
