/*
 * Supplies first-level category rows, each showing a category name, and draws any item whose
 * isClick flag is set as selected. A selected row shows its line and draws its name at 14sp in the
 * primary color, while other rows hide the line and use 13sp black. Selection is read from the
 * CpCategory objects, so changing isClick on them and calling notifyDataSetChanged redraws the
 * highlight. setCategoryList swaps the list without notifying.
 */
package com.galberex.cn.ui.product;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberex.cn.R;
import com.galberex.cn.bean.CpCategory;

import java.util.ArrayList;

public class CpCategory1Adapter extends BaseAdapter {
    ArrayList<CpCategory> cpCategoryList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    public CpCategory1Adapter(Context context,LayoutInflater inflater, ArrayList<CpCategory> cpCategoryList){
        this.context = context;
        this.inflater = inflater;
        this.cpCategoryList = cpCategoryList;
    }

    public void setCategoryList(ArrayList<CpCategory> cpCategoryList) {
        this.cpCategoryList = cpCategoryList;
    }

    @Override
    public int getCount() {
        return cpCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return cpCategoryList==null?null:cpCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; 0 when there is no list.
        return cpCategoryList==null?0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up children once; recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_1_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemCategoty_1_Line = convertView.findViewById(R.id.item_categoty_1_line);
            viewHolder.itemCategoty_1_Name = (TextView) convertView.findViewById(R.id.item_categoty_1_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(cpCategoryList!=null&&cpCategoryList.size()>0) {
            viewHolder.itemCategoty_1_Name.setText(cpCategoryList.get(position).cpCategoryName);
        }
        // isClick alone decides the highlight for this row, so more than one row is drawn selected
        // if more than one item has the flag set.
        if(cpCategoryList.get(position).isClick){
            viewHolder.itemCategoty_1_Line.setVisibility(View.VISIBLE);
            // setTextSize takes sp units, so 14 and 13 scale with the user's font-size setting.
            viewHolder.itemCategoty_1_Name.setTextSize(14);
            // Both branches set visibility, size and color because a recycled row keeps the
            // previous item's state.
            viewHolder.itemCategoty_1_Name.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }else {
            viewHolder.itemCategoty_1_Line.setVisibility(View.GONE);
            viewHolder.itemCategoty_1_Name.setTextSize(13);
            viewHolder.itemCategoty_1_Name.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        return convertView;
    }

    private class ViewHolder {
        View itemCategoty_1_Line;
        TextView itemCategoty_1_Name;
    }
}
