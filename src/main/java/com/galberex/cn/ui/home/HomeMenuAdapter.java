/*
 * Fills the home menu grid with category cells showing each CpCategory's name and a round,
 * center-cropped image loaded by Glide. At most eight cells are shown whatever the list size. Rows
 * are recycled through a ViewHolder tag, and swapping the list with setCategoryList does not
 * redraw by itself.
 */
package com.galberex.cn.ui.home;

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
import com.galberex.cn.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<CpCategory> cpCategoryList = new ArrayList<CpCategory>();

    public HomeMenuAdapter(Context context, LayoutInflater inflater, List<CpCategory> cpCategoryListItem) {
        this.context = context;
        this.inflater = inflater;
        this.cpCategoryList = cpCategoryListItem;
    }

    /**
     * Takes an ArrayList even though the constructor accepts any List; the caller must notify the
     * adapter afterwards.
     */
    public void setCategoryList(ArrayList<CpCategory> cpCategoryList) {
        this.cpCategoryList = cpCategoryList;
    }

    @Override
    public int getCount() {
        // Caps the grid at eight cells: 12 categories show 8, 5 categories show 5, an empty list
        // shows none.
        return cpCategoryList.size() <= 8 ? cpCategoryList.size() : 8;
    }

    @Override
    public Object getItem(int position) {
        return cpCategoryList == null ? null : cpCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position and is not tied to the category.
        return cpCategoryList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups happen only for new rows; recycled rows take
        // their holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemHomeMenuImage = (ImageView) convertView.findViewById(R.id.item_home_menu_image);
            viewHolder.itemHomeMenuName = (TextView) convertView.findViewById(R.id.item_home_menu_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position is always below the capped count, so get(position) stays inside the list.
        if (cpCategoryList != null && cpCategoryList.size() > 0) {
            viewHolder.itemHomeMenuName.setText(cpCategoryList.get(position).cpCategoryName);
            // centerCrop runs before the circle transform, so the image is squared off and then
            // clipped to a circle.
            Glide.with(context).load(cpCategoryList.get(position).cpCategoryImage).centerCrop().transform(new GlideCircleTransform(context)).into(viewHolder.itemHomeMenuImage);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView itemHomeMenuImage;
        TextView itemHomeMenuName;
    }
}
