// Stand-in for Anko commons (not served): the helpers the app calls, for starting activities,
// toasts, views of a dialog and layout margins.
package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity T with params as intent extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

/** Shows message as a short toast. */
fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** The dialog's view with this id; it must exist. */
inline fun <reified T : View> Dialog.find(id: Int): T = findViewById(id) as T

/** Sets all four margins (write only). */
var ViewGroup.MarginLayoutParams.margin: Int
    get() = throw UnsupportedOperationException("margin can only be set")
    set(value) = setMargins(value, value, value, value)
