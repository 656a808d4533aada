/*
 * Kotlin extension helpers for an Android reader app: view visibility, an animated toolbar
 * elevation, Koin lookups, toasts, snackbars and custom tabs, input checks, Glide image loading,
 * LiveData and coroutine adapters, and calendar formatting. Most Glide loaders build on
 * getGlideOptions, which supplies a spinner placeholder, an error drawable and optional sizing.
 * The toolbar helper keeps its state in file-level private variables, so that state is shared by
 * every toolbar. localPrefs pulls a Context from Koin when this file's top-level state
 * initializes, so Koin must already hold a Context binding by then.
 */
package com.evritix.reader.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.BindingAdapter
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.evritix.reader.R
import com.evritix.reader.app.GlideApp
import com.evritix.reader.data.local.Resource
import com.evritix.reader.data.local.SharedPrefApi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.wasabeef.glide.transformations.BitmapTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Deferred
import org.apache.commons.lang3.StringEscapeUtils
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.named

val localPrefs: SharedPrefApi = SharedPrefApi(getFromKoin<Context>())
/**
 * Animates translationZ toward the elevation or zero, and returns early when the requested state
 * matches the remembered one, so repeated calls don't restart the animation.
 */
fun Toolbar.setElevationVisibility(show: Boolean) {

        if (isElevationShown === show)
            return

        isElevationShown = show
        val animation = ViewCompat.animate(this)
        animation.translationZ(if (show) toolbarElevation else 0f)
        animation.interpolator = DecelerateInterpolator()
        animation.duration = animationDuration
        animation.start()

}
/**
 * These three values are global to the file rather than per toolbar, so showing the elevation on
 * one toolbar makes a later call with true on another toolbar do nothing.
 */
private var toolbarElevation: Float = 0f
private var animationDuration: Long = 0
private var isElevationShown = false

/**
 * This function is use to get instance from koin di
 */
inline fun <reified T : Any> getFromKoin(name: String = ""): T {
    // An empty name means no qualifier, so getFromKoin<Context>() resolves the default Context
    // binding, while a non-empty name looks up the binding qualified with named(name).
    return KoinContextHandler.get().get(if (name.isEmpty()) null else named(name))
}

fun <T> MutableList<T>.removeWhere(where: T.() -> Boolean):List<T> {
    // Matches are collected before removal so the list isn't changed while it is scanned;
    // removeAll then drops every element equal to a match, and the same list instance is returned.
    var found = (0 until this.size).map { this[it] }.filter { where(it) }
    println("Found : $found")
    this.removeAll(found)
    return this
}

fun Fragment.toast(msg: String) {
    Toast.makeText(requireContext(),msg, Toast.LENGTH_SHORT).show()
}

fun String.getUserNameFromEmail(): String {
    return if (contains("@"))
        this.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
    else
        this
}

fun View.gone() { this.visibility = View.GONE }
fun View.show() { this.visibility = View.VISIBLE }
fun View.inVisible() { this.visibility = View.INVISIBLE }
/**
 * Mutates the existing layout params object in place rather than assigning new params.
 */
fun View.changeHeight(height: Int) {
    this.requestLayout()

    val layoutParams = this.layoutParams

    layoutParams.height = height
}

fun TextView.addStr(str: String) {
    text = str
}

fun View.showSnackbar(snackbarText: String, timeLength: Int = Snackbar.LENGTH_SHORT) {
    Snackbar.make(this, snackbarText , timeLength).show()
}

fun Context.customTab(link: String) {
    val builder = CustomTabsIntent.Builder()
    builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    builder.setShowTitle(true);
    builder.addDefaultShareMenuItem()
    val customBuilder = builder.build();
    customBuilder.launchUrl(this, Uri.parse(link));
}

/**
 * The cast to Activity throws for non-Activity contexts, and the catch only prints that error.
 * When no view has focus, nothing happens.
 */
fun Context.hideKeyboard() {
    try {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        (this as Activity).currentFocus?.let { inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0) }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Marks an empty field in its hint and reports whether it has text
 */
fun EditText.isValidInput(): Boolean {
    // Each failed call appends the suffix to the current hint again, so two blank checks in a row
    // leave it twice.
    if (text.toString().isEmpty()) {
        hint = hint.toString() + " <-- cannot be blank"
        return false
    }
    return true
}

fun createShareIntent(msg: String): Intent {
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
    sendIntent.type = "text/plain"
    sendIntent.putExtra(Intent.EXTRA_TEXT, msg)
    // NEW_TASK lets the intent be started from a non-Activity context.
    sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    return sendIntent
}

fun ImageView.loadWithProgress(progressBar: ProgressBar?, url: String?) {
    // getGlideOptions is applied before AUTOMATIC, so AUTOMATIC replaces its ALL disk strategy in
    // this request.
    GlideApp.with(context)
        .load(url)
        .apply(getGlideOptions(this,transformation = RoundedCornersTransformation(10,0)))
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .listener(object : RequestListener<Drawable?> {
            // Both callbacks return false so Glide still sets the error drawable or the loaded
            // image; they only hide the progress bar.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean): Boolean {
                progressBar?.gone()
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                progressBar?.gone()
                return false
            }
        })
        .into(this)
}

fun ImageView.loadRoundConner(url: String?) {
    // Here AUTOMATIC is set before getGlideOptions is applied, so the applied ALL strategy wins.
    GlideApp.with(context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .apply(getGlideOptions(this,transformation = RoundedCornersTransformation(10,0)))
        .into(this)
}


/**
 * Uses system display metrics; at a density of 2.0, 10f becomes 20f pixels.
 */
fun Float.toPx() = this * Resources.getSystem().displayMetrics.density

/**
 * Default Glide Options with a progress placeholder and an error drawable
 */
fun getGlideOptions(target: ImageView, width: Int = 0, height: Int = 0,
                    transformation: BitmapTransformation? = null
): RequestOptions {
    // RequestOptions methods mutate and return this instance, which is why later calls such as
    // override are not reassigned.
    val requestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .format(DecodeFormat.PREFER_ARGB_8888)
        .downsample(DownsampleStrategy.AT_MOST)
        .priority(Priority.HIGH)

    val transformations = ArrayList<Transformation<Bitmap>>()
    // Fixed sizing and CenterCrop apply only when a dimension is given; with the defaults of 0,
    // Glide sizes the image to the view.
    if (width > 0 || height > 0) {
        requestOptions.override(width, height)
        transformations.add(CenterCrop())
    }

    requestOptions.error(R.drawable.error_placeholder)

    val drawable =  CircularProgressDrawable(target.context)
    drawable.setStrokeWidth(1f.toPx())

    // With width 200 and height 100 the radius is 0.1 × 100 = 10 px; if either is 0, the radius
    // falls back to 10 dp in pixels.
    drawable.centerRadius = if (Math.min(width, height) > 0) {
        0.1f * Math.min(width, height)
    } else {
        10f.toPx()
    }
    drawable.setColorSchemeColors(ContextCompat.getColor(target.context, R.color.colorAccent))
    // The drawable must be started, or the placeholder shows a still arc instead of a spinning
    // one.
    drawable.start()
    requestOptions.placeholder(drawable)
    if (transformation != null) {
        requestOptions.transform(transformation)
    }

    if (transformations.isNotEmpty()) {
        requestOptions.transforms(*transformations.toTypedArray())
    }
    return requestOptions
}

fun String.toUnicode(): String {
    return StringEscapeUtils.unescapeJava(this)
}

fun String.fromUnicode(): String {
    return StringEscapeUtils.escapeJava(this)
}

fun ImageView.loadCircleImage(url: String?){
    GlideApp.with(context)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .apply(RequestOptions.circleCropTransform())
        .into(this)
}

fun ImageView.setLocalImage(file: File?, applyCircle: Boolean = false) {
    // Glide.with(this) ties the request to the view's host lifecycle.
    val request = Glide.with(this).load(file)
    if (applyCircle) {
        request.apply(RequestOptions.circleCropTransform()).into(this)
    } else {
        request.into(this)
    }
}


fun ImageView.load(url: String){
    GlideApp.with(context)
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .error(R.drawable.error_placeholder)
        .into(this)
}

/**
 * A data binding adapter for the articleImage attribute. A null or empty value skips loading and
 * leaves the current image in place.
 */
@BindingAdapter("articleImage")
fun ImageView.setArticleImage(image: String?) {
    image?.takeIf { it.isNotEmpty() }?.let {
        GlideApp.with(this)
            .load(it)
            .transforms(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.content_padding)))
            .dontAnimate()
            .into(this)
    }
}

@BindingAdapter("imageUrl")
fun ImageView.imageUrl(image: String?) {
    // Unlike articleImage, this passes a null or empty value straight to Glide instead of skipping
    // the load.
    GlideApp.with(this)
        .load(image)
        .error(R.drawable.error_placeholder)
        .into(this)
}

fun <T> LiveData<T>.observeNonNull(lifecycleOwner: LifecycleOwner, observer: (t: T) -> Unit) {
    observe(lifecycleOwner, Observer {
        // Null emissions are dropped, so the callback only ever receives non-null values.
        if (it != null) observer(it)
    })
}


/**
 * Wraps the awaited value in Success and any Exception in Error; cancellation is an Exception too,
 * so it also becomes Error rather than propagating.
 */
suspend fun <T> Deferred<T>.awaitResource(): Resource<T> {
    return try {
        Resource.Success(await())
    }catch (e: Exception){
        Resource.Error(e)
    }
}

fun Calendar.isWednesday(): Boolean = this[Calendar.DAY_OF_WEEK] == Calendar.WEDNESDAY
fun Calendar.formatter(pattern: String) :String {
    // Creates a new SimpleDateFormat on each call using the default locale; with "yyyy-MM-dd", the
    // calendar's time formats as year, month and day.
    val sdf = SimpleDateFormat(pattern)
    return sdf.format(this.time)
}
