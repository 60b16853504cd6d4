/*
 * Adapts a one-argument Kotlin lambda to an RxJava Consumer of Any and ignores what it returns.
 */
package track.com.pandaeyes.net

import io.reactivex.functions.Consumer

/**

* Description: Lambda \ Function - > io.reactivex.functions.Consumer

*/

internal class Function1Consumer(private val function: (Any) -> Any?) : Consumer<Any> {

    override fun accept(value: Any) {
        function.invoke(value)
    }
}
