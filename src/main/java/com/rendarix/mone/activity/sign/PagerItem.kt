/*
 * Holds one page, as an image url or as a bitmap; both are optional.
 */
package com.rendarix.mone.activity.sign

import android.graphics.Bitmap

class PagerItem(var url:String? = null, var bitmap:Bitmap? = null)
