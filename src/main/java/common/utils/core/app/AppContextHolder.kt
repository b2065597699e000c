@file:JvmName("AppContextHolder")

package common.utils.core.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

/**
 * The app's helper library: the application context, set once by MyApplication, and the small
 * context and view helpers built on it. Java reads these as statics of AppContextHolder.
 */
private lateinit var application: Application

/**
 * This must run before any helper here reads application. An earlier read throws
 * UninitializedPropertyAccessException.
 */
fun setContext(app: Application) {
    application = app
}

fun getApplication(): Application = application

/** The application, reachable from any object. */
val Any?.app: Application
    get() = application

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    // INVISIBLE keeps the view's space in the layout; gone() gives it up.
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
 */
fun Int.dpToPx(): Int = Math.round(this * application.resources.displayMetrics.density)

fun Context.showToast(message: String, long: Boolean = false) {
    Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

fun Activity.openActivity(intent: Intent) {
    startActivity(intent)
}

/** Whether some activity can take the intent. */
fun Intent.canResolve(): Boolean = resolveActivity(application.packageManager) != null
