/*
 * Adapts a no-argument Kotlin lambda to RxJava's Action and ignores whatever the lambda returns.
 */
package track.com.pandaeyes.net

import io.reactivex.functions.Action

/**

* Description: Lambda \ Function - > io.reactivex.functions.Action

*/

internal class Function0Action(private val function: () -> Any?) : Action {

    override fun run() {

        function.invoke()

    }

}
