/*
 * Stand-in for TakePhoto's image (com.jph.takephoto.model.TImage).
 */
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private final String compressPath;

    /**
     * Both paths are final here with no setters, unlike TakePhoto's TImage, whose paths can be set
     * after construction.
     */
    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
