/*
 * Hosts the main screen's category tab pager and a button that opens a category picker. Each time
 * the view model publishes the category list, the tabs are rebuilt with a fixed TERKINI tab first,
 * followed by the categories that CategoryTabFilter accepts. The ViewPager and TabLayout are then
 * linked in both directions. The picker is filled from the list cached in localPrefs under
 * "catList" and hands the choice to CategoryPickerListener. A preference flag makes the view model
 * load cached categories once a load finishes on the first run.
 */
package com.evritix.reader.screen.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.evritix.reader.R
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.screen.base.BaseFragment
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.toast
import com.evritix.reader.widget.itempicker.Selection
import com.evritix.reader.widget.itempicker.SelectionPicker
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class CategoryFragment : BaseFragment() {

    private val mainViewModel by viewModel<MainViewModel>()
    private var mMainPagerAdapter: MainPagerAdapter? = null

    /**
     * Cleared and refilled on every data emission, so the pager mirrors the latest list. Index 0
     * is always the TERKINI tab.
     */
    private val tabList = mutableListOf<CategoryItem>()

    override fun getScope(): String? {
        return "Category"
    }

    override fun layoutRes(): Int {
        return R.layout.category_fragment
    }

    override fun viewCreated(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnFilterCategory).setOnClickListener {
            showDialogFilterCategory()
        }
    }

    private fun showDialogFilterCategory() {

        val categoryList = localPrefs.getList("catList", CategoryItem::class.java)

        // With no cached list, or an empty one, tapping the filter button does nothing.
        if (categoryList != null && categoryList.isNotEmpty()) {

            val listSelection = categoryList.map { Selection(it, false) }
            val dialog = SelectionPicker.newInstance()
            dialog.titleDialog = "Pilih Kategori"
            dialog.selections.addAll(listSelection)
            dialog.listener = CategoryPickerListener(dialog)
            dialog.show(requireFragmentManager(), dialog.tag)
        }
    }

    override fun observeViewModel() {
        // Read once when observing starts. The captured value is not refreshed when the preference
        // is written as false below.
        val loadCategoryFirstTime: Boolean =
            localPrefs.getBoolean("isLoadCategoryFirstTime", defaultValue = true)

        mainViewModel.inProgress.observe(this, Observer {
            Timber.i("mainViewModel.inProgress : $it")

            // Once loading has finished, fall back to the cached categories the first time only
            if (!it) {
                if (loadCategoryFirstTime) {
                    mainViewModel.loadCacheCategory()
                    localPrefs.putBoolean("isLoadCategoryFirstTime", false)
                }
            }
        })

        mainViewModel.getCategoryList().onState(
            onLoading = { loading ->
                view!!.findViewById<ProgressBar>(R.id.progressBar).visibility =
                    if (loading) View.VISIBLE else View.GONE
            },
            onData = { list ->

                tabList.clear()
                tabList.add(0, CategoryItem(1, "TERKINI"))

                if (list.isNotEmpty()) {
                    // Categories rejected by CategoryTabFilter are dropped, and each kept item is
                    // copied into tabList after TERKINI. For example, a list A, B, C where only
                    // B's name is in TAB_LIST gives the tabs TERKINI, B.
                    list.asSequence()
                        .filter(CategoryTabFilter)
                        .forEach { item ->
                            tabList.add(item.copy(item.id, item.name))
                        }
                }

                mMainPagerAdapter = MainPagerAdapter(childFragmentManager, tabList)
                view!!.findViewById<ViewPager>(R.id.container).adapter = mMainPagerAdapter
                view!!.findViewById<ViewPager>(R.id.container).offscreenPageLimit = tabList.size
                view!!.findViewById<TabLayout>(R.id.tabs)
                    .setupWithViewPager(view!!.findViewById(R.id.container))

                view!!.findViewById<ViewPager>(R.id.container)
                    .addOnPageChangeListener(
                        TabLayout.TabLayoutOnPageChangeListener(view!!.findViewById<TabLayout>(R.id.tabs))
                    )
                view!!.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(
                    TabLayout.ViewPagerOnTabSelectedListener(view!!.findViewById(R.id.container))
                )
            },
            onError = { msg ->
                toast("Error : " + msg)
            }
        )
    }

    /**
     * A factory with no arguments, so each caller gets a new fragment with an empty tab list.
     */
    companion object {
        fun newInstance(): CategoryFragment {
            return CategoryFragment()
        }
    }
}
