package track.com.pandaeyes.net

import android.content.Context
import com.fensania.bianjie.BuildConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.security.MessageDigest

/**
 * Builds the Api service, signs each operation's fields and runs requests with their callbacks on
 * the main thread.
 */
object RequestUtils {

    /** The server, a setting: -Dbianjie.server=http://host:port/ (this machine by default). */
    val baseUrl: String
        get() = System.getProperty("bianjie.server", "http://127.0.0.1:8086/")

    /** The "sign" part every upload carries. */
    const val uploadSecret = "bianjie-upload-9f2c"

    private const val SIGN_KEY = "bianjie-sign-4a7e"

    fun getUploadSecret() = uploadSecret

    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        if (BuildConfig.ENABLE_DEBUG) {
            builder.addInterceptor(HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        builder.build()
    }

    private var retrofit: Retrofit? = null

    fun <T> registerApiService(clazz: Class<T>): T {
        val url = baseUrl
        val current = retrofit?.takeIf { it.baseUrl().toString() == url } ?: Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        retrofit = current
        return current.create(clazz)
    }

    /**
     * The fields of one operation: its params (null ones left out), the module and method that
     * name the operation, a timestamp, and a sign over all of them.
     */
    fun getSignMap(module: String, method: String, params: Map<String, String?>): MutableMap<String, String> {
        val map = sortedMapOf<String, String>()
        for ((key, value) in params) if (value != null) map[key] = value
        map["module"] = module
        map["method"] = method
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["sign"] = sign(map)
        return map
    }

    private fun sign(fields: Map<String, String>): String {
        val text = fields.toSortedMap().filterKeys { it != "sign" }.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$SIGN_KEY"
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /**
     * Runs the request off the main thread; onSuccess or onError, then onComplete, run on the
     * main thread.
     */
    fun <T : Any> request(observable: Observable<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit) {
        @Suppress("UNCHECKED_CAST")
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Function1Consumer { onSuccess(it as T) }, Function1Consumer { onError(it as Throwable); onComplete() }, Function0Action(onComplete))
    }

    fun <T : Any> request(context: Context, observable: Observable<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit) =
        request(observable, onSuccess, onError, onComplete)

    fun toRequestBodyOfImage(file: File): RequestBody = RequestBody.create(MediaType.parse("image/*"), file)

    fun toRequestBodyOfText(text: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), text)
}
