/*
 * Product item shared by lists, details and the cart; quantity and check hold cart state on the
 * client.
 */
package com.galberex.cn.bean;

import java.io.Serializable;

/**
 * 商品。通过 Intent 传递，所以实现 Serializable；check 只在购物车里使用。
 */
public class Product implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String productId;
    public String productName;
    public String productImage;
    public double sellingPrice;
    public int quantity;
    public boolean check;
    public String barcode;
    public String introduction;
    public String desc;

}
