/*
 * Runs the app's main screen: on a fresh start it queues the category worker, checks a stored
 * access flag and shows the news fragment. It then fetches remote config and, for a logged-in
 * user, caches their name and email from the database. A bottom navigation bar swaps the news and
 * category fragments in one container. The toolbar's user icon opens either login or the profile
 * dialog. Remote config writes the "IEP" and "ENABLE_ADS" preferences asynchronously, so the
 * access check on a cold start reads the value saved by an earlier fetch.
 */
package com.evritix.reader.screen.main

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.evritix.reader.R
import com.evritix.reader.data.model.HomeEvent
import com.evritix.reader.data.model.UserModel
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.screen.detail.ProfileDialog
import com.evritix.reader.screen.login.LoginActivity
import com.evritix.reader.screen.search.SearchActivity
import com.evritix.reader.util.Analytics
import com.evritix.reader.util.FirebaseHelper
import com.evritix.reader.util.ValueEventListenerAdapter
import com.evritix.reader.util.getUserNameFromEmail
import com.evritix.reader.util.localPrefs
import com.evritix.reader.util.setElevationVisibility
import com.evritix.reader.worker.CategoryWorker

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class MainActivity : BaseActivity() {

    /**
     * Set by the first back press and cleared by a delayed task two seconds later; while it is
     * true, the next back press exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false

    private val mainViewModel: MainViewModel by viewModel()
    private val analytics: Analytics by inject()

    override fun getScope() = javaClass.simpleName;

    override fun layoutRes() = R.layout.activity_main

    override fun onViewCreated(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        toolbar.setElevationVisibility(false)

        toolbar.setNavigationIcon(R.drawable.ic_user);
        toolbar.setNavigationOnClickListener {
            if (!localPrefs.isLogin())
                startActivity<LoginActivity>()
            else
                showProfileDialog()
        }

        // Runs only on a fresh launch; after a restore the fragment manager already holds the
        // content fragment, so the worker, access check and replace are skipped.
        if (savedInstanceState == null) {
            CategoryWorker.enqueueIfPossible(this)
            checkAccessibility()
            switchContent(NewsFragment.newInstance())
        }

        // Runs on every creation, including restores. Its result reaches preferences only later,
        // so it cannot affect the checkAccessibility call above.
        initRemoteConfig()

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        val mFirebaseHelper = FirebaseHelper(this)
        if (localPrefs.isLogin())
            // Reads the current user's record once; a null model leaves the stored name and email
            // unchanged.
            mFirebaseHelper.currentUserReference().addListenerForSingleValueEvent(
                ValueEventListenerAdapter {
                    val userModel = it.getValue(UserModel::class.java)
                    if (userModel != null) {
                        // Fields missing from the stored record fall back to the signed-in
                        // account's email, and a missing user name is derived from that email.
                        val email = userModel.email ?: mFirebaseHelper.mAuth.currentUser?.email!!
                        val userName = userModel.username ?: mFirebaseHelper.mAuth.currentUser?.email!!.getUserNameFromEmail()
                        if (Timber.treeCount() > 0) Timber.i("UserName : $userName  || Email : $email")
                        localPrefs.putString("userName", userName)
                        localPrefs.putString("email", email)
                    }
                }
            )
    }

    private fun showProfileDialog() {
        ProfileDialog.newInstance().apply {
            titleDialog = "Profile"
            isCancelable = false
            show(supportFragmentManager, tag)
        }
    }

    /**
     * Returning true marks the tapped item as selected. Unknown ids return false, so the bar keeps
     * its current selection. Each tap builds a new fragment instance.
     */
    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_home -> {
                    switchContent(NewsFragment.newInstance())
                }
                R.id.navigation_category -> {
                    switchContent(CategoryFragment.newInstance())
                }
                else -> return false
            }

            return true
        }
    }

    /**
     * Replace drops the fragment currently in the container. The transaction is not added to the
     * back stack, so Back goes to onBackPressed rather than the previous tab.
     */
    private fun switchContent(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mainContent, fragment)
            commit()
        }
    }

    override fun onObserveViewModel() {
        // Read once here, so the observer below keeps this captured value; the false written later
        // only affects later activity instances.
        val isLoadCategoryFirstTime = localPrefs.getBoolean("isLoadCategoriesFirstTime", true)
        mainViewModel.inProgress.observe(this, Observer {
            if (Timber.treeCount() > 0) Timber.i("mainViewModel.inProgress : $it")
            // On a fresh install the flag is true, so the first time progress turns false, cached
            // categories are loaded and the preference is cleared.
            if (!it && isLoadCategoryFirstTime) {
                mainViewModel.loadCacheCategory()
                localPrefs.putBoolean("isLoadCategoriesFirstTime", false)
            }
        })

        // Only errors are acted on, shown as a short toast; loading and success do nothing here.
        onState(
            mainViewModel.getCategoryList(),
            onLoading = { },
            onSuccess = { },
            onError = {
                Toast.makeText(this, "Error : $it", Toast.LENGTH_SHORT).show()
            }
        )
    }

    private fun checkAccessibility() {
        // Defaults to true, so the app stays usable until a fetch stores false. After that, the
        // next fresh launch shows a non-cancelable alert whose only button closes every activity
        // in the task.
        if (!localPrefs.getBoolean("IEP", true)) {
            alert("Maaf atas ketidaknyamanannya,\nAplikasi tidak dapat digunakan karena server bermasalah,\nharap hubungi pihak pengembang untuk lebih lanjut", "Aplikasi Error") {
                isCancelable = false
                positiveButton("Tutup") {
                    it.dismiss()
                    finishAffinity()
                }
            }.show()
        }
    }

    private fun initRemoteConfig() {
        FirebaseApp.initializeApp(this)
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings
            .Builder()
            .setDeveloperModeEnabled(false)
            .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)

        // Developer mode was just set to false, so this is 360, and fetch reuses cached values
        // younger than 360 seconds.
        val cacheExpiration = if (mFirebaseRemoteConfig.info.configSettings.isDeveloperModeEnabled) 0L else 360L

        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnSuccessListener {
                // Activation comes before the reads so that getBoolean returns the newly fetched
                // values.
                mFirebaseRemoteConfig.activateFetched()
                val hasAccess = mFirebaseRemoteConfig.getBoolean("has_access")
                val enableAds = mFirebaseRemoteConfig.getBoolean("enable_ads")
                localPrefs.putBoolean("IEP", hasAccess)
                localPrefs.putBoolean("ENABLE_ADS", enableAds)
                analytics.logEnableAds(localPrefs.getBoolean("ENABLE_ADS", false))
            }
            .addOnFailureListener {
                if (Timber.treeCount() > 0) Timber.i("mFirebaseRemoteConfig Error : ${it.message}")
            }
    }


    /**
     * The first press sets the flag and posts a HomeEvent; a second press within 2000 ms exits.
     * For example, presses at 0 s and 1.5 s close the screen, while a press at 2.5 s counts as a
     * new first press.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        doubleBackToExitPressedOnce = true
        EventBus.getDefault().post(HomeEvent(true))

        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_search -> {
                SearchActivity.start(this)
                return true
            }
        }

        // Items other than search fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
