/*
 * Turns a list of complaints into rows of item_complaint for a list view. Each row shows the
 * description, creation time and canteen name, the reply with its time below it, and up to three
 * images loaded by Glide. A ViewHolder stored in each row's tag keeps the row's child views, so a
 * recycled row is rebound without searching its layout again. Because rows are reused, every
 * visibility is set again on each bind. setComplaintList only swaps the list reference, so the
 * shown rows change once the adapter is notified.
 */
package com.galberex.cn.ui.complaint;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.Complaint;

import java.util.ArrayList;
import java.util.List;

public class ComplaintAdapter extends BaseAdapter {

    List<Complaint> complaintList = new ArrayList<>();
    Activity activity;
    Context context;
    LayoutInflater inflater;

    public ComplaintAdapter(Activity activity, Context context, LayoutInflater inflater, List<Complaint> complaintList) {
        this.activity = activity;
        this.context = context;
        this.inflater = inflater;
        this.complaintList = complaintList;
    }

    public void setComplaintList(List<Complaint> complaintList) {
        this.complaintList = complaintList;
    }

    @Override
    public int getCount() {
        return complaintList.size();
    }

    @Override
    public Object getItem(int position) {
        return complaintList == null ? null : complaintList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they follow list order rather than complaint identity and
        // shift when the list changes.
        return (complaintList == null) ? 0 : position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // A null itemView means no row is available to recycle, so one is inflated and its
        // children cached in a new holder; otherwise the holder cached in the tag is reused.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_complaint, parent, false);
            holder = new ViewHolder();
            holder.itemComplaintDesc = (TextView) itemView.findViewById(R.id.item_complaint_desc);
            holder.itemComplaintcreateT = (TextView) itemView.findViewById(R.id.item_complaint_create_t);
            holder.itemComplaintReply = (TextView) itemView.findViewById(R.id.item_complaint_reply);
            holder.itemComplaintCanteen = (TextView) itemView.findViewById(R.id.item_complaint_canteen);
            holder.itemComplaintImageLayout = (LinearLayout) itemView.findViewById(R.id.item_complaint_image_layout);
            holder.itemComplaintImage01 = (ImageView) itemView.findViewById(R.id.item_complaint_image_01);
            holder.itemComplaintImage02 = (ImageView) itemView.findViewById(R.id.item_complaint_image_02);
            holder.itemComplaintImage03 = (ImageView) itemView.findViewById(R.id.item_complaint_image_03);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        if (complaintList != null && complaintList.size() > 0) {
            holder.itemComplaintDesc.setText(complaintList.get(position).desc);
            holder.itemComplaintcreateT.setText(complaintList.get(position).createTime);
            // If reply is null, the text reads "null" followed by the time. TextUtils.isEmpty
            // treats null as empty, though, so the view is hidden in that case, just as it is for
            // an empty reply.
            holder.itemComplaintReply.setText(complaintList.get(position).reply + "\n" + complaintList.get(position).replyTime);
            holder.itemComplaintReply.setVisibility(TextUtils.isEmpty(complaintList.get(position).reply) ? View.GONE : View.VISIBLE);
            holder.itemComplaintCanteen.setText(complaintList.get(position).canteenName);
            // Each size case resets all three image views, so a recycled row that showed three
            // images and is bound to one hides slots 2 and 3. INVISIBLE keeps their space, unlike
            // the GONE used for the whole strip when there are no images. With more than three
            // images, only the first three are shown.
            if (complaintList.get(position).imageList != null && complaintList.get(position).imageList.size() > 0) {
                holder.itemComplaintImageLayout.setVisibility(View.VISIBLE);
                int imageSize = complaintList.get(position).imageList.size();
                if(imageSize == 1){
                    Glide.with(context).load(complaintList.get(position).imageList.get(0)).centerCrop()
                            .into(holder.itemComplaintImage01);
                    holder.itemComplaintImage01.setVisibility(View.VISIBLE);
                    holder.itemComplaintImage02.setVisibility(View.INVISIBLE);
                    holder.itemComplaintImage03.setVisibility(View.INVISIBLE);
                }else if(imageSize == 2){
                    Glide.with(context).load(complaintList.get(position).imageList.get(0)).centerCrop()
                            .into(holder.itemComplaintImage01);
                    Glide.with(context).load(complaintList.get(position).imageList.get(1)).centerCrop()
                            .into(holder.itemComplaintImage02);
                    holder.itemComplaintImage01.setVisibility(View.VISIBLE);
                    holder.itemComplaintImage02.setVisibility(View.VISIBLE);
                    holder.itemComplaintImage03.setVisibility(View.INVISIBLE);
                }else if(imageSize > 2){
                    Glide.with(context).load(complaintList.get(position).imageList.get(0)).centerCrop()
                            .into(holder.itemComplaintImage01);
                    Glide.with(context).load(complaintList.get(position).imageList.get(1)).centerCrop()
                            .into(holder.itemComplaintImage02);
                    Glide.with(context).load(complaintList.get(position).imageList.get(2)).centerCrop()
                            .into(holder.itemComplaintImage03);
                    holder.itemComplaintImage01.setVisibility(View.VISIBLE);
                    holder.itemComplaintImage02.setVisibility(View.VISIBLE);
                    holder.itemComplaintImage03.setVisibility(View.VISIBLE);
                }
            } else {
                holder.itemComplaintImageLayout.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * Child views of one row, found once at inflation and reused whenever the row is recycled.
     */
    private class ViewHolder {
        TextView itemComplaintDesc;
        TextView itemComplaintcreateT;
        TextView itemComplaintReply;
        TextView itemComplaintCanteen;
        LinearLayout itemComplaintImageLayout;
        ImageView itemComplaintImage01;
        ImageView itemComplaintImage02;
        ImageView itemComplaintImage03;
    }
}
