/*
 * Completion callback with no arguments whose invocation does nothing at all.
 */
package com.fensania.bianjie

internal object UCProfileUpdateCompleteAction : () -> Unit {
    override fun invoke(): Unit {
        // Do nothing
    }
}
