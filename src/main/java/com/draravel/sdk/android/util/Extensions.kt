/*
 * Extension helpers for views and contexts that convert dp to pixels, resize a view and show long
 * toasts.
 */
package com.draravel.sdk.android.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.Toast

fun View.dpToPx(dp: Float): Int = context.dpToPx(dp)
/**
 * The float result is truncated, not rounded; at density 1.5, 3dp gives 4.5 and returns 4.
 */
fun Context.dpToPx(dp: Float): Int =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).toInt()

/**
 * Needs existing layout params; assigning them back makes the view request a new layout.
 */
fun View.resize(width: Int, height: Int) {
    val params = layoutParams
    params.width = width
    params.height = height
    layoutParams = params
}

fun Context.toast(message: String): Unit =
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Int.dpToPx(view: View): Int = view.dpToPx(toFloat())
