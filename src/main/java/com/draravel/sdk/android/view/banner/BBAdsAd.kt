/*
 * Abstract ConstraintLayout base for ad views that holds image URLs, an integer interval, link, id
 * and other string fields, and leaves loading to subclasses through loadAd.
 */
package com.draravel.sdk.android.view.banner

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

abstract class BBAdsAd : ConstraintLayout {
    /**
     * Each lateinit field throws UninitializedPropertyAccessException if it is read before being
     * assigned.
     */
    lateinit var imageUrl: String
    lateinit var imageUrl2: String
    lateinit var imageUrl3: String
    lateinit var imageUrl4: String
    lateinit var imageUrl5: String
    var imageInterval: Int = 0
    lateinit var adId: String
    lateinit var imageLink: String
    lateinit var waterFall: String
    lateinit var identifiers: String
    //Banner
    var attr_appKey: String = ""

    /**
     * Declares NameNotFoundException for Java callers, so implementations may let it propagate.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun loadAd()

    /**
     * Code-only construction passes null attributes to the two-argument constructor.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
