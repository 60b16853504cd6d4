/*
 * Adapts a Kotlin function to View.OnClickListener, forwarding each clicked view, possibly null.
 */
package com.fensania.bianjie.home

import android.view.View

internal class OnClickAdapter(private val function:(View?)->Unit): View.OnClickListener {
  override fun onClick(v: View?) {
    function(v)
  }

}
