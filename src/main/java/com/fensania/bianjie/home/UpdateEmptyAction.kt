/*
 * Does nothing when invoked; fills a slot that expects a no-argument callback.
 */
package com.fensania.bianjie.home

object UpdateEmptyAction : () -> Unit {
  override fun invoke() {
  }
}
