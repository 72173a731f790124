/*
 * Supplies order line items to a list view: each row, built from item_order_product_list, shows a
 * product's image, name, unit price with quantity, and line total. getView inflates a row only
 * when no recycled view is offered, caches the row's child views in a ViewHolder stored as the
 * view's tag, then fills it from productList at the given position. The list is held by reference,
 * not copied, so changes the caller makes to it, or a list passed to setProductList, show on the
 * next redraw.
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
import com.galberex.cn.bean.Product;
import com.galberex.cn.utils.StrUtils;

import java.util.ArrayList;

public class OrderProductAdapter extends BaseAdapter {

    /**
     * Used by Glide to load images; the inflater builds new rows.
     */
    Context context;
    LayoutInflater inflater;
    ArrayList<Product> productList = new ArrayList<>();

    public OrderProductAdapter(Context context, LayoutInflater inflater, ArrayList<Product> productList) {
        this.context = context;
        this.inflater = inflater;
        this.productList = productList;
    }

    public void setProductList(ArrayList<Product> productList) {
        // Only swaps the reference; rows refresh once the caller calls notifyDataSetChanged.
        this.productList = productList;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList == null ? null : productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return productList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_product_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemProductImage = (ImageView) convertView.findViewById(R.id.item_product_image);
            viewHolder.itemProductName = (TextView) convertView.findViewById(R.id.item_product_name);
            viewHolder.itemProductSellingPrice = (TextView) convertView.findViewById(R.id.item_product_selling_price);
            viewHolder.itemProductSellingItemPrice = (TextView) convertView.findViewById(R.id.item_product_selling_item_price);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the ViewHolder set when it was inflated, so the
            // findViewById lookups are not repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (productList != null && productList.size() > 0) {
            viewHolder.itemProductName.setText(productList.get(position).productName);
            // Shows the formatted unit price followed by the quantity truncated to a whole number;
            // for a price of 3.5 and a quantity of 2 the text ends in x 2.
            viewHolder.itemProductSellingPrice.setText(" " + StrUtils.getTwoDecimal(productList.get(position).sellingPrice) + " x " + (int) StrUtils.getTwoDecimal(productList.get(position).quantity));
            // The line total is multiplied before formatting: price 3.5 times quantity 2 gives
            // 7.0, which getTwoDecimal then formats.
            viewHolder.itemProductSellingItemPrice.setText(" " + StrUtils.getTwoDecimal(productList.get(position).sellingPrice * productList.get(position).quantity));
            Glide.with(context).load(productList.get(position).productImage).into(viewHolder.itemProductImage);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView itemProductImage;
        TextView itemProductName;
        TextView itemProductSellingPrice;
        TextView itemProductSellingItemPrice;
    }
}
