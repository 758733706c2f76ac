package com.draravel.sdk.android.view.banner

/** Banner sizes in dp; sizeName is the name the ad server knows the size by. */
enum class AdSize(val sizeName: String, private val widthDp: Int, private val heightDp: Int) {
    BANNER_300x250("BANNER_300x250", 300, 250),
    BANNER_320x50("BANNER_320x50", 320, 50),
    BANNER_320x100("BANNER_320x100", 320, 100),
    BANNER_300x500("BANNER_300x500", 300, 500),
    /**
     * No fixed size: width and height are both 0.
     */
    BANNER_NATIVE("BANNER_NATIVE", 0, 0);

    fun width(): Int = widthDp
    fun height(): Int = heightDp
}
