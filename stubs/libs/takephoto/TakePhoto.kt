/*
 * Stand-in for TakePhoto (com.jph.takephoto), which no registry serves. It stands for the device's
 * gallery and camera: a pick or capture starts the system's picker or camera intent from the
 * activity, and when the activity hands on onActivityResult the chosen image is cropped to the
 * asked aspect, copied into the asked file, compressed when that is on, and reported through
 * takeSuccess (takeCancel, takeFail otherwise).
 */
package com.jph.takephoto.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.TImage
import com.jph.takephoto.model.TResult
import java.io.ByteArrayOutputStream
import java.io.File

interface TakePhoto {
    fun onPickMultiple(limit: Int)
    fun onPickFromCapture(outPutUri: Uri)
    fun onPickFromDocumentsWithCrop(outPutUri: Uri, options: CropOptions)
    fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions)
    fun onEnableCompress(config: CompressConfig?, showCompressDialog: Boolean)
    fun onCreate(savedInstanceState: Bundle?)
    fun onSaveInstanceState(outState: Bundle?)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface TakeResultListener {
        fun takeSuccess(result: TResult?)
        fun takeFail(result: TResult?, msg: String?)
        fun takeCancel()
    }
}

open class TakePhotoImpl(private val activity: Activity, private val listener: TakePhoto.TakeResultListener) : TakePhoto {
    private var compressConfig: CompressConfig? = null
    private var outPutUri: Uri? = null
    private var cropOptions: CropOptions? = null
    private var limit = 1

    override fun onPickMultiple(limit: Int) {
        start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), null, null, limit)
    }

    /**
     * TakePhoto hands outPutUri to the camera as EXTRA_OUTPUT, so it gets a full-size photo. This
     * stub passes no output, so the camera answers with only its small thumbnail in the data
     * extra, which take then writes to outPutUri.
     */
    override fun onPickFromCapture(outPutUri: Uri) = start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), outPutUri, null, 1)

    override fun onPickFromDocumentsWithCrop(outPutUri: Uri, options: CropOptions) =
        start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), outPutUri, options, 1)

    override fun onPickFromCaptureWithCrop(outPutUri: Uri, options: CropOptions) =
        start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), outPutUri, options, 1)

    /**
     * showCompressDialog is ignored in this stub, while TakePhoto shows a progress dialog while it
     * compresses.
     */
    override fun onEnableCompress(config: CompressConfig?, showCompressDialog: Boolean) {
        compressConfig = config
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        outPutUri = savedInstanceState.getParcelable("outPutUri")
        limit = savedInstanceState.getInt("limit", 1)
        cropOptions = savedInstanceState.getSerializable("cropOptions") as CropOptions?
        compressConfig = savedInstanceState.getSerializable("compressConfig") as CompressConfig?
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putParcelable("outPutUri", outPutUri)
        outState?.putInt("limit", limit)
        outState?.putSerializable("cropOptions", cropOptions)
        outState?.putSerializable("compressConfig", compressConfig)
    }

    private fun start(intent: Intent, outPutUri: Uri?, options: CropOptions?, limit: Int) {
        this.outPutUri = outPutUri
        this.cropOptions = options
        this.limit = limit
        activity.startActivityForResult(intent, REQUEST_TAKE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_TAKE) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.takeCancel()
            return
        }
        try {
            val images = ArrayList<TImage>()
            val clip = data.clipData
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data.data)
            for (uri in uris.take(limit)) images.add(take(decode(uri)))
            (data.extras?.get("data") as? Bitmap)?.let { if (images.isEmpty()) images.add(take(it)) }
            if (images.isEmpty()) listener.takeFail(TResult(images), "no image chosen") else listener.takeSuccess(TResult(images))
        } catch (e: Exception) {
            listener.takeFail(null, e.message)
        }
    }

    private fun decode(uri: Uri): Bitmap = activity.contentResolver.openInputStream(uri)!!.use {
        BitmapFactory.decodeStream(it) ?: throw IllegalArgumentException("$uri is not an image")
    }

    private fun take(picked: Bitmap): TImage {
        val original = outPutUri?.path?.let { File(it) } ?: File(activity.cacheDir, "take_${System.nanoTime()}.jpg")
        original.parentFile?.mkdirs()
        val bitmap = cropOptions?.let { crop(picked, it) } ?: picked
        original.writeBytes(jpeg(bitmap, 90))
        val config = compressConfig ?: return TImage(original.path, null)
        val compressed = File(original.parentFile, "compress_" + original.name)
        compressed.writeBytes(compress(bitmap, config))
        return TImage(original.path, compressed.path)
    }

    /**
     * TakePhoto lets the user choose the area on a crop screen. This stub shows none and cuts the
     * largest centred area of the asked aspect; for example, a 1000x800 source with aspect 1:1
     * gives its middle 800x800.
     */
    private fun crop(source: Bitmap, options: CropOptions): Bitmap {
        if (options.aspectX <= 0 || options.aspectY <= 0) return source
        var w = source.width
        var h = w * options.aspectY / options.aspectX
        if (h > source.height) {
            h = source.height
            w = h * options.aspectX / options.aspectY
        }
        return Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, maxOf(w, 1), maxOf(h, 1))
    }

    private fun compress(source: Bitmap, config: CompressConfig): ByteArray {
        val longest = maxOf(source.width, source.height)
        val scaled = if (config.maxPixel in 1 until longest) {
            Bitmap.createScaledBitmap(source, source.width * config.maxPixel / longest, source.height * config.maxPixel / longest, true)
        } else source
        var quality = 90
        var bytes = jpeg(scaled, quality)
        while (bytes.size > config.maxSize && quality > 10) {
            quality -= 10
            bytes = jpeg(scaled, quality)
        }
        return bytes
    }

    private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()

    companion object {
        const val REQUEST_TAKE = 1008
    }
}
