/*
 * Shows the signed-in member's nickname, birthday and round head image, read from
 * SharedPreferencesUtils, and lets the member change each one. A name or birthday edit goes
 * straight to updateMemberDetail, which posts both values together on DeboApp's shared queue. A
 * head change runs in two steps. ImagePicker returns a file in onActivityResult, and that file is
 * uploaded as multipart on the activity's own static queue. The path in the upload reply is then
 * saved for the member by a second request. Successful saves write back to preferences and post a
 * LoginEvent, and onDestroy cancels the tagged requests and stops the upload queue.
 */
package com.galberex.cn.ui.member;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.bean.MemberHeadImageBean;
import com.galberex.cn.event.LoginEvent;
import com.galberex.cn.glide.GlideCircleTransform;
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
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MemberDetailActivity extends AppCompatActivity
{
    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.head_image)
    ImageView headImageIv;
    @BindView(R.id.member_name)
    TextView memberNameTv;
    @BindView(R.id.member_birthday)
    TextView memberBirthdayTv;
    /**
     * Set from the ImagePicker singleton in initImageLoad, so its settings are shared with
     * ImageGridActivity. initImageCircle changes the crop shape before each pick.
     */
    ImagePicker imagePicker; // 图片选择器
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private static final int IMAGE_HEAD = 1; // 选择图片
    /**
     * Built in init() with MultiPartStack and used only for file uploads, and stopped in onDestroy.
     * These requests are not on DeboApp's queue, so the cancelAll in onDestroy does not reach them.
     */
    private static RequestQueue mSingleQueue;

    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day)
        {
            // DatePicker months start at 0, hence the +1. Parts are not zero-padded, so month
            // index 2 and day 7 give year-3-7, which memberBirthdayClick can still parse back.
            String selectDate = year + "-" + (month + 1) + "-" + day;
            memberBirthdayTv.setText(selectDate);
            // The name is read from the TextView so the request carries the current name alongside
            // the new date.
            updateMemberDetail(memberNameTv.getText().toString(), selectDate);
        }
    };

    Response.Listener<JSONObject> mResonseListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            LogUtils.setTag("TAG", "on response json" + response.toString());
        }
    };

    /**
     * Handles the reply to the head-image upload. The body is parsed as MemberHeadImageBean, and
     * when code is 100, data.image is passed to saveMemberUserHeadPicture as the second step. A
     * parse failure is only logged, with no message to the user.
     */
    Response.Listener<String> mResonseListenerString = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            LogUtils.setTag("TAG", "on response String" + response.toString());
            try
            {
                Gson gson = new Gson();
                MemberHeadImageBean memberHeadImageBean = gson.fromJson(response.toString(), MemberHeadImageBean.class);
                if (memberHeadImageBean != null && memberHeadImageBean.code == 100)
                {
                    saveMemberUserHeadPicture(memberHeadImageBean.data.image);
                } else
                {
                    Toast.makeText(MemberDetailActivity.this, "修改资料失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e)
            {
                LogUtils.setTag("TAG", e.toString() + "catch--Member");
                e.printStackTrace();
            }
        }
    };

    /**
     * Logs the server's error body and tells the user. No progress dialog is open for an upload,
     * so there is nothing to dismiss.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Volley leaves networkResponse null when no reply arrived, for example on a timeout,
            // so the body is logged only when one exists.
            if (error != null && error.networkResponse != null)
            {
                LogUtils.setTag("TAG", "error " + new String(error.networkResponse.data));
            }
            Toast.makeText(MemberDetailActivity.this, "修改资料失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        // Binding must happen before headTitle and the other bound views are used in init.
        ButterKnife.bind(this);
        // White status bar with dark icons, so the icons stay visible.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();

        headTitle.setText("我的资料");
        init();
    }


    // 页面初始化数据
    private void init()
    {
        // A new queue is made each time the screen is created (onDestroy stops it). MultiPartStack
        // is what lets it send multipart bodies.
        mSingleQueue = Volley.newRequestQueue(MemberDetailActivity.this, new MultiPartStack());
        // Fields start from the values cached in preferences, not from a server call.
        memberNameTv.setText(SharedPreferencesUtils.getMemberName(this));
        memberBirthdayTv.setText(SharedPreferencesUtils.getBirthday(this));
        setHeadIcon();
        // Must run before uploadImage, which relies on imagePicker being set.
        initImageLoad();
    }

    @OnClick(R.id.public_head_back)
    void btnBack()
    {
        finish();
    }

    /**
     * Opens a dialog whose single-line field is prefilled from the stored name, not from the
     * TextView. OK shows the text and sends it with the current birthday text, and Cancel only
     * closes the dialog.
     */
    @OnClick(R.id.member_name_layout)
    void memberNameClick()
    {
        final EditText et = new EditText(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        et.setPadding(30, 60, 30, 60);
        et.setSingleLine();
        et.setMinHeight(200);
        et.setText(SharedPreferencesUtils.getMemberName(this));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty entry is not rejected: it is shown and sent as an empty nickname.
                final String inputName = "" + et.getText().toString();
                memberNameTv.setText(inputName);
                updateMemberDetail(inputName, memberBirthdayTv.getText().toString());
            }
        }).setNegativeButton("取消", null);
        et.setLayoutParams(params);
        builder.show();
    }

    /**
     * Seeds the date picker from the birthday on screen, or from a fixed default when it is empty.
     */
    @OnClick(R.id.member_birthday_layout)
    void memberBirthdayClick()
    {
        String birthday = memberBirthdayTv.getText().toString();
        if (TextUtils.isEmpty(birthday))
        {
            birthday = "1990-01-01";
        }
        // The text must split into three numeric parts: year, month counted from 1, and day. The
        // month is shifted back by one because DatePickerDialog counts from 0, so "1990-01-01"
        // becomes 1990, 0, 1.
        String[] sDate = birthday.split("-");
        DatePickerDialog dpd = new DatePickerDialog(this, datelistener, Integer.parseInt(sDate[0]), Integer.parseInt(sDate[1]) - 1, Integer.parseInt(sDate[2]));
        dpd.show();
    }

    /**
     * 修改个人资料
     */
    private void updateMemberDetail(String name, String birthday)
    {
        // 创建progress
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        // Both listeners close the dialog, so it stays up until Volley answers or the timeout
        // passes.
        dialog.show();

        String url = UrlUtils.apiDomain + "member/memberUser/updateMemberUserInfo";
        Map<String, String> requestMap = new HashMap<>();
        // The member id comes from preferences, and name and birthday are always sent together in
        // one request.
        requestMap.put("id", SharedPreferencesUtils.getMemberId(this));
        requestMap.put("nickname", name);
        requestMap.put("birthday", birthday);
        LogUtils.setTag("TAG", requestMap.toString());
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        dialog.cancel();
                        LogUtils.setTag("TAG", response.toString() + "onResponse--Member");
                        try
                        {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            // Only code 100 counts as success. Then the new values are written to
                            // preferences and a LoginEvent is posted on the default EventBus. On
                            // any other code the TextViews keep the edited values while
                            // preferences keep the old ones.
                            if (baseBean != null && baseBean.code == 100)
                            {
                                Toast.makeText(MemberDetailActivity.this, "修改资料成功", Toast.LENGTH_SHORT).show();
                                SharedPreferencesUtils.updateMember(MemberDetailActivity.this, name, birthday);
                                EventBus.getDefault().post(new LoginEvent());
                            } else
                            {
                                Toast.makeText(MemberDetailActivity.this, "修改资料失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e)
                        {
                            LogUtils.setTag("TAG", e.toString() + "catch--Member");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // A network failure closes the dialog and is only logged; no toast is shown.
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString() + "catch--Member");
                error.printStackTrace();
            }
        });
        // The "Member" tag is what onDestroy cancels by.
        request.setTag("Member");
        // Timeout of 50000 ms with zero retries and a backoff multiplier of 1, so the save is
        // tried once.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
        DeboApp.getHttpQueues().add(request);
    }

    @OnClick(R.id.member_head_image_layout)
    void uploadImage()
    {
        // The circular 800-pixel crop is set on the shared picker just before it is launched.
        initImageCircle();
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, IMAGE_HEAD);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ImagePicker's result code is handled; any other result code is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
        {
            //添加图片返回
            if (data != null && requestCode == IMAGE_HEAD)
            {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0)
                {
                    // Only the first item is used, which matches the single-select mode set in
                    // initImageLoad.
                    String imagePathItem = images.get(0).path;     //结构中拿到图片路径
                    // 上传图片
                    Map<String, File> files = new HashMap<String, File>();
                    // The file is sent as a part named "file" with no extra string fields. The
                    // reply goes to mResonseListenerString and failures go to mErrorListener.
                    files.put("file", new File(imagePathItem));
                    Map<String, String> params = new HashMap<String, String>();
                    String url = UrlUtils.apiDomain + "member/memberUser/uploadFile";
                    addPutUploadFileRequest(url, files, params, mResonseListenerString, mErrorListener, null);
                }
            } else
            {
                // Reached when data is null or the request code is not IMAGE_HEAD.
                Toast.makeText(MemberDetailActivity.this, "未能找到此设备的图片库", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置圆形图像
     */
    private void setHeadIcon()
    {
        String sHeadUrl = SharedPreferencesUtils.getMemberHeadImage(this);
        // Shows the default head drawable while loading and when the load fails. centerCrop runs
        // before the circle transform, so the circle is cut from an image that already fills the
        // view.
        Glide.with(this).load(sHeadUrl).placeholder(R.drawable.head_image).error(R.drawable.head_image).centerCrop().transform(new GlideCircleTransform(MemberDetailActivity.this)).into(headImageIv);
    }

    /**
     * 保存会员头像地址
     */
    private void saveMemberUserHeadPicture(final String headImage)
    {
        // 创建progress
        final ACProgressFlower dialog = new ACProgressFlower.Builder(MemberDetailActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        // Second step of a head change: it sends the uploaded path together with this member's id.
        String url = UrlUtils.apiDomain + "member/memberUser/saveMemberUserHeadPicture";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", SharedPreferencesUtils.getMemberId(MemberDetailActivity.this));
        requestMap.put("image", headImage);
        LogUtils.setTag("TAG", requestMap.toString());
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                Request.Method.POST, url, ParamsUtils.appendParameter(url, requestMap),
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        dialog.cancel();
                        LogUtils.setTag("TAG", response.toString() + "onResponse--Member");
                        try
                        {
                            Gson gson = new Gson();
                            BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                            // On code 100 the path is stored, and setHeadIcon reloads it from
                            // preferences, so the image changes only after the server accepts it.
                            // Any other code closes the dialog without a message.
                            if (baseBean != null && baseBean.code == 100)
                            {
                                Toast.makeText(MemberDetailActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                                SharedPreferencesUtils.updateMemberHeadImage(MemberDetailActivity.this, headImage);
                                setHeadIcon();
                                EventBus.getDefault().post(new LoginEvent());
                            }
                        } catch (Exception e)
                        {
                            LogUtils.setTag("TAG", e.toString() + "catch--Member");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString() + "catch--Member");
                error.printStackTrace();
            }
        });
        // Same tag and single-try policy as updateMemberDetail, so onDestroy cancels this save
        // too.
        request.setTag("Member");
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1f));
        DeboApp.getHttpQueues().add(request);
    }

    /**
     * 文件上传请求addPutUploadFileRequest
     */
    public static void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> responseListener, Response.ErrorListener errorListener, Object tag)
    {
        // A null url or response listener drops the request silently, with no callback.
        if (url == null || responseListener == null)
        {
            return;
        }
        // The overrides return the caller's maps as given.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener)
        {
            @Override
            public Map<String, File> getFileUploads()
            {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads()
            {
                return params;
            }
        };
        LogUtils.setTag("TAG", "volley put : uploadFile " + url);
        // Uses the static queue created in init, so init must have run first. Because the field is
        // static, the method uses whichever queue the most recent activity instance created.
        mSingleQueue.add(multiPartRequest);
    }

    /**
     * 初始化ImagePicker
     */
    private void initImageLoad()
    {
        // ImagePicker is a singleton, so these settings stay on the shared instance after this
        // screen sets them.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setMultiMode(false); //设置单选模式
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
    }

    /**
     * 设置ImagePicker为圆型
     */
    private void initImageCircle()
    {
        // The crop frame and the saved file are both 800 by 800 pixels, so each upload is a square
        // of that fixed size.
        imagePicker.setStyle(CropImageView.Style.CIRCLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        //以下是图像的输出参数
        imagePicker.setOutPutX(800);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);//保存文件的高度。单位像素
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the profile and head-path requests tagged "Member", and stops the upload queue.
        DeboApp.getHttpQueues().cancelAll("Member");
        mSingleQueue.stop();
    }
}
