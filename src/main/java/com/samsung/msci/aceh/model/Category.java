package com.samsung.msci.aceh.model;

/**
 * A card category row of tbl_category: its id and radius.
 */
public class Category {
    private String categoryId;
    private int radius;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
