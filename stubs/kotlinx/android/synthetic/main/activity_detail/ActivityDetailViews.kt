// Stands in for the view accessors the removed Kotlin Android Extensions plugin generated for
// layout activity_detail.
package kotlinx.android.synthetic.main.activity_detail

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evritix.reader.R
import com.google.android.gms.ads.AdView

/**
 * The plugin's accessors cached views per Activity and gave null for a missing id. These search
 * again on every read and throw NullPointerException at once.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
val Activity.loadingLayout: LinearLayout get() = findViewById(R.id.loadingLayout)!!
val Activity.errorLayout: LinearLayout get() = findViewById(R.id.errorLayout)!!
val Activity.retryBtn: Button get() = findViewById(R.id.retryBtn)!!
val Activity.nsv: NestedScrollView get() = findViewById(R.id.nsv)!!
val Activity.contentLayout: LinearLayout get() = findViewById(R.id.contentLayout)!!
val Activity.postTitle: TextView get() = findViewById(R.id.postTitle)!!
val Activity.image: ImageView get() = findViewById(R.id.image)!!
val Activity.adView: AdView get() = findViewById(R.id.adView)!!
val Activity.adView2: AdView get() = findViewById(R.id.adView2)!!
val Activity.layoutRelated: LinearLayout get() = findViewById(R.id.layoutRelated)!!
val Activity.pbRelated: ProgressBar get() = findViewById(R.id.pbRelated)!!
val Activity.rvRelatedPost: RecyclerView get() = findViewById(R.id.rvRelatedPost)!!
val Activity.noComments: TextView get() = findViewById(R.id.noComments)!!
val Activity.commentListView: RecyclerView get() = findViewById(R.id.commentListView)!!
val Activity.btnAddComment: Button get() = findViewById(R.id.btnAddComment)!!
val Activity.addCommentLayout: LinearLayout get() = findViewById(R.id.addCommentLayout)!!
val Activity.etCommentContent: EditText get() = findViewById(R.id.etCommentContent)!!
val Activity.btnCancelComment: Button get() = findViewById(R.id.btnCancelComment)!!
val Activity.btnSubmitComment: Button get() = findViewById(R.id.btnSubmitComment)!!
