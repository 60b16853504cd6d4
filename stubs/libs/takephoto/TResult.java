/*
 * Stand-in for TakePhoto's result (com.jph.takephoto.model.TResult, TImage): the images taken, each
 * with its file and, when compression is on, its compressed file.
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
