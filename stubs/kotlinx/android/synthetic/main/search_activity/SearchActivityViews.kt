// Stands in for the view accessors the removed Kotlin Android Extensions plugin generated for
// layout search_activity.
package kotlinx.android.synthetic.main.search_activity

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evritix.reader.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.rvSearch: RecyclerView get() = findViewById(R.id.rvSearch)!!
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)!!
val Activity.layoutEmpty: LinearLayout get() = findViewById(R.id.layoutEmpty)!!
