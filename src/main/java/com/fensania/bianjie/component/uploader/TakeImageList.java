/*
 * Holds one cell of the image upload grid: the picked image's path plus two flags the adapter
 * reads to draw the cell and show its delete button.
 */
package com.fensania.bianjie.component.uploader;

import java.io.Serializable;

public class TakeImageList implements Serializable {
    private String imgPath;
    /**
     * True marks the add placeholder, which is drawn with the add icon instead of imgPath and
     * opens the picker when tapped.
     */
    private boolean canAdd;
    private boolean canDelete;

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isCanAdd() {
        return canAdd;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    @Override
    public String toString() {
        return "TakeImageList{" +
                "imgPath='" + imgPath + '\'' +
                ", canAdd=" + canAdd +
                ", canDelete=" + canDelete +
                '}';
    }
}
