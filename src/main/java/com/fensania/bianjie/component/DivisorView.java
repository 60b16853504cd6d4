/*
 * Places eight images around a centre point in a random cluster: one large image in the middle,
 * three small ones on an inner ring and four on an outer ring. Ring positions come from nine fixed
 * angles 40 degrees apart, chosen at random again on every layout pass. onMeasure must measure the
 * children first, because layout sizes each one from its measured width and height. The inner ring
 * must be laid out before the outer ring, whose count and radii depend on it.
 */
package com.fensania.bianjie.component;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensania.bianjie.R;
import com.fensania.bianjie.utils.UIUtils;

import java.util.ArrayList;
import java.util.Random;

public class DivisorView extends ViewGroup {
    /**
     * Scratch centre coordinates, overwritten by each placement in every draw method.
     */
    private int mX;
    private int mY;
    private Context context;
    /**
     * Set in the constructor to the same value as mHeight, so placement centres on a square of
     * that side rather than on the bounds passed to onLayout.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Filled once by initAngles with the nine candidate angles, in degrees.
     */
    private ArrayList<Integer> angles = new ArrayList<>();
    /**
     * Angles taken by the inner ring in the latest layout; drawOtherCircle reads it for its count
     * and to pick each outer child's size.
     */
    private ArrayList<Integer> firstCircle;

    public DivisorView(Context context) {
        super(context);
        this.context = context;
        firstCircle = new ArrayList<>();
        // Child 0 is the large centre image and children 1 to 7 are small; the draw methods
        // address children by these indices.
        addView(generImage());
        addView(generImageSm());
        addView(generImageSm());
        addView(generImageSm());
        addView(generImageSm());
        addView(generImageSm());
        addView(generImageSm());
        addView(generImageSm());
        //initAngles一次作用
        initAngles();
        mHeight = UIUtils.getWR1080P(context, 500);
        mWidth = mHeight;
    }

    private void initAngles() {
        int count = 10;
        // i runs from 1 to 9, giving 360, 320 and so on down to 40; 0 is absent because 360 covers
        // the same direction.
        for (int i = 1; i < count; i++) {
            angles.add(360 - (i - 1) * 40);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size; the children are measured next so getMeasuredWidth
        // returns real sizes in the draw methods.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //这个方法必须有
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    private ImageView generImage() {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.mipmap.ic_zuzibao);
        return iv;
    }

    private ImageView generImageSm() {
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.mipmap.ic_zuzibaao_sm);
        return iv;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds are ignored; positions use mWidth and mHeight measured from this view's
        // top-left corner.
        custLayout(changed, left, top, right, bottom);

    }

    private void custLayout(boolean changed, int left, int top, int right, int bottom) {
        //这里是先摆放圆心上面的圆
        drawCenterImage();
        //开始绘制组包的两个圆圈
        drawFirstCircle();

        drawOtherCircle();

    }

    private void drawFirstCircle() {
        firstCircle.clear();
        // With eight children, (8 - 1) / 2 = 3 inner images.
        int firstCount = (getChildCount() - 1) / 2;
        Random r = new Random();
        // 360,320,280,240,200,160,120,80,40
        //第一圈随机数
        for (int i = 0; i < angles.size(); i++) {
            // Draws random angles and skips duplicates until firstCount distinct ones are found or
            // 81 draws (9 × 9) have been made.
            if (firstCircle.size() == firstCount) {
                break;
            }
            for (int j = 0; j < angles.size(); j++) {
                if (firstCircle.size() == firstCount) {
                    break;
                }
                int ri = angles.get(r.nextInt(angles.size()));
                if (!firstCircle.contains(ri)) {
                    firstCircle.add(ri);
                }
            }
        }
        Log.e("mAngle", firstCircle + "  随机角度");
        for (int i = 0; i < firstCount; i++) {
            View child = getChildAt(i + 1);
            int angle = firstCircle.get(i);
            //这样测量出来的尺寸已经包含了padding值
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            //控制半径大小
            int ri = r.nextInt(10) + 10;
            mX = (int) (mWidth / 2 + Math.cos(Math.toRadians(angle)) * (cw + ri));
            // Sine is subtracted because screen y grows downward, so angle 90 lands above the
            // centre.
            mY = (int) (mHeight / 2 - Math.sin(Math.toRadians(angle)) * (cw + ri));
            child.layout(mX - cw / 2, mY - ch / 2, mX + cw / 2, mY + ch / 2);
        }
    }

    private void drawOtherCircle() {
        ArrayList<Integer> otherCircle = new ArrayList<>();
        // 8 - 1 - 3 = 4 outer images, the children not placed so far.
        int otherCount = getChildCount() - 1 - firstCircle.size();
        Random r = new Random();
        // 360,320,280,240,200,160,120,80,40
        //其余圈随机数
        for (int i = 0; i < angles.size(); i++) {
            if (otherCircle.size() == otherCount) {
                break;
            }
            for (int j = 0; j < angles.size(); j++) {
                if (otherCircle.size() == otherCount) {
                    break;
                }
                int ri = angles.get(r.nextInt(angles.size()));
                if (!otherCircle.contains(ri)) {
                    otherCircle.add(ri);
                }
            }
        }
        Log.e("otherCount", "  剩余" + otherCount + "个 是: " + otherCircle);
        for (int i = 0; i < otherCount; i++) {
            // With the current eight children, i + otherCount gives children 4 to 7, which follow
            // the inner ones at 1 to 3.
            View child = getChildAt(i + otherCount);
            int angle = otherCircle.get(i);
            //这样测量出来的尺寸已经包含了padding值
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // An angle not used by the inner ring gets the large image at a fixed 152 × 119 size
            // and radius 152; an angle shared with an inner image keeps its size and goes out to
            // twice its width, beyond that inner image on the same ray.
            if (!firstCircle.contains(angle)) {
                //放大
                Log.e("已经存在 需要变大:", angle + "");
                ((ImageView) child).setImageResource(R.mipmap.ic_zuzibao);
                cw = 152;
                ch = 119;
                mX = (int) (mWidth / 2 + Math.cos(Math.toRadians(angle)) * cw);
                mY = (int) (mHeight / 2 - Math.sin(Math.toRadians(angle)) * cw);
            } else {
                Log.e("正常大小:", angle + "");
                mX = (int) (mWidth / 2 + Math.cos(Math.toRadians(angle)) * (cw * 2));
                mY = (int) (mHeight / 2 - Math.sin(Math.toRadians(angle)) * cw * 2);
            }
            child.layout(mX - cw / 2, mY - ch / 2, mX + cw / 2, mY + ch / 2);
        }
    }

    private void drawCenterImage() {
        View child = getChildAt(0);
        int cw = child.getMeasuredWidth();
        int ch = child.getMeasuredHeight();
        // Centre of the square, matching the origin both rings use.
        mX = mWidth / 2;
        mY = mHeight / 2;
        child.layout(mX - cw / 2, mY - ch / 2, mX + cw / 2, mY + ch / 2);
    }
}
