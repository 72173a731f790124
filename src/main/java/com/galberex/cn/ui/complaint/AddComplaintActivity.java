/*
 * Collects a complaint's text and up to three images, then sends them in two stages. Submitting
 * posts the text, with the stored member and canteen ids, on the app-wide queue. A reply with code
 * 100 stores the returned id in the static complaintId, and only then are the images sent: one
 * multipart upload at a time on this screen's own queue, with each upload's success listener
 * starting the next. The three image slots share one list, selImageList: tapping opens the picker
 * with the remaining quota, and long-pressing opens a preview where images can be removed.
 * onActivityResult merges either result back before showImage redraws the slots. complaintId must
 * be set, and init must have built mSingleQueue, before any upload is queued.
 */
package com.galberex.cn.ui.complaint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.MemberHeadImageBean;
import com.galberex.cn.bean.SubmitComplaintBean;
import com.galberex.cn.glide.GlideImageLoader;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.MultiPartStack;
import com.galberex.cn.net.MultiPartStringRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加投诉建议
 */
public class AddComplaintActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.comalaint_content)
    EditText comalaintContent;
    @BindView(R.id.complaint_image_01)
    ImageView complaintImage01;
    @BindView(R.id.complaint_image_02)
    ImageView complaintImage02;
    @BindView(R.id.complaint_image_03)
    ImageView complaintImage03;

    /**
     * Images chosen for this complaint, in slot order, so slot n shows element n-1. Its size sets
     * both how many slots are shown and how many uploads a submit makes.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * Request codes that let onActivityResult tell a picker result from a preview result.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;

    /**
     * Static so the static addPutUploadFileRequest can reach it. It is rebuilt on each onCreate
     * with MultiPartStack, which the multipart file uploads are built for, and stopped in
     * onDestroy.
     */
    private static RequestQueue mSingleQueue;
    /**
     * Id the server returned for the saved complaint. addPutUploadFileRequest reads it when
     * building each upload, so it must be set before the first upload is queued; being static, it
     * is shared by every instance of this screen.
     */
    static String complaintId;
    /**
     * Number of upload responses received so far in this submit; reset when a save answers.
     * After the increment it is also the index of the next image to send.
     */
    int items = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_complaint);
        // Binding has to come before headTitle is set and before init, which attaches listeners to
        // the bound image views.
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        headTitle.setText("填写投诉建议");
        init();
    }

    private void init() {
        mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
        complaintImage01.setOnClickListener(this);
        complaintImage01.setOnLongClickListener(this);
        complaintImage02.setOnClickListener(this);
        complaintImage02.setOnLongClickListener(this);
        complaintImage03.setOnClickListener(this);
        complaintImage03.setOnLongClickListener(this);

        initImageLoad();
    }

    private void initImageLoad() {
        // ImagePicker is one shared instance, so these settings persist on it beyond this screen;
        // onClick later narrows the select limit to the slots still free.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(true);//允许裁剪
        imagePicker.setSaveRectangle(true);//是否按矩形区域保存
        imagePicker.setSelectLimit(3);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);//裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);//裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }

    @OnClick(R.id.sumbit_complaint)
    void sumbitComplaint() {
        String strContent = comalaintContent.getText().toString();
        // TextUtils.isEmpty only rejects null or a length of zero, so text made only of spaces is
        // still submitted.
        if (TextUtils.isEmpty(strContent)) {
            Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
        } else {
            sumbitComplaint2Web(strContent);
        }
    }

    private void sumbitComplaint2Web(String strContent) {
        // The dialog stays up until the save answers or fails, since both callbacks cancel it; the
        // image uploads that may follow run without it.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        String url = UrlUtils.apiDomain + "complaint/complaint/saveUserComplaint";
        Map<String, String> requestMap = new HashMap<>();
        // Member and canteen ids are read from shared preferences, not from anything on this
        // screen.
        requestMap.put("memberId", SharedPreferencesUtils.getMemberId(this));
        requestMap.put("canteenId", SharedPreferencesUtils.getCanteenId(this));
        requestMap.put("desc", strContent);
        LogUtils.setTag("TAG", requestMap.toString());
        CustomJsonObjectRequest postRequest = new CustomJsonObjectRequest(Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.cancel();
                        LogUtils.setTag("TAG", response.toString() + "onResponse--Complaint");
                        try {
                            Gson gson = new Gson();
                            SubmitComplaintBean submitComplaintBean = gson.fromJson(response.toString(), SubmitComplaintBean.class);
                            // Only code 100 counts as success. Any other code leaves the screen
                            // open without a message; a parse failure shows a failure toast.
                            if (submitComplaintBean != null && submitComplaintBean.code == 100) {
                                // If the reply has no data object this throws, and the catch shows
                                // the failure toast even though the code was 100.
                                complaintId = submitComplaintBean.data.id;
                                // A new chain of uploads: none has answered yet, also after an
                                // earlier submit whose upload failed.
                                items = 0;
                                // Only the first image is queued here; mResonseListenerString
                                // sends each following image after the previous upload answers, so
                                // the uploads go one after another.
                                if (selImageList != null && selImageList.size() != 0) {
                                    Map<String, File> files = new HashMap<>();
                                    String imagePathItem = selImageList.get(0).path;
                                    files.put("file", new File(imagePathItem));
                                    addPutUploadFileRequest(files, mResonseListenerString, mErrorListener, selImageList.size());
                                } else {
                                    Toast.makeText(AddComplaintActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.setTag("TAG", e.toString() + "catch--Complaint");
                            e.printStackTrace();
                            Toast.makeText(AddComplaintActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed save only closes the dialog and logs; the user gets no message
                        // and can submit again.
                        dialog.cancel();
                        LogUtils.setTag("TAG", error.toString() + "catch--Complaint");
                        error.printStackTrace();
                    }
                });
        // onDestroy cancels by this tag, which ComplaintListActivity's load does not share. The
        // image uploads go to mSingleQueue untagged; onDestroy stops that queue.
        postRequest.setTag("AddComplaint");
        // A 50-second timeout, zero retries and a backoff multiplier of 1, so the save is sent
        // once and a slow server gets time to answer.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000, 0, 1.0f));
        DeboApp.getHttpQueues().add(postRequest);
    }

    /**
     * Handles each upload reply and drives the chain. items is counted before parsing, so every
     * answer counts, even one without code 100. With three images: the first reply makes items 1
     * and sends image 1, the second makes it 2 and sends image 2, and the third makes it 3, equal
     * to the size, so the screen toasts success and closes. A reply without code 100, or one that
     * fails to parse, ends the chain with no message and leaves the screen open.
     */
    Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
        public void onResponse(String response) {
            items++;
            LogUtils.setTag("TAG", "on response String" + response.toString());
            try {
                    Gson gson = new Gson();
                    MemberHeadImageBean memberHeadImageBean = gson.fromJson(response.toString(), MemberHeadImageBean.class);
                    if (memberHeadImageBean != null && memberHeadImageBean.code == 100) {
                        if (selImageList != null) {
                            if (items == selImageList.size()) {
                                Toast.makeText(AddComplaintActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // upload the next selected image
                                Map<String, File> files = new HashMap<>();
                                String imagePathItem = selImageList.get(items).path;
                                files.put("file", new File(imagePathItem));
                                addPutUploadFileRequest(files, mResonseListenerString, mErrorListener, selImageList.size());
                            }
                        }
                    }

            } catch (Exception e) {
                LogUtils.setTag("TAG", e.toString() + "catch--Member");
                e.printStackTrace();
            }
        }
    };

    /**
     * Upload failures log the server's body when one came back and do nothing more, so the
     * remaining images are not sent and the screen stays open.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {

        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null) {
                LogUtils.setTag("TAG", "error " + new String(error.networkResponse.data));
            }
        }
    };

    /**
     * Builds one multipart POST to the upload endpoint, carrying the given files map plus the id
     * and bizType fields, and queues it on mSingleQueue. A null response listener makes it return
     * without sending anything. Because it is static, it works only from the static mSingleQueue
     * and complaintId.
     */
    public static void addPutUploadFileRequest(Map<String, File> files, Response.Listener<String> responseListener, Response.ErrorListener errorListener, int tag) {

        String url = UrlUtils.apiDomain + "img/file/uploadFile";

        if (url == null || responseListener == null) {
            return;
        }

        final Map<String, String> params = new HashMap<>();
        // complaintId is read when the request is built, so each upload carries the id of the most
        // recent successful save.
        params.put("id", complaintId);
        params.put("bizType", "complaint_image");
        // The anonymous subclass supplies the request's contents through getFileUploads and
        // getStringUploads, returning the two maps built above.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url,
                responseListener, errorListener) {

            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };


        LogUtils.setTag("TAG", "volley put : uploadFile " + url);
        mSingleQueue.add(multiPartRequest);
    }

    @Override
    public void onClick(View v) {
        if (R.id.complaint_image_01 == v.getId()) {
            // The limit is the number of slots still free, which keeps the total at three: with
            // one image chosen, the picker allows two more. All three slots open the same picker,
            // and new picks are appended after the existing ones.
            ImagePicker.getInstance().setSelectLimit(3 - selImageList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else if (R.id.complaint_image_02 == v.getId()) {
            ImagePicker.getInstance().setSelectLimit(3 - selImageList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else if (R.id.complaint_image_03 == v.getId()) {
            ImagePicker.getInstance().setSelectLimit(3 - selImageList.size());
            Intent intent = new Intent(this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intentPreview;
        // A slot opens the preview only if it holds an image, that is, when the list is longer
        // than the slot's index. The whole list goes to the preview, opened at that index, so
        // deletions made there come back as a full replacement list.
        if (R.id.complaint_image_01 == v.getId()) {
            if (selImageList != null && selImageList.size() != 0) {
                intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selImageList);
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
            }
        } else if (R.id.complaint_image_02 == v.getId()) {
            if (selImageList != null && selImageList.size() > 1) {
                intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selImageList);
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 1);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
            }
        } else if (R.id.complaint_image_03 == v.getId()) {
            if (selImageList != null && selImageList.size() > 2) {
                intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selImageList);
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 2);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // There are two result shapes. The picker's RESULT_CODE_ITEMS brings only the newly chosen
        // images, which are appended. The preview's RESULT_CODE_BACK brings the entire list after
        // deletions, which replaces selImageList. Any other result code leaves the selection
        // unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    selImageList.addAll(images);
                    showImage();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    showImage();
                }
            }
        }
    }

    /**
     * Redraws the slots as a row. Filled slots show their images, the slot after the last image
     * shows the add_image placeholder, and later slots are INVISIBLE but keep their space. With
     * one image, slot 1 shows it, slot 2 the placeholder, and slot 3 is hidden. With three or
     * more, the first three images fill every slot and no placeholder remains. An empty list goes
     * back to a lone placeholder in slot 1.
     */
    private void showImage() {
        if (selImageList != null && selImageList.size() > 0) {
            int imageSize = selImageList.size();
            if (imageSize == 1) {
                Glide.with(this).load(selImageList.get(0).path).centerCrop()
                        .into(complaintImage01);
                Glide.with(this).load(R.drawable.add_image).centerCrop()
                        .into(complaintImage02);
                complaintImage02.setVisibility(View.VISIBLE);
                complaintImage03.setVisibility(View.INVISIBLE);
            } else if (imageSize == 2) {
                Glide.with(this).load(selImageList.get(0).path).centerCrop()
                        .into(complaintImage01);
                Glide.with(this).load(selImageList.get(1).path).centerCrop()
                        .into(complaintImage02);
                Glide.with(this).load(R.drawable.add_image).centerCrop()
                        .into(complaintImage03);
                complaintImage02.setVisibility(View.VISIBLE);
                complaintImage03.setVisibility(View.VISIBLE);
            } else if (imageSize > 2) {
                Glide.with(this).load(selImageList.get(0).path).centerCrop()
                        .into(complaintImage01);
                Glide.with(this).load(selImageList.get(1).path).centerCrop()
                        .into(complaintImage02);
                Glide.with(this).load(selImageList.get(2).path).centerCrop()
                        .into(complaintImage03);
                complaintImage02.setVisibility(View.VISIBLE);
                complaintImage03.setVisibility(View.VISIBLE);
            }
        } else {
            complaintImage01.setVisibility(View.VISIBLE);
            complaintImage02.setVisibility(View.INVISIBLE);
            complaintImage03.setVisibility(View.INVISIBLE);
            Glide.with(this).load(R.drawable.add_image).centerCrop()
                    .into(complaintImage01);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests tagged "AddComplaint" on the app queue are cancelled, which is the text
        // save; this screen's own upload queue is stopped.
        DeboApp.getHttpQueues().cancelAll("AddComplaint");
        mSingleQueue.stop();
    }
}
