/*
 * Renders the canteen list for BindCanteenActivity. Each row shows the name, the distance in km,
 * the address, a circle-cropped image, and a tick that is visible only when the item's select flag
 * is set. The list is the same object the activity mutates, so flag changes appear after
 * notifyDataSetChanged. setCanteenList only swaps the reference and leaves notifying to the
 * caller.
 */
package com.galberex.cn.ui.canteen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.Canteen;
import com.galberex.cn.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class CanteenAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    List<Canteen> canteenList = new ArrayList<>();

    public CanteenAdapter(Context context, LayoutInflater inflater,List<Canteen> canteenList) {
        this.context = context;
        this.inflater = inflater;
        this.canteenList = canteenList;
    }

    public void setCanteenList(List<Canteen> canteenList) {
        this.canteenList = canteenList;
    }

    @Override
    public int getCount() {
        return canteenList.size();
    }

    @Override
    public Object getItem(int position) {
        return canteenList==null?null:canteenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return canteenList==null?0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
        // tag only when no old row is offered; otherwise the cached holder is reused without
        // further lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_holder_canteen, parent, false);
            holder = new ViewHolder();
            holder.canteenImageIv = (ImageView) convertView.findViewById(R.id.item_holder_canteen_image);
            holder.canteenNameTv = (TextView) convertView.findViewById(R.id.item_holder_canteen_name);
            holder.canteenDistanceTv = (TextView) convertView.findViewById(R.id.item_holder_canteen_distance);
            holder.canteenSelectIv = (ImageView) convertView.findViewById(R.id.item_holder_canteen_select);
            holder.canteenAddressTv = (TextView) convertView.findViewById(R.id.item_holder_canteen_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(canteenList!=null&&canteenList.size()>0){
            holder.canteenNameTv.setText(canteenList.get(position).canteenName);
            // distance is printed as-is with the unit appended, so 1.5 becomes "1.5km".
            holder.canteenDistanceTv.setText(canteenList.get(position).distance+"km");
            holder.canteenAddressTv.setText(canteenList.get(position).address);
            // centerCrop fills the image view first, then GlideCircleTransform crops the result to
            // a circle.
            Glide.with(context)
                    .load(canteenList.get(position).canteenImage)
                    .centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .into(holder.canteenImageIv);
            // Both branches set visibility because a recycled row keeps the tick state of the
            // canteen it showed before.
            if(canteenList.get(position).select){
                holder.canteenSelectIv.setVisibility(View.VISIBLE);
            }else {
                holder.canteenSelectIv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView canteenImageIv;
        TextView canteenNameTv;
        TextView canteenDistanceTv;
        ImageView canteenSelectIv;
        TextView canteenAddressTv;
    }
}
