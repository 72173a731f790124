/*
 * Loads one questionnaire's questions into a list and submits the member's answers. init reads the
 * questionnaireId extra, wires the submit button and starts a GET for the questions. A code-100
 * answer replaces questionList and shows it through QuestionAdapter, which also reveals the submit
 * button. Submitting walks questionList, builds a JSON array of id, type and answer by hand, and
 * posts it with the stored member id and the same questionnaireId; a code-100 reply finishes the
 * screen.
 */
package com.galberex.cn.ui.questionnaire;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.galberex.cn.bean.BaseBean;
import com.galberex.cn.bean.Question;
import com.galberex.cn.bean.QuestionBean;
import com.galberex.cn.net.CustomJsonObjectRequest;
import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.net.UrlUtils;
import com.galberex.cn.utils.LogUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 问卷调查
 */

public class QuestionActivity extends AppCompatActivity {

    @BindView(R.id.public_head_title)
    TextView headTitle;
    @BindView(R.id.question_listview)
    ListView questionListview;
    @BindView(R.id.btn_submit)
    TextView btnSubmitTv;

    /**
     * Null until the first code-100 load. After that, reloads only hand it the new list.
     */
    QuestionAdapter questionAdapter;
    /**
     * Read again at submit time, so the answers sent are whatever the Question objects in this
     * list hold when the button is tapped.
     */
    List<Question> questionList = new ArrayList<>();
    /**
     * Taken from the launching Intent and used by both the load and the submit. A launch without
     * the extra leaves it null, and the query then carries the text null.
     */
    String questionnaireId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        ButterKnife.bind(this);

        init();

    }


    private void init() {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init();
        headTitle.setText("问卷调查");
        // Each tap builds and posts a new submission with its own dialog.
        btnSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuestion2Web();
            }
        });
        questionnaireId = getIntent().getStringExtra("questionnaireId");
        getQuestionList(questionnaireId);
    }

    /**
     * Fetches the questions with a GET whose only parameter is the id appended to the query
     * string, so no params map is built here.
     */
    private void getQuestionList(String questionnaireId) {
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        final String path = UrlUtils.apiDomain + "questionnaire/question/getQuestionList?questionnaireId="
                + questionnaireId;
        LogUtils.setTag("TAG", path + "--Question");
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, path,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                dialog.cancel();
                                LogUtils.setTag("TAG", response + "--Question");
                                try {
                                    Gson gson = new Gson();
                                    QuestionBean questionBean = gson.fromJson(response.toString(), QuestionBean.class);
                                    if (questionBean != null) {
                                        // A non-100 code shows the server's reason as a toast and
                                        // leaves the current list on screen.
                                        if (questionBean.code == 100) {
                                            // Reset first, so an answer with no data shows an
                                            // empty list rather than the previous questions.
                                            questionList = new ArrayList<>();
                                            if (questionBean.data != null && questionBean.data.questionList.size() > 0) {
                                                questionList = questionBean.data.questionList;
                                            }
                                            setQuestionAdapter();
                                        } else {
                                            Toast.makeText(QuestionActivity.this, questionBean.reason, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.setTag("TAG", e.toString() + "catch--Question");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the dialog and logs it. No toast is shown,
                        // and the submit button stays as it was.
                        dialog.cancel();
                        LogUtils.setTag("TAG", error.toString() + "--Question");
                    }
                });
        // Both the load and the submit request share this tag, so onDestroy cancels either one.
        jsonObjectRequest.setTag("Question");
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f)
        );
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    @OnClick(R.id.public_head_back)
    void btnBack() {
        this.finish();
    }

    /**
     * Reveals the submit button on every code-100 load, even an empty one. It then builds the
     * adapter on first use, or hands the existing one the new list.
     */
    private void setQuestionAdapter() {
        btnSubmitTv.setVisibility(View.VISIBLE);
        if (questionAdapter == null) {
            questionAdapter = new QuestionAdapter(this, getLayoutInflater(), questionList);
            questionListview.setAdapter(questionAdapter);
        } else {
            questionAdapter.setQuestionList(questionList);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one submission per call. Its listeners close this call's dialog and, on code 100, end
     * the screen.
     */
    private void submitQuestion2Web() {
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .text("加载中...")
                .fadeColor(Color.DKGRAY).build();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        //answerList=[{id:检测id,type:检测类型,answer:检测答案},{id:检测id,type:检测类型,answer:检测答案}]
        String answerList = "[";
        // Each question becomes one object: id 7, type 2 and answer A yield
        // {"id":"7","type":"2","answer":"A"}. id and type are placed inside quotes as they stand,
        // while JSONObject.quote escapes the answer text and supplies its quotes.
        for (int i = 0; i < questionList.size(); i++) {
            Question questionItem = questionList.get(i);
            String answerItem = "{\"id\":\"" + questionItem.id
                    + "\",\"type\":\"" + questionItem.type +
                    "\",\"answer\":" + JSONObject.quote(String.valueOf(questionItem.answer)) + "}";
            // Inside the loop i is always below the size, so only i > 0 decides. A comma goes
            // before every item but the first: two questions give [{...},{...}], and no questions
            // give [].
            if (i > 0 && i < questionList.size()) {
                answerList += ",";
            }
            answerList += answerItem;
        }
        answerList += "]";
        LogUtils.setTag("TAG", answerList + "--Question");
        String url = UrlUtils.apiDomain + "questionnaire/question/saveQuestionnaire";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("memberId", SharedPreferencesUtils.getMemberId(this));
        requestMap.put("questionnaireId", questionnaireId);
        // The whole array travels as one string value in the form parameters.
        requestMap.put("answerList", answerList);
        LogUtils.setTag("TAG", url + "/n" + requestMap.toString());
        CustomJsonObjectRequest jsonObjectRequest =
                new CustomJsonObjectRequest(Request.Method.POST, url,
                        ParamsUtils.appendParameter(url, requestMap),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                LogUtils.setTag("TAG", response + "--Question");
                                try {
                                    Gson gson = new Gson();
                                    BaseBean baseBean = gson.fromJson(response.toString(), BaseBean.class);
                                    if (baseBean != null) {
                                        // Success shows a toast and closes the screen. A non-100
                                        // code shows the server's reason and keeps the answers on
                                        // screen for another try.
                                        if (baseBean.code == 100) {
                                            Toast.makeText(QuestionActivity.this, "问卷提交成功!", Toast.LENGTH_SHORT).show();
                                            QuestionActivity.this.finish();
                                        } else {
                                            Toast.makeText(QuestionActivity.this, baseBean.reason, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(QuestionActivity.this, "问卷提交失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.setTag("TAG", e.toString() + "catch--Question");
                                    // A reply that cannot be parsed is reported to the user in the
                                    // same way as a failed submission.
                                    Toast.makeText(QuestionActivity.this, "问卷提交失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null) {
                            dialog.cancel();
                        }
                        // Unlike a failed load, a failed submission is reported to the user with a
                        // toast.
                        Toast.makeText(QuestionActivity.this, "问卷提交失败", Toast.LENGTH_SHORT).show();
                        LogUtils.setTag("TAG", error.toString() + ",error--Question");
                        error.printStackTrace();
                    }
                });
        jsonObjectRequest.setTag("Question");
        // Uses the same 500-second timeout with no retry as the load, so the queue never posts a
        // submission twice on its own.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                0,
                1.0f)
        );
        DeboApp.getHttpQueues().add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the status bar setup made in init.
        ImmersionBar.with(this).destroy();
        // A load or submit still pending when the screen closes is dropped with no toast and no
        // finish(); one pending while the screen is only stopped still answers.
        DeboApp.getHttpQueues().cancelAll("Question");
    }
}
