package com.samsung.msci.aceh.module.hajjumrah.model;

// marker interface for general subcategories
public interface GeneralSubCategoryInterface {
    /**
     * GeneralSubCategory map keys are counted from this, giving 2 to 6.
     */
    int baseId = 1;
    void doNothing();

}
