/*
 * Screen that lists the current canteen's announcements and opens a tapped one in WebActivity. It
 * passes the announcement's name and desc as the "title" and "htmlDesc" extras. On create it binds
 * views, sets up the status bar, wires the item click and sends one GET for page 1 of the notice
 * list, using the canteen id from shared preferences. A reply with code 100 and a non-empty list
 * becomes the held list and feeds the adapter. Other replies and errors only close the loading
 * dialog. onDestroy cancels the pending request by its tag.
 */
package com.galberex.cn.ui.announcement;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galberex.cn.R;
import com.galberex.cn.app.DeboApp;
import com.galberex.cn.bean.Announcement;
import com.galberex.cn.bean.AnnouncementBean;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.ui.web.WebActivity;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnnouncementListActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.announcement_listview)
    ListView announcementListview;

    AnnouncementAdapter announcementAdapter;

    /**
     * Starts empty and is replaced, not changed in place, by a successful load. The adapter is
     * given this same list object, so an item position tapped in the ListView indexes the right
     * entry here.
     */
    private ArrayList<Announcement> announcementList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);

        // This must run after setContentView so the bound views exist before init uses them.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();

        headTitle.setText("德保公告");


        announcementListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(AnnouncementListActivity.this, WebActivity.class);
                // position indexes the list shared with the adapter, so the extras describe the
                // row that was tapped.
                intent.putExtra("title", announcementList.get(position).announcementName);
                intent.putExtra("htmlDesc", announcementList.get(position).desc);

                startActivity(intent);

            }
        });

        getAnnouncementList();
    }

    // 获取当前食堂的公告列表
    private void getAnnouncementList() {
        // A new dialog is built for each load, and every reply path closes it.
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        String canteenId = SharedPreferencesUtils.getCanteenId(this);
        // Only page 1 is requested, and canteenId goes into the query string as it is.
        String path = UrlUtils.apiDomain + "notice/notice/findNoticeList" + "?canteenId=" + canteenId + "&page=1";
        LogUtils.setTag("TAG", "path=" + path + "--Announcement");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, path,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.cancel();
                        LogUtils.setTag("TAG", response + "--Announcement");
                        try {
                            Gson gson = new Gson();
                            AnnouncementBean announcementBean = gson.fromJson(response.toString(), AnnouncementBean.class);

                            // A null bean or a code other than 100 is ignored without telling the
                            // user.
                            if (announcementBean != null && announcementBean.code == 100) {
                                // A missing or empty list also returns early; no adapter is set,
                                // so the ListView stays empty.
                                if (announcementBean.data == null || announcementBean.data.announcementList == null || announcementBean.data.announcementList.size() <= 0) {
                                    return;
                                }
                                announcementList = announcementBean.data.announcementList;
                                setAnnouncementAdapter();

                            }

                        } catch (Exception e) {
                            // Parse and list errors are only logged; the user sees no message.
                            dialog.cancel();
                            e.printStackTrace();
                            LogUtils.setTag("TAG", e.toString() + "catch--Announcement");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString() + "--Announcement");
            }
        });
        // The tag must match the cancelAll in onDestroy.
        request.setTag("Announcement");
        // The timeout is 500000 ms with no retries, the same policy BindCanteenUtils uses.
        request.setRetryPolicy(new DefaultRetryPolicy(5000 * 100, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        finish();
    }


    private void setAnnouncementAdapter() {
        // The first load creates and attaches the adapter; any later load swaps its list and
        // notifies it so the ListView redraws.
        if (announcementAdapter == null) {
            announcementListview.setAdapter(announcementAdapter = new AnnouncementAdapter(this, getLayoutInflater(), announcementList));
        } else {
            announcementAdapter.setAnnouncementList(announcementList);
            announcementAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Cancelling by tag stops Volley from delivering a late reply to listeners that would
        // touch this destroyed activity.
        DeboApp.getHttpQueues().cancelAll("Announcement");
    }
}
