/*
 * Shows a questionnaire's questions as two kinds of rows: free-text rows with an answer box, and
 * choice rows with up to four options. getItemViewType picks the kind from each question's type,
 * and getView builds a holder and wires its listeners once per new row, then fills it on every
 * call. Answers are written straight into the Question objects of the shared list. Text edits go
 * through a watcher, and option taps copy the tapped option's text into answer, then call
 * notifyDataSetChanged so the check icons redraw. Each holder keeps the position its row shows
 * now, so listeners attached once still reach the right question after the row is recycled.
 */
package com.galberex.cn.ui.questionnaire;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberex.cn.R;
import com.galberex.cn.bean.Question;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * The constructor or setQuestionList replaces this empty default with the caller's list
     * reference, so answers written into its elements are visible to anyone else holding that
     * list.
     */
    List<Question> questionList = new ArrayList<>();

    public QuestionAdapter(Context context, LayoutInflater inflater, List<Question> questionList) {
        this.context = context;
        this.inflater = inflater;
        this.questionList = questionList;
    }


    /**
     * Only swaps the reference; the caller must also call notifyDataSetChanged for the ListView to
     * redraw with the new questions.
     */
    public void setQuestionList(List<Question> questionList) {
        this.questionList = questionList;
    }

    /*多布局*/
    @Override
    public int getItemViewType(int position) {

        Question item = questionList.get(position);
        // Only a type equal to "select" gives 1, the choice row; any other type, including null
        // (TextUtils.equals accepts null), gives 0, the text row.
        if (TextUtils.equals("select", item.type)) {
            return 1;
        }
        return 0;
    }

    /*布局种类*/
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), so the
        // ListView keeps a recycle pool per kind and never passes a text row back for a choice
        // question.
        return 2;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public Object getItem(int position) {
        return questionList == null ? null : questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across list changes.
        return questionList == null ? 0 : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Question questionItem = questionList.get(position);
        // Type selects both the layout to inflate and which tag key holds the holder; the switches
        // below rely on it being 0 or 1.
        int Type = getItemViewType(position);
        ViewHolderText viewHolderText = null;
        ViewHolderSelect viewHolderSelect = null;
        if (convertView == null) {
            switch (Type) {
                case 0:
                    viewHolderText = new ViewHolderText();
                    convertView = inflater.inflate(R.layout.item_question_text, null);

                    viewHolderText.item_question_text_title = convertView.findViewById(R.id.item_question_text_title);
                    viewHolderText.item_question_text_edit = convertView.findViewById(R.id.item_question_text_edit);

                    // The watcher is attached once, when the row is first inflated, and every edit
                    // overwrites the answer of the question the row shows now (the holder's
                    // position), so no separate save step is needed.
                    final ViewHolderText finalViewHolderText = viewHolderText;
                    viewHolderText.item_question_text_edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // -1 while getView puts the stored answer into the box.
                            if (finalViewHolderText.position >= 0) {
                                questionList.get(finalViewHolderText.position).answer = editable.toString();
                            }
                        }
                    });


                    // The holder is stored under a view-id key with setTag(int, Object), and the
                    // else-branch below reads it back with the same key; each row kind has its own
                    // key.
                    convertView.setTag(R.id.item_question_text_root, viewHolderText);
                    break;
                case 1:
                    viewHolderSelect = new ViewHolderSelect();
                    convertView = inflater.inflate(R.layout.item_question_select, null);

                    viewHolderSelect.item_question_select_title = convertView.findViewById(R.id.item_question_select_title);

                    viewHolderSelect.qa_layout = convertView.findViewById(R.id.qa_layout);
                    viewHolderSelect.qa_check = convertView.findViewById(R.id.qa_check);
                    viewHolderSelect.qa_text = convertView.findViewById(R.id.qa_text);

                    viewHolderSelect.qb_layout = convertView.findViewById(R.id.qb_layout);
                    viewHolderSelect.qb_check = convertView.findViewById(R.id.qb_check);
                    viewHolderSelect.qb_text = convertView.findViewById(R.id.qb_text);

                    viewHolderSelect.qc_layout = convertView.findViewById(R.id.qc_layout);
                    viewHolderSelect.qc_check = convertView.findViewById(R.id.qc_check);
                    viewHolderSelect.qc_text = convertView.findViewById(R.id.qc_text);

                    viewHolderSelect.qd_layout = convertView.findViewById(R.id.qd_layout);
                    viewHolderSelect.qd_check = convertView.findViewById(R.id.qd_check);
                    viewHolderSelect.qd_text = convertView.findViewById(R.id.qd_text);

                    // A final copy lets the click listeners read the option text views and the
                    // position of the question the row shows now.
                    final ViewHolderSelect finalViewHolderSelect = viewHolderSelect;
                    viewHolderSelect.qa_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The stored answer is the option's displayed text, not a letter; the
                            // icons in getView compare answer to each option's text. Example: qa
                            // "Yes", qb "No", tap B: answer becomes "No", and after the redraw
                            // only qb_check shows select_p.
                            questionList.get(finalViewHolderSelect.position).answer = finalViewHolderSelect.qa_text.getText().toString();
                            // Redraws every visible row so the previous choice loses its selected
                            // icon.
                            notifyDataSetChanged();
                        }
                    });
                    viewHolderSelect.qb_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            questionList.get(finalViewHolderSelect.position).answer = finalViewHolderSelect.qb_text.getText().toString();
                            notifyDataSetChanged();
                        }
                    });
                    viewHolderSelect.qc_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            questionList.get(finalViewHolderSelect.position).answer = finalViewHolderSelect.qc_text.getText().toString();
                            notifyDataSetChanged();
                        }
                    });
                    viewHolderSelect.qd_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            questionList.get(finalViewHolderSelect.position).answer = finalViewHolderSelect.qd_text.getText().toString();
                            notifyDataSetChanged();
                        }
                    });

                    convertView.setTag(R.id.item_question_select_root, viewHolderSelect);
                    break;
            }
        } else {
            switch (Type) {
                case 0:
                    // The recycle pools guarantee a reused view is of the same kind as Type, so
                    // the holder found under this key has the expected class.
                    viewHolderText = (ViewHolderText) convertView.getTag(R.id.item_question_text_root);
                    break;
                case 1:
                    viewHolderSelect = (ViewHolderSelect) convertView.getTag(R.id.item_question_select_root);
                    break;
            }
        }
        if (questionList != null && questionList.size() > 0) {
            switch (Type) {
                case 0:
                    viewHolderText.item_question_text_title.setText(questionItem.title);
                    // Focus is cleared before the box's text is replaced with the stored answer of
                    // the question this row now shows.
                    viewHolderText.item_question_text_edit.clearFocus();
                    // A recycled row shows this question's own answer; the watcher writes nothing
                    // meanwhile.
                    viewHolderText.position = -1;
                    viewHolderText.item_question_text_edit.setText(questionItem.answer);
                    // Restored only after setText, so from here on the user's typing is saved to
                    // this question.
                    viewHolderText.position = position;
                    break;
                case 1:
                    viewHolderSelect.item_question_select_title.setText(questionItem.title);
                    // Set before the options are filled, so any tap after this call writes to the
                    // question at this position.
                    viewHolderSelect.position = position;

                    // An option whose text is empty or null is hidden; a question with only qa and
                    // qb filled shows two choices.
                    viewHolderSelect.qa_layout.setVisibility(TextUtils.isEmpty(questionItem.qa) ? View.GONE : View.VISIBLE);
                    viewHolderSelect.qb_layout.setVisibility(TextUtils.isEmpty(questionItem.qb) ? View.GONE : View.VISIBLE);
                    viewHolderSelect.qc_layout.setVisibility(TextUtils.isEmpty(questionItem.qc) ? View.GONE : View.VISIBLE);
                    viewHolderSelect.qd_layout.setVisibility(TextUtils.isEmpty(questionItem.qd) ? View.GONE : View.VISIBLE);

                    viewHolderSelect.qa_text.setText(questionItem.qa);
                    viewHolderSelect.qb_text.setText(questionItem.qb);
                    viewHolderSelect.qc_text.setText(questionItem.qc);
                    viewHolderSelect.qd_text.setText(questionItem.qd);

                    // An option shows as selected when the answer equals its text; with no answer
                    // yet, all four show select_n2 unless an option's text also equals that
                    // answer.
                    viewHolderSelect.qa_check.setImageResource(TextUtils.equals(questionItem.answer,questionItem.qa) ?
                            R.drawable.select_p : R.drawable.select_n2);
                    viewHolderSelect.qb_check.setImageResource(TextUtils.equals(questionItem.answer,questionItem.qb) ?
                            R.drawable.select_p : R.drawable.select_n2);
                    viewHolderSelect.qc_check.setImageResource(TextUtils.equals(questionItem.answer,questionItem.qc) ?
                            R.drawable.select_p : R.drawable.select_n2);
                    viewHolderSelect.qd_check.setImageResource(TextUtils.equals(questionItem.answer,questionItem.qd) ?
                            R.drawable.select_p : R.drawable.select_n2);

                    break;
            }
        }
        return convertView;
    }


    /**
     * Holder for a text row; position is -1 while getView loads an answer, otherwise the index of
     * the question shown.
     */
    private class ViewHolderText {

        int position;
        TextView item_question_text_title;
        EditText item_question_text_edit;
    }

    /**
     * Holder for a choice row; each option has its clickable layout, check icon and text, and
     * position is the index of the question shown.
     */
    private class ViewHolderSelect {

        int position;
        TextView item_question_select_title;

        LinearLayout qa_layout;
        ImageView qa_check;
        TextView qa_text;

        LinearLayout qb_layout;
        ImageView qb_check;
        TextView qb_text;

        LinearLayout qc_layout;
        ImageView qc_check;
        TextView qc_text;

        LinearLayout qd_layout;
        ImageView qd_check;
        TextView qd_text;

    }
}
