/*
 * Supplies products to a list or grid view, one row per product built from item_product_list with
 * its image, name and selling price. getView inflates a row only when no recycled view is offered,
 * keeps the row's child views in a ViewHolder stored as the view's tag, and fills it from
 * productList at the given position. The list is held by reference, so the caller's changes to it
 * appear on the next redraw.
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

public class ProductAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<Product> productList = new ArrayList<>();
    public ProductAdapter(Context context, LayoutInflater inflater, ArrayList<Product> productList) {
        this.context = context;
        this.inflater = inflater;
        this.productList = productList;
    }

    public void setProductList(ArrayList<Product> productList) {
        // Only replaces the reference; the caller must call notifyDataSetChanged for the view to
        // show the new list.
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
        // The id is the position, not a product identifier.
        return productList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemProductImage = (ImageView) convertView.findViewById(R.id.item_product_image);
            viewHolder.itemProductName = (TextView) convertView.findViewById(R.id.item_product_name);
            viewHolder.itemProductSellingPrice = (TextView) convertView.findViewById(R.id.item_product_selling_price);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row was tagged with its ViewHolder when first inflated, so its child
            // views are reused without new lookups.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (productList != null && productList.size() > 0) {
            viewHolder.itemProductName.setText(productList.get(position).productName);
            // Only the unit price is shown, formatted by getTwoDecimal and prefixed with the yuan
            // sign.
            viewHolder.itemProductSellingPrice.setText("￥ " + StrUtils.getTwoDecimal(productList.get(position).sellingPrice));
            Glide.with(context).load(productList.get(position).productImage).into(viewHolder.itemProductImage);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView itemProductImage;
        TextView itemProductName;
        TextView itemProductSellingPrice;
    }
}
