/*
 * Shows questionnaires in a list, one row each with its title, status, description and time range.
 * getView inflates a row and caches its four text views in a holder stored as the view's tag, then
 * fills them from the item at that position on every call. setQuestionnaireList only swaps the
 * list, so the caller must call notifyDataSetChanged afterwards.
 */
package com.galberex.cn.ui.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberex.cn.R;
import com.galberex.cn.bean.Questionnaire;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<Questionnaire> questionnaireList = new ArrayList<>();

    public QuestionnaireAdapter(Context context, LayoutInflater inflater, List<Questionnaire> QuestionnaireList) {
        this.context = context;
        this.inflater = inflater;
        this.questionnaireList = QuestionnaireList;
    }

    public void setQuestionnaireList(List<Questionnaire> QuestionnaireList) {
        this.questionnaireList = QuestionnaireList;
    }

    @Override
    public int getCount() {
        return questionnaireList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionnaireList == null ? null : questionnaireList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return questionnaireList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row's layout params while
            // leaving it to the ListView to add the row.
            convertView = inflater.inflate(R.layout.item_questionnaire, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.itemQuestionnaireTitle = convertView.findViewById(R.id.item_questionnaire_title);
            viewHolder.itemQuestionnaireStatus = convertView.findViewById(R.id.item_questionnaire_status);
            viewHolder.itemQuestionnaireDesc = convertView.findViewById(R.id.item_questionnaire_desc);
            viewHolder.itemQuestionnaireTime = convertView.findViewById(R.id.item_questionnaire_time);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view always carries the holder set when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (questionnaireList != null && questionnaireList.size() > 0) {
            viewHolder.itemQuestionnaireTitle.setText(questionnaireList.get(position).title);
            viewHolder.itemQuestionnaireStatus.setText(questionnaireList.get(position).status);
            viewHolder.itemQuestionnaireDesc.setText(questionnaireList.get(position).desc);
            // Start and end are joined with "  ~  ", e.g. start "09:00" and end "18:00" show as
            // "09:00  ~  18:00".
            viewHolder.itemQuestionnaireTime.setText(questionnaireList.get(position).startTime+"  ~  "+questionnaireList.get(position).endTime);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView itemQuestionnaireTitle;
        TextView itemQuestionnaireStatus;
        TextView itemQuestionnaireDesc;
        TextView itemQuestionnaireTime;
    }

}
