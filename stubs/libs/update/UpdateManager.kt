/*
 * Stand-in for the app-update service behind PyerUtils, which cannot be had: it asks the stand-in
 * server (stubs/server, GET update/latest) for the newest release and answers on the main thread.
 */
package pyer.update

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.net.URL

class AppBean(val versionCode: Int, val versionName: String, val downloadURL: String, val releaseNote: String)

interface UpdateManagerListener {
    fun onUpdateAvailable(app: AppBean)
    fun onNoUpdateAvailable()
    fun onCheckFailed(e: Exception)
}

object UpdateManager {
    fun check(serverUrl: String, currentVersionCode: Int, listener: UpdateManagerListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val app = Gson().fromJson(URL(serverUrl + "update/latest").readText(), AppBean::class.java)
                main.post { if (app.versionCode > currentVersionCode) listener.onUpdateAvailable(app) else listener.onNoUpdateAvailable() }
            } catch (e: Exception) {
                main.post { listener.onCheckFailed(e) }
            }
        }.start()
    }
}
