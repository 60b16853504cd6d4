/*
 * Stand-in for TakePhoto's compression settings (com.jph.takephoto.compress).
 */
package com.jph.takephoto.compress

/**
 * Only the size and pixel limits exist; TakePhoto's builder has more switches.
 */
class CompressConfig private constructor(val maxSize: Int, val maxPixel: Int) : java.io.Serializable {
    class Builder {
        private var maxSize = 100 * 1024
        private var maxPixel = 1200
        fun setMaxSize(size: Int) = apply { maxSize = size }
        fun setMaxPixel(pixel: Int) = apply { maxPixel = pixel }
        fun create() = CompressConfig(maxSize, maxPixel)
    }
}
