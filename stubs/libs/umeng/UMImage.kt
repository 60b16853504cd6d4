/*
 * Stand-in for UMeng's image share content (com.umeng.socialize.media.UMImage).
 */
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap

class UMImage(val context: Context, val bitmap: Bitmap?)
