// Stands in for the view accessors the removed Kotlin Android Extensions plugin generated for
// layout edit_profile_activity.
package kotlinx.android.synthetic.main.edit_profile_activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.evritix.reader.R

/**
 * Unlike the plugin, views are found again on every read, uncached, and a missing id throws.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.avatarImage: ImageView get() = findViewById(R.id.avatarImage)!!
val Activity.changeAvatar: Button get() = findViewById(R.id.changeAvatar)!!
val Activity.etEmail: EditText get() = findViewById(R.id.etEmail)!!
val Activity.etUsername: EditText get() = findViewById(R.id.etUsername)!!
val Activity.etBio: EditText get() = findViewById(R.id.etBio)!!
val Activity.etWebsite: EditText get() = findViewById(R.id.etWebsite)!!
val Activity.genderSpinner: Spinner get() = findViewById(R.id.genderSpinner)!!
val Activity.btnSave: Button get() = findViewById(R.id.btnSave)!!
