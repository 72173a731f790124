/*
 * Shows the current member's complaints in a list. onCreate inflates the layout, binds views
 * through ButterKnife and calls init. init styles the status bar, sets the title and sends one GET
 * for the first page of complaints on the app-wide Volley queue. The response is parsed with Gson
 * into a ComplaintBean and passed to setComplaintAdapter, which creates the adapter on first use
 * and afterwards only swaps its list. The header buttons close the screen or open
 * AddComplaintActivity, and onDestroy cancels the tagged request and releases the status bar
 * styling.
 */
package com.galberex.cn.ui.complaint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galberex.cn.bean.Complaint;
import com.galberex.cn.bean.ComplaintBean;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.json.JSONObject;

public class ComplaintListActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;

    @BindView(R.id.complaint_listview)
    ListView complaintListview;

    /**
     * Starts empty and is replaced wholesale by the server's list. The adapter keeps the reference
     * it was given, so a later load must be pushed to it through setComplaintAdapter.
     */
    private ArrayList<Complaint> complaintList=new ArrayList<>();

    ComplaintAdapter complaintAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before ButterKnife.bind, which looks up the bound views in this content. init
        // in turn needs those bound fields.
        setContentView(R.layout.activity_complaint_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(ComplaintListActivity.this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        headTitle.setText("投诉建议");

        complaintListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        getComplaintList();
    }

    /**
     * 获取投诉列表
     */
    private void getComplaintList() {
        // Shown before the request goes out and cancelled in both the success and error listeners,
        // so it stays up for the whole wait.
        final ACProgressFlower dialog=new ACProgressFlower.Builder(ComplaintListActivity.this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // Only page 1 is requested. With memberId 42 the query reads memberId=42&page=1.
        String path = UrlUtils.apiDomain + "complaint/complaint/findComplaintList?" +
                "memberId="+ SharedPreferencesUtils.getMemberId(ComplaintListActivity.this)
                +"&page=1";
        LogUtils.setTag("TAG", "path=" + path+"--complaint");
        JsonObjectRequest JsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers its listeners on the main thread, so the dialog and list views
                // can be touched here directly.
                dialog.cancel();
                LogUtils.setTag("TAG", response + "--Complaint");
                try {
                    Gson gson = new Gson();
                    ComplaintBean complaintBean = gson.fromJson(response.toString(), ComplaintBean.class);
                    // The list reaches the adapter only with a code of 100 and a non-empty
                    // complaintList. Any other code, a null bean or an empty list leaves the
                    // ListView unchanged and shows no message.
                    if(complaintBean!=null&&complaintBean.code==100){
                        if(complaintBean.data!=null&&complaintBean.data.complaintList!=null&&complaintBean.data.complaintList.size()>0){
                            complaintList=complaintBean.data.complaintList;
                            setComplaintAdapter();
                        }
                    }
                } catch (Exception e) {
                    // Catches Gson parse failures and errors while building the adapter. This is
                    // the only path that tells the user with a toast.
                    dialog.cancel();
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString()+"catch--Complaint");
                    Toast.makeText(ComplaintListActivity.this, "获取投诉列表失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only closes the dialog and logs; no toast is shown.
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString()+"--Complaint");
            }
        });
        // The tag lets onDestroy cancel this request through cancelAll("Complaint").
        // AddComplaintActivity tags its save "AddComplaint", so closing it leaves this load alone.
        JsonObjectRequest.setTag("Complaint");
        // 500000 ms is a 500-second timeout, and with 0 retries exactly one attempt is made, so
        // the backoff multiplier never takes effect.
        JsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        DeboApp.getHttpQueues().add(JsonObjectRequest);

    }

    /**
     * 返回
     */
    @OnClick(R.id.public_head_back)
    void btnBack(){
        finish();
    }

    /**
     * 跳转到添加界面
     */
    @OnClick(R.id.add_complaint)
    void toAddComplaintUI(){
        startActivity(new Intent(ComplaintListActivity.this,AddComplaintActivity.class));
    }

    /**
     * 设置投诉列表
     */
    private void setComplaintAdapter() {
        // The first successful load creates and attaches the adapter. Later calls reuse it, hand
        // over the new list and call notifyDataSetChanged so the ListView redraws its rows.
        if(complaintAdapter==null){
            complaintListview.setAdapter(complaintAdapter=new ComplaintAdapter(ComplaintListActivity.this,ComplaintListActivity.this,getLayoutInflater(),complaintList));
        }else{
            complaintAdapter.setComplaintList(complaintList);
            complaintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the ImmersionBar init call in init.
        ImmersionBar.with(ComplaintListActivity.this).destroy();
        // Volley delivers no callback for a cancelled request, so a response arriving after the
        // screen closes does not touch its views. A load pending while the screen is only
        // stopped still answers, since the list is fetched only from onCreate.
        DeboApp.getHttpQueues().cancelAll("Complaint");
    }
}
