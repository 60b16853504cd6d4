/*
 * Stand-in for the experimental coroutines that Anko 0.10 was built on
 * (kotlinx.coroutines.experimental, served only for Kotlin 1.2): the scope type, handed on to
 * kotlinx-coroutines.
 */
package kotlinx.coroutines.experimental

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
