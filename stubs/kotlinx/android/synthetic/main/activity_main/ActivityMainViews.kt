// Stands in for the view accessors the removed Kotlin Android Extensions plugin generated for
// layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.evritix.reader.R
import com.google.android.material.bottomnavigation.BottomNavigationView

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)!!
