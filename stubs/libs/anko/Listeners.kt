/*
 * Stand-in for Anko's sdk25-coroutines listeners (org.jetbrains.anko.sdk25.coroutines): a click runs
 * the suspend handler on the main thread through kotlinx-coroutines.
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(Dispatchers.Main.immediate) { handler(v) } }
}
