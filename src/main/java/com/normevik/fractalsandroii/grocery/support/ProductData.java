/*
 * Holds one product record as a flat set of string fields (identifiers, names, category levels,
 * prices, image, variant, discount) plus two int values, the added quantity and the wish list
 * value. The single constructor fills the values, and the getters and setters then read or replace
 * one value at a time with no checking or conversion. Prices, quantities and the discount stay as
 * strings, so any arithmetic or formatting has to parse them where they are used.
 */
package com.normevik.fractalsandroii.grocery.support;

public class ProductData {
    /**
     * Stored exactly as passed in; a null or empty string is kept as given, and no getter
     * substitutes a default.
     */
    private String subcategory_id, subsubcategory, model, subsubcategory_id, status, brand_id, category_id,
            brand_name, product_id,
            category, subcategory, productname, pro_quantity, pro_price, pro_offerprice,
            pro_default, pro_image, product_vary_id, productVary, discount, count;
    /**
     * No range is enforced, so any int, including a negative one, is stored as given; with
     * package-private access, classes in this package can also write these two fields directly
     * without the setters.
     */
    int AddedOty, wish_list;

    public int getWish_list() {
        return wish_list;
    }

    public void setWish_list(int wish_list) {
        this.wish_list = wish_list;
    }

    /**
     * Takes twenty strings and then two ints by position; because so many neighbouring parameters
     * share the String type, swapping two arguments still compiles and quietly stores values under
     * the wrong fields. Note that product_vary_id comes after productname and before pro_quantity,
     * which is not the order of the field declaration.
     */
    public ProductData(String subcategory_id, String subsubcategory, String model, String subsubcategory_id,
                       String status, String brand_id, String category_id, String brand_name, String product_id, String category, String subcategory, String productname, String product_vary_id, String pro_quantity, String pro_price, String pro_offerprice, String pro_default, String pro_image, String productVary, String discount, int addedOty, int wish_list) {
        this.subcategory_id = subcategory_id;
        this.subsubcategory = subsubcategory;
        this.model = model;
        this.subsubcategory_id = subsubcategory_id;
        this.status = status;
        this.brand_id = brand_id;
        this.category_id = category_id;
        this.brand_name = brand_name;
        this.product_id = product_id;
        this.category = category;
        this.subcategory = subcategory;
        this.productname = productname;
        this.product_vary_id = product_vary_id;
        this.pro_quantity = pro_quantity;
        this.pro_price = pro_price;
        this.pro_offerprice = pro_offerprice;
        this.pro_quantity = pro_quantity;
        this.pro_default = pro_default;
        this.pro_image = pro_image;
        this.productVary = productVary;
        this.discount = discount;
        this.AddedOty = addedOty;
        this.wish_list = wish_list;

    }

    /**
     * Replaces the added quantity outright; any increment or decrement has to be worked out by the
     * caller before calling.
     */
    public void setAddedOty(int AddedOty) {
        this.AddedOty = AddedOty;

    }

    public int getAddedOty() {
        return AddedOty;

    }

    /**
     * Package-private, like setSubcategory and setModel, so only classes in this package can
     * change these three values after construction.
     */
    void setSubcategory_id(String subcategory_id) {
        this.subcategory_id = subcategory_id;

    }

    public String getSubcategory_id() {
        return subcategory_id;

    }

    void setSubcategory(String subcategory) {
        this.subcategory = subcategory;

    }

    public String getSubcategory() {
        return subcategory;

    }

    void setModel(String model) {
        this.model = model;

    }

    public String getModel() {
        return model;

    }

    public void setSubsubcategory_id(String subsubcategory_id) {
        this.subsubcategory_id = subsubcategory_id;
    }

    public String getSubsubcategory_id() {
        return subsubcategory_id;
    }

    /**
     * Has no matching setter, so the subsubcategory name can only be given through the
     * constructor.
     */
    public String getSubsubcategory() {
        return subsubcategory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductname() {
        return productname;
    }

    public void setproduct_vary_id(String product_vary_id) {
        this.product_vary_id = product_vary_id;
    }

    public String getproduct_vary_id() {
        return product_vary_id;
    }

    public void setPro_quantity(String pro_quantity) {
        this.pro_quantity = pro_quantity;
    }

    /**
     * Returns the quantity text unparsed; a caller needing a number must convert it and deal with
     * a null or non-numeric value itself.
     */
    public String getPro_quantity() {
        return pro_quantity;
    }

    public void setPro_price(String pro_price) {
        this.pro_price = pro_price;
    }

    public String getPro_price() {
        return pro_price;
    }

    public void setPro_offerprice(String pro_offerprice) {
        this.pro_offerprice = pro_offerprice;
    }

    public String getPro_offerprice() {
        return pro_offerprice;
    }

    public void setPro_default(String pro_default) {
        this.pro_default = pro_default;
    }

    public String getPro_default() {
        return pro_default;
    }

    public void setPro_image(String pro_image) {
        this.pro_image = pro_image;
    }

    public String getPro_image() {
        return pro_image;
    }

    public void setProductVary(String productVary) {
        this.productVary = productVary;
    }

    public String getProductVary() {
        return productVary;
    }

    /**
     * Stored as given; nothing here derives it from pro_price and pro_offerprice or checks it
     * against them.
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return discount;
    }
}
