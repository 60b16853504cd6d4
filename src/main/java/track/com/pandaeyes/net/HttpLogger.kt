/*
 * Passes only some OkHttp logging lines on to Logcat at error level and silently drops all the
 * others.
 */
package track.com.pandaeyes.net

import android.util.Log

import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {

        when {
            // Lines starting with "<--" mark responses and response failures in OkHttp's logging
            // output.
            message.startsWith("<--") ->{
                Log.e("OKHTTP", message)
            }
            // && binds tighter than ||, so a line passes here only if it both starts and ends with
            // matching braces or with matching brackets, as a one-line JSON body does.
            message.startsWith("{") && message.endsWith("}") || message.startsWith("[") && message.endsWith("]") ->{
                Log.e("OKHTTP", message)
            }
        }
    }
}
