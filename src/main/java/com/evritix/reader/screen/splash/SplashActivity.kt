/*
 * Shows a full-screen splash while it starts Firebase, subscribes to the News topic, pulls remote
 * config into localPrefs and asks for location and storage permissions. Remote-config work runs
 * asynchronously and nothing waits for it. Only the permission answer decides when to move on.
 * Acceptance or a permanent denial opens MainActivity after two seconds, and a plain denial shows
 * a toast and asks again.
 */
package com.evritix.reader.screen.splash

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.kotlinpermissions.KotlinPermissions
import com.evritix.reader.BuildConfig
import com.evritix.reader.R
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.util.localPrefs

import timber.log.Timber

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, since requestWindowFeature throws once content has been
        // added.
        makeFullScreen()
        setContentView(R.layout.splash_activity)
        initRemoteConfig()
        initPermission()
    }

    private fun initPermission() {
        KotlinPermissions.with(this)
            .permissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .onAccepted { gotoMain() }
            .onDenied {
                val toast = Toast.makeText(this@SplashActivity, "Akses perizinan di tolak", Toast.LENGTH_SHORT)
                toast.show()
                // Asks again after every plain denial, so the splash stays until the permissions
                // are accepted or denied for good.
                initPermission()
            }
            .onForeverDenied { gotoMain() }
            .ask()
    }

    private fun gotoMain() {
        // Handler() binds to the main thread's Looper here, so the switch runs on the UI thread
        // 2000 ms later. finish() removes the splash from the back stack.
        Handler().postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }, 2000)
    }

    private fun initRemoteConfig() {

        FirebaseApp.initializeApp(this)
        
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener {
                if (Timber.treeCount() > 0) {
                    Timber.i("TOKEN_FCM : ${it.token}")
                }
            }

        FirebaseMessaging.getInstance().subscribeToTopic("News")

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(BuildConfig.DEBUG)
                .build()
        mFirebaseRemoteConfig.setConfigSettings(configSettings)
        // Developer mode skips the fetch cache
        val cacheEx = if (mFirebaseRemoteConfig.info.configSettings.isDeveloperModeEnabled) 0 else 360

        // The argument is the cache expiry in seconds. With 0 in developer mode every fetch goes
        // to the server; otherwise a fetch within 360 s of the last one reuses cached values.
        mFirebaseRemoteConfig
            .fetch(cacheEx.toLong())
            .addOnSuccessListener {
                // Makes the fetched values active before they are read; otherwise getString would
                // return the previously active set.
                mFirebaseRemoteConfig.activateFetched()
                val adInterstitial = mFirebaseRemoteConfig.getString("adi")
                val admob = mFirebaseRemoteConfig.getString("aid")
                val adb = mFirebaseRemoteConfig.getString("adb")
                val adb2 = mFirebaseRemoteConfig.getString("adb2")

                localPrefs.putString("adi", adInterstitial)
                localPrefs.putString("aid", admob)
                localPrefs.putString("adb", adb)
                localPrefs.putString("adb2", adb2)

                // has_access is saved as IEP and enable_ads as ENABLE_ADS, so readers of
                // localPrefs must use those key names.
                val stateIEP = mFirebaseRemoteConfig.getBoolean("has_access")
                val stateADS = mFirebaseRemoteConfig.getBoolean("enable_ads")

                localPrefs.putBoolean("IEP", stateIEP)
                localPrefs.putBoolean("ENABLE_ADS", stateADS)
            }
            .addOnFailureListener {
                if (Timber.treeCount() > 0) {
                    Timber.i("mFirebaseRemoteConfig Error : ${it.message}")
                }
            }
    }

    private fun makeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Safe call because the theme may supply no action bar.
        supportActionBar?.hide()
    }
}
