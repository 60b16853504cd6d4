/*
 * Stateless singleton callback whose invoke does nothing, filling a () -> Unit slot.
 */
package com.fensania.bianjie.home

internal object DidGetUserInfoDone : () -> Unit {

    override fun invoke() {

    }

}
