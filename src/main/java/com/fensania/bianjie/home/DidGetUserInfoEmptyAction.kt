/*
 * Does nothing when invoked; fills a slot that needs a no-argument callback.
 */
package com.fensania.bianjie.home

object DidGetUserInfoEmptyAction : () -> Unit {
  override fun invoke() {
  }
}
