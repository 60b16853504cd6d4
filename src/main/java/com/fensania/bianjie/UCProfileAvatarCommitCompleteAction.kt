/*
 * Completion callback with no arguments whose invocation does nothing at all.
 */
package com.fensania.bianjie

internal object UCProfileAvatarCommitCompleteAction : () -> Unit {
    override fun invoke(): Unit {
        // Do nothing
    }
}
