/*
 * Binds a list of orders to rows, each showing the order number, status text, total money and
 * total item count, plus a nested list of that order's products. getView fills the order-level
 * fields, then registers the adapter as the row's NestListView listener and calls
 * createNestListView with the row position and the product count. getNestView is the listener
 * method that fills one product view, and it reads the same orderList by order index and product
 * index. Both levels reuse inflated views through holders stored in the view tags.
 */
package com.galberex.cn.ui.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galberex.cn.R;
import com.galberex.cn.bean.Order;
import com.galberex.cn.utils.StrUtils;
import com.galberex.cn.view.CacheHolder;
import com.galberex.cn.view.NestListView;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter implements NestListView.BindViewGroupListener {
    ArrayList<Order> orderList = new ArrayList<>();
    Context mContext;

    public OrderAdapter(Context context, ArrayList<Order> orderList) {
        this.mContext = context;
        // The caller's list is kept by reference, not copied.
        this.orderList = orderList;
    }

    public void setOrderList(ArrayList<Order> orderList) {
        // This only swaps the reference; the list redraws only after notifyDataSetChanged is
        // called on this adapter.
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated once and its holder stored in the tag; a recycled row gets its
        // holder back, so the findView lookups happen once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (orderList != null && orderList.size() > 0 ) {
            viewHolder.orderNoTv.setText(orderList.get(position).orderNo);
            viewHolder.orderStatusTv.setText(StrUtils.changeOrderEnum(orderList.get(position).orderStatue,orderList.get(position).payStatueEnum));
            viewHolder.orderTotalMoneyTv.setText("￥ " + StrUtils.getTwoDecimal(orderList.get(position).orderMoney ));

            // Quantities are summed over the order's products, so quantities 2 and 3 give "共5件商品".
            int totalQuantity = 0;
            for (int i =0 ; i<orderList.get(position).productInfo.size();i++){
                totalQuantity+=orderList.get(position).productInfo.get(i).quantity;
            }
            viewHolder.orderTotalQuantityTv.setText("共"+totalQuantity+"件商品");

            // A recycled row's nested list is re-bound each time, with this row's position and
            // product count, so it shows the current order's products.
            viewHolder.mNestListView.setBindViewGroupListener(this);
            viewHolder.mNestListView.setReuse(true);
            viewHolder.mNestListView.createNestListView(position, orderList.get(position).productInfo.size());
        }
        return convertView;
    }

    @Override
    public View getNestView(int positionInList, int positionInNestList, View convertView) {
        NestListViewHolder nestListHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_product_list, null);
            nestListHolder = new NestListViewHolder(convertView);
            convertView.setTag(nestListHolder);
        } else {
            nestListHolder = (NestListViewHolder) convertView.getTag();
        }

        // positionInList picks the order in orderList and positionInNestList picks the product
        // within that order's productInfo.
        String strProductImage = orderList.get(positionInList).productInfo.get(positionInNestList).productImage;
        //填充数据
        nestListHolder.itemProductName.setText(orderList.get(positionInList).productInfo.get(positionInNestList).productName);
        nestListHolder.itemProductSellingPrice.setText(" "+StrUtils.getTwoDecimal(orderList.get(positionInList).productInfo.get(positionInNestList).sellingPrice)+" x "+(int) StrUtils.getTwoDecimal(orderList.get(positionInList).productInfo.get(positionInNestList).quantity));
        // The line total is sellingPrice times quantity, so 12.5 × 3 gives 37.5 before
        // getTwoDecimal formats it.
        nestListHolder.itemProductSellingItemPrice.setText(" "+StrUtils.getTwoDecimal(orderList.get(positionInList).productInfo.get(positionInNestList).sellingPrice*orderList.get(positionInList).productInfo.get(positionInNestList).quantity));


        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, and
        // dontAnimate stops a fade from replaying on reused image views.
        Glide.with(mContext)
                .load(strProductImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(nestListHolder.itemProductImage);

        return convertView;
    }

    /**
     * Holds the order-level views of one row, looked up once when the row is inflated.
     */
    private static class ViewHolder extends CacheHolder {
        //订单号
        TextView orderNoTv;
        //主体内容
        NestListView mNestListView;
        //订单状态
        TextView orderStatusTv;
        //共计X件商品
        TextView orderTotalQuantityTv;
        //合计￥0.00
        TextView orderTotalMoneyTv;

        ViewHolder(View convertView) {
            setConvertView(convertView);
            orderNoTv = (TextView) getView(R.id.item_order_no);
            orderStatusTv = (TextView) getView(R.id.item_order_status);
            mNestListView = (NestListView) getView(R.id.item_order_product_list);
            orderTotalQuantityTv = (TextView) getView(R.id.item_order_total_quantity);
            orderTotalMoneyTv = (TextView) getView(R.id.item_order_total_money);
        }
    }

    /**
     * Holds the views of one product entry in the nested list, looked up once per inflated product
     * view.
     */
    private static class NestListViewHolder extends CacheHolder {
        //商品图片
        ImageView itemProductImage;
        //商品名称
        TextView itemProductName;
        //商品单价 * 数量
        TextView itemProductSellingPrice;
        //商品实付款（与单价 * 数量保持一致）
        TextView itemProductSellingItemPrice;

        NestListViewHolder(View convertView) {
            setConvertView(convertView);
            itemProductImage = (ImageView) getView(R.id.item_product_image);
            itemProductName = (TextView) getView(R.id.item_product_name);
            itemProductSellingPrice = (TextView) getView(R.id.item_product_selling_price);
            itemProductSellingItemPrice = (TextView) getView(R.id.item_product_selling_item_price);
        }
    }
}
