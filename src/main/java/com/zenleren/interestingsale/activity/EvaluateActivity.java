/*
 * Lets the user attach up to three pictures to each ordered product under review. The products
 * come from the "orderList" extra and feed the adapter. When a row asks for a picture, the gallery
 * opens limited to that row's remaining slots. The chosen compressed images are appended to the
 * row's list and the row is redrawn. currentPosition carries the row across the gallery round
 * trip.
 */
package com.zenleren.interestingsale.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.EvaluateAdapter;
import com.zenleren.interestingsale.entity.OrderProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：评价
 */

public class EvaluateActivity extends BaseActivity implements EvaluateAdapter.EvaluatePictureListener {
    private RecyclerView recyclerView;
    private List<OrderProduct> orderList;
    private EvaluateAdapter evaluateAdapter;
    private PictureSelectionModel pictureSelector;
    /**
     * Row whose gallery request is pending; onActivityResult appends the pictures to this row.
     */
    private int currentPosition;
    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initViews() {
        titleView.setText("提交评价");
       orderList = (List<OrderProduct>) getIntent().getSerializableExtra("orderList");
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // 图片选择器配置
        pictureSelector = PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .imageSpanCount(3)
                .selectionMode(PictureConfig.MULTIPLE)
                .imageFormat(".png")
                .previewImage(false)
                .isZoomAnim(false)
                .compress(true)
                .minimumCompressSize(100)
                .cropCompressQuality(60)
                .isCamera(true)
                .sizeMultiplier(1.0f)
                .enableCrop(true);
    }

    @Override
    public void loadData() {
        evaluateAdapter = new EvaluateAdapter(this);
        // The list is handed to the adapter as the intent extra gave it, so a missing extra
        // reaches addAll as null.
        evaluateAdapter.addAll(orderList);
        evaluateAdapter.setEvaluateListener(this);
        recyclerView.setAdapter(evaluateAdapter);
    }

    @Override
    public void onAddPicture(int position) {
        // Remaining slots are 3 minus the pictures already attached: an empty or null list opens
        // the gallery for 3, one picture allows 2, and three pictures open nothing. Cropping is
        // switched off here even though the builder enabled it.
        currentPosition = position;
        OrderProduct orderProduct = evaluateAdapter.getItems().get(currentPosition);
        List<String> evaluateList = orderProduct.getEvaluateList();
        if (evaluateList == null || evaluateList.size() == 0) {
            pictureSelector.maxSelectNum(3).enableCrop(false).forResult(PictureConfig.CHOOSE_REQUEST);
        }

        if (evaluateList != null && evaluateList.size() > 0 && evaluateList.size() < 3) {
            pictureSelector.maxSelectNum(3 - evaluateList.size()).enableCrop(false).forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery returns another result code, so the row is left unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    // A fresh list seeded with the existing pictures, so new picks add to them
                    // rather than replace them.
                    List<String> list = new ArrayList<>();
                    OrderProduct orderProduct = evaluateAdapter.getItems().get(currentPosition);
                    List<String> evaluateList = orderProduct.getEvaluateList();
                    if (evaluateList != null && evaluateList.size() > 0) {
                        list.addAll(evaluateList);
                    }
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia localMedia = selectList.get(i);
                        // Only items with a compressed copy are kept, and it is the compressed
                        // path that is stored.
                        if (localMedia.isCompressed()) {
                            list.add(localMedia.getCompressPath());
                        }
                    }
                    orderProduct.setEvaluateList(list);
                    evaluateAdapter.notifyItemChanged(currentPosition);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the picture selector's cached files when the screen is destroyed.
        PictureFileUtils.deleteCacheDirFile(this);
        super.onDestroy();
    }
}
