/*
 * Supplies second-level category cells, each with the category name and an image that Glide loads
 * from cpCategoryImage. The adapter holds the caller's list by reference and recycles cells
 * through a ViewHolder stored in the view's tag. setCategoryList swaps the list without notifying
 * the view.
 */
package com.galberex.cn.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.CpCategory;

import java.util.ArrayList;

public class CpCategory2Adapter extends BaseAdapter {

    ArrayList<CpCategory> cpCategoryList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    public CpCategory2Adapter(Context context, LayoutInflater inflater, ArrayList<CpCategory> cpCategoryList){
        this.context = context;
        this.inflater = inflater;
        this.cpCategoryList = cpCategoryList;
    }

    /**
     * The caller must call notifyDataSetChanged after this for the cells to redraw.
     */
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
        // Children are looked up once per inflated cell; recycled cells bring their holder back
        // through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_category_2_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemCategoty_2_Image = (ImageView) convertView.findViewById(R.id.item_categoty_2_image);
            viewHolder.itemCategoty_2_Name = (TextView) convertView.findViewById(R.id.item_categoty_2_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(cpCategoryList!=null&&cpCategoryList.size()>0) {
            viewHolder.itemCategoty_2_Name.setText(cpCategoryList.get(position).cpCategoryName);
            // Glide replaces any earlier load on a recycled ImageView, so a cell does not end up
            // showing the previous item's image.
            Glide.with(context).load(cpCategoryList.get(position).cpCategoryImage).into(viewHolder.itemCategoty_2_Image);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView itemCategoty_2_Image;
        TextView itemCategoty_2_Name;
    }
}
