/*
 * Holds one row of a quantity listing: product id, name, brand, variant id, quantity, price, offer
 * price, total price, image, count and category as strings, plus a boolean flag and two int
 * counters. A single constructor fills every field, and the accessors read or replace them one at
 * a time with no validation. Because the flag is stored alongside the product values, one list of
 * these objects can mix flagged and unflagged rows.
 */
package com.normevik.fractalsandroii.grocery.support;

public class QuantityList {
    /**
     * Package-private fields; totprice is stored as given and is not computed from price or
     * quanity here, so keeping it consistent with them is up to the caller.
     */
    String product_id, product_name, brand_name, product_vary_id, quanity, price, offer_price, totprice, prodefault_image, count, pro_category ;
    boolean isHeader ;
    int TotalItem ;
    int  itemcount ;

    public int getItemcount() {
        return itemcount;
    }

    public void setItemcount(int itemcount) {
        this.itemcount = itemcount;
    }

    /**
     * Fourteen positional parameters, the first eleven all strings, so the argument order must
     * follow this signature exactly; a swap compiles and silently mislabels values.
     */
    public QuantityList(String product_id, String product_name, String brand_name, String product_vary_id, String quanity, String price, String offer_price, String totprice, String prodefault_image, String count, String pro_category, boolean isHeader, int TotalItem, int  itemcount) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.brand_name = brand_name;
        this.product_vary_id = product_vary_id;
        this.quanity = quanity;
        this.price = price;
        this.offer_price = offer_price;
        this.totprice = totprice;
        this.prodefault_image = prodefault_image;
        this.count = count;
        this.pro_category = pro_category;
        this.isHeader = isHeader;
        this.TotalItem = TotalItem;
        this.itemcount = itemcount;
    }

    /**
     * TotalItem and itemcount are independent ints; nothing here ties either of them to count,
     * which is kept as a string.
     */
    public int getTotalItem() {
        return TotalItem;
    }

    public void setTotalItem(int TotalItem) {
        this.TotalItem = TotalItem;
    }


    public boolean isHeader() {
        return isHeader;
    }

    /**
     * Only flips the flag; the string and int fields are left as they are.
     */
    public void setHeader(boolean header) {
        isHeader = header;
    }
    public String getOffer_price() {
        return offer_price;
    }

    public void setOffer_price(String offer_price) {
        this.offer_price = offer_price;
    }



    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuanity() {
        return quanity;
    }

    public void setQuanity(String quanity) {
        this.quanity = quanity;
    }

    public String getProduct_vary_id() {
        return product_vary_id;
    }

    public void setProduct_vary_id(String product_vary_id) {
        this.product_vary_id = product_vary_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }


    public String getPro_category() {
        return pro_category;
    }

    public void setPro_category(String pro_category) {
        this.pro_category = pro_category;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getProdefault_image() {
        return prodefault_image;
    }

    public void setProdefault_image(String prodefault_image) {
        this.prodefault_image = prodefault_image;
    }

    public String getTotprice() {
        return totprice;
    }

    public void setTotprice(String totprice) {
        this.totprice = totprice;
    }



}
