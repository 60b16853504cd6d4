/*
 * Shows up to five picked images in a RecyclerView, where an item flagged canAdd acts as the add
 * cell. Tapping that cell opens a dialog offering the gallery or the camera, both handed to the
 * TakePhoto instance of the hosting UC_FeekBackActivity, so the context passed in must be that
 * activity. The caller owns the list, which is changed in place by insertion and deletion. Every
 * change calls notifyDataSetChanged, so all rows, and the positions their delete listeners
 * capture, are rebound.
 */
package com.fensania.bianjie.component.uploader;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.bingoogolapple.alertcontroller.BGAAlertAction;
import cn.bingoogolapple.alertcontroller.BGAAlertController;

import com.bumptech.glide.Glide;
import com.jph.takephoto.compress.CompressConfig;
import com.fensania.bianjie.BJApplication;
import com.fensania.bianjie.R;
import com.fensania.bianjie.UC_FeekBackActivity;
import com.fensania.bianjie.utils.UIUtils;

import java.io.File;
import java.util.List;

public class UploadImageListRecyclerViewAdapter extends RecyclerView.Adapter<UploadImageListRecyclerViewHolder> {
    private Context context;

    public UploadImageListRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy; edits made through it bypass notifyDataSetChanged.
     */
    public List<TakeImageList> getTakeImageLists() {
        return takeImageLists;
    }

    private List<TakeImageList> takeImageLists;

    /**
     * Must be called before the single-item overload or the count methods, which use the list
     * without a null check; only getItemCount tolerates null.
     */
    public void setTakeImageList(List<TakeImageList> takeImageLists) {
        this.takeImageLists = takeImageLists;
        notifyDataSetChanged();
    }

    public void setTakeImageList(TakeImageList takeImageList) {
        // Inserts at index 0, so new images go ahead of existing ones and an add placeholder kept
        // last stays last.
        takeImageLists.add(0, takeImageList);
        notifyDataSetChanged();
    }

    public void showImageSelected() {
        //以下是图片选择
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(100 * 1024).setMaxPixel(960).create();
        castAct(context, UC_FeekBackActivity.class).getTakePhoto().onEnableCompress(compressConfig, false);
        BGAAlertController alertController = new BGAAlertController(castAct(context, UC_FeekBackActivity.class), "", "", BGAAlertController.AlertControllerStyle.Alert);
        alertController.addAction(new BGAAlertAction("取消", BGAAlertAction.AlertActionStyle.Cancel, new BGAAlertAction.Delegate() {
            @Override
            public void onClick() {

            }
        }));
        alertController.addAction(new BGAAlertAction("从相册选择", BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
            @Override
            public void onClick() {
                // Allows only the free slots; for example, with two images chosen, getCurrentTotal
                // returns 3.
                castAct(context, UC_FeekBackActivity.class).getTakePhoto().onPickMultiple(getCurrentTotal());
            }
        }));
        alertController.addAction(new BGAAlertAction("从相机拍照", BGAAlertAction.AlertActionStyle.Default, new BGAAlertAction.Delegate() {
            @Override
            public void onClick() {
                // The capture target sits in the application's image cache directory and is named
                // by the current time in milliseconds, so each shot gets its own file.
                Uri uri = Uri.fromFile(new File(((BJApplication) (context.getApplicationContext())).getImgCache() + "/" + System.currentTimeMillis() + ".jpg"));
                castAct(context, UC_FeekBackActivity.class).getTakePhoto().onPickFromCapture(uri);
            }
        }));
        alertController.show();
    }

    /**
     * activityClass only fixes T at compile time; the cast is unchecked, so a context of another
     * type fails with ClassCastException where the result is used.
     */
    public <T extends AppCompatActivity> T castAct(Context context, Class<T> activityClass) {
        return (T) context;
    }

    @Override
    public UploadImageListRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout base = new LinearLayout(parent.getContext());
        base.setOrientation(LinearLayout.VERTICAL);
        // Each cell is a vertical LinearLayout whose width UIUtils.getWidthRate derives from the
        // factor 0.21, with a top margin from UIUtils.getHR1080P.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(UIUtils.getWidthRate(parent.getContext(), .21f), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = UIUtils.getHR1080P(parent.getContext(), 10);
        base.setLayoutParams(lp);
        return new UploadImageListRecyclerViewHolder(parent.getContext(), base);
    }

    @Override
    public void onBindViewHolder(UploadImageListRecyclerViewHolder holder, int position) {
        // Final so the click listeners below can read the item.
        final TakeImageList tp = takeImageLists.get(position);
        // Placeholder cells show the add icon; other cells load imgPath with Glide.
        if (tp.isCanAdd()) {
            holder.getImageView().setImageResource(R.mipmap.ic_feekback_add);
        } else {
            Glide.with(context).load(tp.getImgPath()).into(holder.getImageView());
        }
        holder.getDeleteBtn().setVisibility(tp.isCanDelete() ? View.VISIBLE : View.GONE);
        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tp.isCanAdd()) {
                    showImageSelected();
                }
            }
        });
        holder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts real images, those without the canAdd flag; at five the grid had no
                // placeholder, so one is appended before the removal. For example, with five
                // images, deleting index 2 grows the list to six with the placeholder last, then
                // removes index 2, leaving four images and the add cell.
                int MAX = 5;
                int current = 0;
                for (int i = 0; i < takeImageLists.size(); i++) {
                    if (takeImageLists.get(i).isCanAdd() == false) {
                        current++;
                    }
                }
                if (MAX == current) {
                    TakeImageList add = new TakeImageList();
                    add.setImgPath("");
                    add.setCanAdd(true);
                    add.setCanDelete(false);
                    takeImageLists.add(add);
                }
                // position was captured at bind time; it stays correct because every change
                // rebinds all rows through notifyDataSetChanged.
                takeImageLists.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return takeImageLists == null ? 0 : takeImageLists.size();
    }


    //获取当前最大可选项目
    public int getCurrentTotal() {
        // Counts items with a non-empty path, so a placeholder with an empty path is skipped; the
        // result is the room left out of five, for example 2 when three images are chosen.
        int current = 0;
        for (int i = 0; i < takeImageLists.size(); i++) {
            if (!TextUtils.isEmpty(takeImageLists.get(i).getImgPath())) {
                current++;
            }
        }
        return 5 - current;
    }

    //获取当前已选择数目
    public int getSelecetTotal() {
        // Same count as getCurrentTotal, returned directly rather than subtracted from five.
        int current = 0;
        for (int i = 0; i < takeImageLists.size(); i++) {
            if (!TextUtils.isEmpty(takeImageLists.get(i).getImgPath())) {
                current++;
            }
        }
        return current;
    }
}
