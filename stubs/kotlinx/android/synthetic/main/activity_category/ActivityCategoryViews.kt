// Stands in for the view accessors the removed Kotlin Android Extensions plugin generated for
// layout activity_category.
package kotlinx.android.synthetic.main.activity_category

import android.app.Activity
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evritix.reader.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.swipeRefresh: SwipeRefreshLayout get() = findViewById(R.id.swipeRefresh)!!
val Activity.mainRv: RecyclerView get() = findViewById(R.id.mainRv)!!
val Activity.emptyLayout: LinearLayout get() = findViewById(R.id.emptyLayout)!!
