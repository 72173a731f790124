/*
 * Supplies one image cell per NormalMenu entry to a list view, loading each entry's menuImage with
 * Glide into a recycled row. The list is held by reference, and setHomeImageList only swaps that
 * reference, so the caller must call notifyDataSetChanged to redraw.
 */
package com.galberex.cn.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.NormalMenu;

import java.util.ArrayList;

public class HomeImageAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, so the initial empty list only matters if a subclass
     * skips the constructor.
     */
    ArrayList<NormalMenu> homeImageList = new ArrayList<NormalMenu>();

    public HomeImageAdapter(Context context, LayoutInflater inflater, ArrayList<NormalMenu> homeImageList) {
        this.context = context;
        this.inflater = inflater;
        this.homeImageList = homeImageList;
    }

    public void setHomeImageList(ArrayList<NormalMenu> homeImageList) {
        this.homeImageList = homeImageList;
    }

    @Override
    public int getCount() {
        // The list must be non-null here; an empty list gives zero rows.
        return homeImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeImageList == null ? null : homeImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when the list is reordered.
        return homeImageList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its ImageView cached in a holder tag only when no recycled row
        // is offered; recycled rows reuse the cached view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_image, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemHomeImage = (ImageView) convertView.findViewById(R.id.item_home_imageview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loading is skipped for a null or empty list, leaving whatever image a recycled row
        // already showed.
        if (homeImageList != null && homeImageList.size() > 0){
            Glide.with(context).load(homeImageList.get(position).menuImage).into(viewHolder.itemHomeImage);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView itemHomeImage;
    }
}
