/*
 * Shows a search screen where the toolbar's search view submits queries to SearchViewModel, and
 * the postList state it returns decides which of the progress bar, result list and empty layout is
 * visible. Results go into SearchAdapter. The list is configured in onViewCreated, state observers
 * in onObserveViewModel, and the search view only when the options menu is created. Blank or
 * whitespace-only queries never reach the view model and show the empty layout directly.
 */
package com.evritix.reader.screen.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evritix.reader.R
import com.evritix.reader.screen.base.BaseActivity
import androidx.recyclerview.widget.DividerItemDecoration
import com.evritix.reader.util.gone
import com.evritix.reader.util.show

import kotlinx.android.synthetic.main.search_activity.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchActivity : BaseActivity() {

    companion object {
        /**
         * Launches with no extras, so the screen always opens without a query.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private val searchVm: SearchViewModel by viewModel()

    /**
     * Lazily built so the adapter attached in onViewCreated is the same instance the success
     * callback later fills.
     */
    private val mAdapter: SearchAdapter by lazy {
        SearchAdapter()
    }

    override fun onViewCreated(savedInstanceState: Bundle?) {
        initToolbar()

        val divider =
            DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
            )

        rvSearch.apply {
            layoutManager = LinearLayoutManager(
                this@SearchActivity, RecyclerView.VERTICAL, false
            )
            addItemDecoration(divider)
            adapter = mAdapter
        }

    }

    override fun onObserveViewModel() {
        // Loading true hides both the list and the empty layout behind the progress bar, while
        // loading false shows the list but keeps the empty layout hidden, so the empty layout only
        // appears on an empty success, an error or a blank query.
        searchVm.postList.onState(
            loading = { loading ->
                if(loading) {
                    progressBar.show()
                    rvSearch.gone()
                    layoutEmpty.gone()
                } else {
                    progressBar.gone()
                    rvSearch.show()
                    layoutEmpty.gone()
                }
            },
            success = {
                progressBar.gone()
                rvSearch.show()

                if(it.isEmpty()) {
                    // An empty result shows the empty layout over a visible list, and the adapter
                    // still receives the empty list, which clears earlier results.
                    layoutEmpty.show()
                } else {
                    layoutEmpty.gone()
                }

                mAdapter.setItems(it)
            },
            error = {
                Toast.makeText(this, "Error $it", Toast.LENGTH_SHORT).show()
                progressBar.gone()
                rvSearch.gone()
                layoutEmpty.show()
            }
        )
    }

    override fun layoutRes()= R.layout.search_activity

    override fun getScope() = "Search"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = MenuItemCompat.getActionView(menu?.findItem(R.id.search))
        // This cast throws if the search menu item's action view is missing or is not an androidx
        // SearchView.
        val mSearchView = searchItem as SearchView

        // Lifts the default width cap so the expanded field can span the toolbar.
        mSearchView.maxWidth = Integer.MAX_VALUE

        // Opens the field expanded as soon as the menu is created.
        mSearchView.isIconified = false
        mSearchView.queryHint = "Cari..."
        mSearchView.setIconifiedByDefault(true)

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only submission triggers a search, because text changes are consumed without doing
            // anything.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchApp(query)
                return true
            }

            override fun onQueryTextChange(query: String?): Boolean {
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    private fun searchApp(query: String?) {
        // A null query becomes "", and "   " trims to empty, so null, empty and whitespace-only
        // input all reach the empty state below. A query that passes is sent untrimmed, for
        // example " news " keeps its spaces.
        if(query.orEmpty().isEmpty().not() && query.orEmpty().trim().isEmpty().not()) {
            searchVm.searchPosts(query.orEmpty())
            return
        }

        // The view model is not called here, so the adapter keeps its previous items while the
        // list is hidden.
        layoutEmpty.show()
        progressBar.gone()
        rvSearch.gone()
    }

    private fun initToolbar() {
        toolbar.title = " "
        setSupportActionBar(toolbar)

        // The up arrow enabled below finishes this activity rather than navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener {
            finish()
        }

        supportActionBar?.apply{
            setDisplayHomeAsUpEnabled(true)
        }
    }
}
