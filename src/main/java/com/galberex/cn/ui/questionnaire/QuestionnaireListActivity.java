/*
 * Screen listing the questionnaires whose status is DOING for the canteen stored in shared
 * preferences. onCreate binds the views, styles the status bar, sets the title and registers an
 * item click that opens QuestionActivity with the tapped questionnaire's id, then requests the
 * list once through the app's shared Volley queue. A successful response is parsed with Gson,
 * replaces the list, and either creates the adapter or hands it the new list. The request carries
 * a tag so onDestroy can cancel it.
 */
package com.galberex.cn.ui.questionnaire;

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
import com.galberex.cn.bean.Questionnaire;
import com.galberex.cn.bean.QuestionnaireBean;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionnaireListActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.questionnaire_listview)
    ListView questionnaireListview;

    QuestionnaireAdapter questionnaireAdapter;
    /**
     * Replaced wholesale on each successful load; the item click reads it by position, which
     * matches the rows because the adapter is given this same list.
     */
    List<Questionnaire> questionnaireList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        headTitle.setText("问卷调查");

        questionnaireListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent aIntent = new Intent();
                aIntent.setClass(QuestionnaireListActivity.this, QuestionActivity.class);
                // QuestionActivity receives the id under the key "questionnaireId".
                aIntent.putExtra("questionnaireId", questionnaireList.get(position).id);
                startActivity(aIntent);
            }
        });
        getQuestionnaireList();
    }

    private void getQuestionnaireList() {
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // The result looks like apiDomain +
        // "questionnaire/question/getQuestionnaireList?canteentId=<stored id>&status=DOING"; the
        // parameter name is spelled exactly as the server expects it here.
        String url = UrlUtils.apiDomain + "questionnaire/question" +
                "/getQuestionnaireList?" +
                "canteentId=" + SharedPreferencesUtils.getCanteenId(this)+
                "&status=DOING";
        LogUtils.setTag("TAG", url + "--Questionnaire");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is dismissed first, whatever the response holds.
                dialog.cancel();
                LogUtils.setTag("TAG", response + "--Questionnaire");
                try {
                    Gson gson = new Gson();
                    QuestionnaireBean questionnaireBean = gson.fromJson(response.toString(), QuestionnaireBean.class);
                    // Only code 100 counts as success; any other code leaves the list and adapter
                    // as they were.
                    if (questionnaireBean != null && questionnaireBean.code == 100) {
                        // Reset first so a success carrying no questionnaires clears the rows
                        // shown instead of leaving stale ones.
                        questionnaireList = new ArrayList<>();
                        if (questionnaireBean.data != null
                                && questionnaireBean.data.questionnaireList.size() > 0) {
                            questionnaireList = questionnaireBean.data.questionnaireList;
                        }
                        setQuestionnaireAdapter();
                    }
                } catch (Exception e) {
                    dialog.cancel();
                    e.printStackTrace();
                    LogUtils.setTag("TAG", e.toString() + "catch--Questionnaire");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.cancel();
                LogUtils.setTag("TAG", error.toString() + "--Questionnaire");
            }

        });
        // The tag lets onDestroy cancel this request.
        request.setTag("Questionnaire");
        // Timeout 500 * 1000 = 500000 ms with 0 retries and multiplier 1.0: a single attempt that
        // may wait up to 500 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 0, 1.0f));
        DeboApp.getHttpQueues().add(request);
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        // The back arrow in the header closes this screen.
        finish();
    }

    private void setQuestionnaireAdapter() {
        // Creates the adapter on first use; otherwise hands it the new list and calls
        // notifyDataSetChanged, because setQuestionnaireList alone does not redraw.
        if (questionnaireAdapter == null) {
            questionnaireAdapter = new QuestionnaireAdapter(this, getLayoutInflater(), questionnaireList);
            questionnaireListview.setAdapter(questionnaireAdapter);
        } else {
            questionnaireAdapter.setQuestionnaireList(questionnaireList);
            questionnaireAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        // Pending list requests are cancelled once the screen closes, so their listeners do not
        // run. The list is fetched only from onCreate, so a stopped screen lets its load finish.
        DeboApp.getHttpQueues().cancelAll("Questionnaire");
    }
}
