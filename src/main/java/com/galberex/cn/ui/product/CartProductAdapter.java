/*
 * Supplies cart rows to a list view from a list of Product objects and lets each row edit its
 * product in place. A tap on the check mark, minus, quantity text or plus changes the Product at
 * that row's position and writes it with SharedPreferencesUtils.upadteProductByCart. It then calls
 * setCartAdapter on the owning CartFragment to redraw. The list is held by reference, so those
 * edits change the caller's Product objects, and setProductList swaps the list without notifying
 * the view. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package com.galberex.cn.ui.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galberex.cn.R;
import com.galberex.cn.bean.Product;
import com.galberex.cn.ui.cart.CartFragment;
import com.galberex.cn.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class CartProductAdapter extends BaseAdapter {
    ArrayList<Product> productList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    CartFragment cartFragment;
    public CartProductAdapter(Context context, CartFragment cartFragment, LayoutInflater inflater, ArrayList<Product> productList){
        this.context = context;
        this.cartFragment = cartFragment;
        this.inflater = inflater;
        this.productList = productList;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList==null?null:productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; 0 is returned when there is no list.
        return productList==null?0:position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cart_product_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemCheck = (ImageView) convertView.findViewById(R.id.item_check);
            viewHolder.itemProductImage = (ImageView) convertView.findViewById(R.id.item_product_image);
            viewHolder.itemProductName = (TextView) convertView.findViewById(R.id.item_product_name);
            viewHolder.itemProductSellingPrice = (TextView) convertView.findViewById(R.id.item_product_selling_price);
            viewHolder.itemBtnMinus = (ImageView) convertView.findViewById(R.id.item_cart_btn_minus);
            viewHolder.itemQuantity = (TextView) convertView.findViewById(R.id.item_cart_product_quantity);
            viewHolder.itemBtnPlus = (ImageView) convertView.findViewById(R.id.item_cart_btn_plus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(productList!=null&&productList.size()>0) {
            viewHolder.itemProductName.setText(productList.get(position).productName);
            // Price line example: sellingPrice 12.5 and quantity 3 give "￥ 12.5 x 3".
            viewHolder.itemProductSellingPrice.setText("￥ " + productList.get(position).sellingPrice+" x "+productList.get(position).quantity);
            viewHolder.itemQuantity.setText(""+productList.get(position).quantity);
            Glide.with(context).load(productList.get(position).productImage).into(viewHolder.itemProductImage);
            viewHolder.itemCheck.setImageDrawable(productList.get(position).check?ContextCompat.getDrawable(context, R.drawable.select_p):ContextCompat.getDrawable(context, R.drawable.select_n2));
            // Drawing also repairs the model: a quantity of 1 or less is set to 1 here and the
            // minus button gets the minus_n image, while a quantity above 1 gets minus_p. Both
            // branches set the image because a recycled row keeps its last one.
            if(productList.get(position).quantity<=1){
                productList.get(position).quantity = 1;
                viewHolder.itemBtnMinus.setImageResource(R.drawable.minus_n);
            }else {
                viewHolder.itemBtnMinus.setImageResource(R.drawable.minus_p);
            }
        }
        // Listeners are set again on every call, since a recycled row must act on its new
        // position; each captures the final position and looks the Product up only when tapped.
        viewHolder.itemCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = productList.get(position);
                // Flips the selection and saves it; the fragment's refresh then redraws the check
                // image from this flag.
                product.check = !product.check;
                SharedPreferencesUtils.upadteProductByCart(context,product);
                cartFragment.setCartAdapter();
            }
        });

        viewHolder.itemBtnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = productList.get(position);
                // Decrement floored at 1: at quantity 1 a tap gives 0, which is raised back to 1,
                // yet the product is still saved and the fragment still refreshed.
                product.quantity--;
                if(product.quantity<=1) product.quantity = 1;
                SharedPreferencesUtils.upadteProductByCart(context,product);
                cartFragment.setCartAdapter();
            }
        });

        viewHolder.itemQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Product product = productList.get(position);
                // The edit box accepts digits only and starts with the current quantity.
                final EditText et = new EditText(context);
                RelativeLayout.LayoutParams p  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                et.setPadding(30, 60, 30, 60);
                et.setSingleLine();
                et.setMinHeight(200);
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                et.setText(product.quantity+"");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                // This dialog is built only for the focus check below; the dialog the user sees is
                // a separate one that builder.show() makes later.
                android.app.AlertDialog alertDialog= builder.create();
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // the dialog is not shown yet, so it may have no focused view
                if (alertDialog.getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(alertDialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                builder.setTitle("请输入商品数量")
                        .setView(et)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Empty input or a number beyond int range, such as "99999999999",
                                // makes parseInt throw. The quantity then becomes 1 and a toast is
                                // shown. An entry of "0" is raised to the floor of 1.
                                String q = ""+et.getText().toString();
                                try {
                                    product.quantity = Integer.parseInt(q);
                                }catch (Exception e){
                                    product.quantity = 1;
                                    Toast.makeText(context,"请输入正确的商品数量",Toast.LENGTH_SHORT).show();
                                }
                                if(product.quantity<1) product.quantity = 1;
                                SharedPreferencesUtils.upadteProductByCart(context,product);
                                cartFragment.setCartAdapter();
                            }
                        })
                        .setNegativeButton("取消", null);
                et.setLayoutParams(p);
                // show builds and displays a new dialog from the builder's title, edit box and
                // buttons; the negative button has a null listener, so it only dismisses the
                // dialog and leaves the quantity unchanged.
                builder.show();
            }
        });

        viewHolder.itemBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = productList.get(position);
                // Increment has no upper limit here; each tap adds one, saves and refreshes.
                product.quantity++;
                SharedPreferencesUtils.upadteProductByCart(context,product);
                cartFragment.setCartAdapter();
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView itemCheck;
        ImageView itemProductImage;
        TextView itemProductName;
        TextView itemProductSellingPrice;
        ImageView itemBtnMinus;
        TextView itemQuantity;
        ImageView itemBtnPlus;
    }
}
