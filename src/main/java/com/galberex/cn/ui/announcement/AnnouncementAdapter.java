/*
 * ListView adapter that shows each announcement's name, creation time and image, and loads the
 * image with Glide. Row views are reused through a ViewHolder kept in each view's tag. Callers
 * swap the data with setAnnouncementList and then call notifyDataSetChanged.
 */
package com.galberex.cn.ui.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.Announcement;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAdapter  extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<Announcement> announcementList = new ArrayList<>();


    public AnnouncementAdapter(Context context, LayoutInflater inflater, List<Announcement> announcementList) {
        this.context = context;
        this.inflater = inflater;
        this.announcementList = announcementList;
    }

    /**
     * Only the reference is replaced here; the rows are not redrawn until notifyDataSetChanged is
     * called.
     */
    public void setAnnouncementList(List<Announcement> announcementList) {
        this.announcementList = announcementList;
    }

    @Override
    public int getCount() {
        // The list must be non-null here, because its size is read directly.
        return announcementList.size();
    }

    @Override
    public Object getItem(int position) {
        return announcementList == null ? null : announcementList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, or 0 when no list is set.
        return announcementList == null ? 0 : position;
    }

    private class ViewHolder {
        TextView itemAnnouncementName;
        TextView itemAnnouncementcreateT;
        ImageView itemAnnouncementImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_announcement, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.itemAnnouncementImage = (ImageView) convertView.findViewById(R.id.item_announcement_image);
            viewHolder.itemAnnouncementName = (TextView) convertView.findViewById(R.id.item_announcement_name);
            viewHolder.itemAnnouncementcreateT = (TextView) convertView.findViewById(R.id.item_announcement_create_t);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (announcementList != null && announcementList.size() > 0) {

            viewHolder.itemAnnouncementName.setText(announcementList.get(position).announcementName);
            viewHolder.itemAnnouncementcreateT.setText(announcementList.get(position).createTime);

            // Glide loads the image into the recycled ImageView and takes over that view from the
            // previous row's request.
            Glide.with(context).load(announcementList.get(position).announcementImage)
                    .into(viewHolder.itemAnnouncementImage);

        }
        return convertView;
    }
}
