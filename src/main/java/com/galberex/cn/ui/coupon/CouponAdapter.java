/*
 * Supplies coupon rows to a ListView from a list of Coupon beans and marks the row whose
 * cashCouponId matches a selected id. Owners pass the list and selection to the constructor and
 * later replace them with the setters. The adapter never calls notifyDataSetChanged itself, so
 * owners must call it after the setters. getView reuses row views through a ViewHolder stored as
 * the view's tag. For each position it fills the title, expiry, minimum-spend text, deduction
 * amount and check mark.
 */
package com.galberex.cn.ui.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberex.cn.R;
import com.galberex.cn.bean.Coupon;
import com.galberex.cn.utils.DateUtils;
import com.galberex.cn.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;

    /**
     * The constructor overwrites this with the caller's list, and the adapter keeps that
     * reference, so the caller's later reassignments are not seen until setCouponList is called.
     */
    List<Coupon> couponList=new ArrayList<>();
    /**
     * Compared with each coupon's cashCouponId using TextUtils.equals, which also treats two nulls
     * as equal.
     */
    String selectCashCouponId;

    public CouponAdapter(Context context, LayoutInflater inflater,String selectCashCouponId, List<Coupon> couponList) {
        this.context = context;
        this.inflater = inflater;
        this.selectCashCouponId=selectCashCouponId;
        this.couponList = couponList;
    }

    public void setCouponList(List<Coupon> couponList){
        this.couponList = couponList;
    }

    public void setSelectCashCouponId(String selectCashCouponId) {
        this.selectCashCouponId = selectCashCouponId;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList==null?null:couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay tied to a coupon when the list is
        // replaced.
        return couponList==null?0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. A row is then inflated, and its
        // child views are looked up once and cached in the tag; recycled rows skip those lookups.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_coupon,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.couponName=(TextView)convertView.findViewById(R.id.item_coupon_name);
            viewHolder.couponEndT=(TextView)convertView.findViewById(R.id.item_coupon_end_time);
            viewHolder.couponAmountMoney=(TextView)convertView.findViewById(R.id.item_coupon_amount_money);
            viewHolder.coupondeDuctionMoney=(TextView)convertView.findViewById(R.id.item_coupon_deduction_money);
            viewHolder.itemCouponSelect=(ImageView)convertView.findViewById(R.id.item_coupon_select);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        if(couponList!=null&&couponList.size()>0){
            viewHolder.couponName.setText(couponList.get(position).title);
            // endTime is divided by 1000 before formatting; for example, 1234567000 becomes the
            // string "1234567".
            viewHolder.couponEndT.setText("有效期至"+ DateUtils.timeStamp2Date(couponList.get(position).endTime/1000+"",null));
            // The canteen name is read from shared preferences on every bind, not taken from the
            // coupon.
            viewHolder.couponAmountMoney.setText("满"+couponList.get(position).amountMoney+"元可用,仅限"+SharedPreferencesUtils.getCanteenName(context));
            viewHolder.coupondeDuctionMoney.setText(couponList.get(position).deductionMoney+"");
            // Both branches set visibility, because a recycled row may still show the mark from
            // another position.
            if(TextUtils.equals(selectCashCouponId,couponList.get(position).cashCouponId)){
                viewHolder.itemCouponSelect.setVisibility(View.VISIBLE);
            }else{
                viewHolder.itemCouponSelect.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView couponName,couponEndT,couponAmountMoney,coupondeDuctionMoney;
        ImageView itemCouponSelect;
    }
}
