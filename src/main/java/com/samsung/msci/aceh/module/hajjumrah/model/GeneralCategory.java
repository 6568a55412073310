/*
 * A category that groups general subcategories and carries a group id, a database id, a title and
 * an image url. Subcategories arrive either as ready objects or as maps keyed by the
 * GeneralSubCategory index constants; addGeneralSub builds a new entry from such a map and stores
 * it. Ordering, equality and hashing all use the same four fields (group id, category id, title
 * and image url), so categories that compare as equal also share a hash code. PROJECTION names the
 * category and subcategory columns that a query would select.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.controller.HajjGuideController;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.GeneralCategoryWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GeneralCategory implements Serializable,
        GeneralCategoryInterface, Comparable<GeneralCategory> {

    private static final long serialVersionUID = 1L;

    /**
     * GeneralCategoryInterface.baseId is 99, so these ids are 100, 101 and 102.
     */
    public static final int ID_GUIDANCE = baseId + 1;
    public static final int ID_DOA = baseId + 2;
    public static final int ID_TRIP = baseId + 3;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private int groupId;
    private long categoryId;
    private String title;
    private String imageUrl;

    public static final String[] PROJECTION = {
            "categoryid", "categoryname",
            "categoryicon", "categorygroup",
            "categoryorder", "subid",
            "subname", "suborder" };

    /**
     * Filled only through the two addGeneralSub methods; getGuideSubs returns this same list, not
     * a copy.
     */
    List<GeneralSubCategoryInterface> guideSubs = new ArrayList<GeneralSubCategoryInterface>();

    public long getCategoryId() {
        return categoryId;
    }


    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * A missing key only leaves that field null. A value of the wrong type throws
     * ClassCastException and a null map throws NullPointerException; in both cases nothing is
     * added and null is returned. The finally block logs the result and the list size on every
     * path.
     */
    @Override
    public GeneralSubCategoryInterface addGeneralSub(Map<Integer, Object> subs) {
        String title = null;
        String imageUrl = null;
        String[] cards = new String[] { };
        GeneralSubCategory guideSub = null;
        try {
            title = (String) subs.get(GeneralSubCategory.TITLE_INDEX);
            imageUrl = (String) subs.get(GeneralSubCategory.IMAGEURL_INDEX);
            cards = (String[]) subs.get(GeneralSubCategory.CARDS_INDEX);
            guideSub = new GeneralSubCategory(title, imageUrl, cards);
            guideSubs.add(guideSub);
        } catch (NullPointerException e) {
            Log.e("DEBUG", "addGeneralSub " + e.getLocalizedMessage());
        } catch (ClassCastException e) {
            Log.e("DEBUG", "addGeneralSub " + e.getLocalizedMessage());
        } finally {
            Log.d("DEBUG", HajjGuideController.DEBUG_FIRST_GENERAL_MAPPER
                    + "addGeneralSub(Map<Integer, Object> subs) : " + guideSub
                    + " guideSubs size : " + guideSubs.size());
        }
        return guideSub;
    }

    public void addGeneralSub(GeneralSubCategoryInterface generalSub) {
        guideSubs.add(generalSub);
    }

    public List<? extends GeneralSubCategoryInterface> getGuideSubs() {
        return guideSubs;
    }

    @Override
    public String toString() {
        return "group id : " + GeneralCategoryWrapper.stringID(getGroupId())
                + " title : " + getTitle()
                + " imageURl : " + getImageUrl()
                + " categoryid : " + getCategoryId()
                + " general category size : " + getGuideSubs().size();
    }

    /**
     * Orders by group id, then category id, then title, then image url, and a null string sorts
     * before any non-null one. For example, group 100 sorts before group 101 whatever the titles
     * are.
     */
    @Override
    public int compareTo(GeneralCategory another) {
        CommonUtility.throwNullMessage(another);
        if (this.getGroupId() != another.getGroupId()) {
            return this.getGroupId() < another.getGroupId() ? -1 : 1;
        }
        if (this.getCategoryId() != another.getCategoryId()) {
            return this.getCategoryId() < another.getCategoryId() ? -1 : 1;
        }
        int result = compareText(this.getTitle(), another.getTitle());
        return result != 0 ? result : compareText(this.getImageUrl(), another.getImageUrl());
    }

    private static int compareText(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    @Override
    public boolean equals(Object another) {
        return  another instanceof GeneralCategory
                && this.compareTo((GeneralCategory) another ) == 0;
    }

    @Override
    public int hashCode() {
        // Adds the weighted hashes of the title and image url to eight times the category id and
        // the group id, then truncates the sum to int. For example, a null title and image,
        // category id 3 and group 100 give 24 + 100 = 124.
        long n = (long) (
                    ((this.getTitle() == null ? 0 : this.getTitle().hashCode()) * 32 % Integer.MAX_VALUE
                    + (this.getImageUrl() == null ? 0 : this.getImageUrl().hashCode()) * 16 % Integer.MAX_VALUE
                    + this.getCategoryId() * 8 % Integer.MAX_VALUE
                    + this.getGroupId() % Integer.MAX_VALUE)
                );
        return (int) n;
    }
}
