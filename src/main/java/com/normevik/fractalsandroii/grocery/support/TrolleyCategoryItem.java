/*
 * Holds a category name with two independent int counts, set together by the constructor and
 * replaced one at a time by the setters, with no checking of their range or of how they relate.
 */
package com.normevik.fractalsandroii.grocery.support;

public class TrolleyCategoryItem {
    String Category ;
    int totalItem , count ;

    public TrolleyCategoryItem(String Category, int totalItem, int count){
        this.Category=Category ;
        this.totalItem=totalItem ;
        this.count=count ;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalItem() {
        return totalItem;
    }

    public void setTotalItem(int totalItem) {
        this.totalItem = totalItem;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }


}
