/*
 * A serializable subcategory that holds a title, an image url and an array of card strings, plus
 * two ids and a type that is checked against the guidance and doa category ids. createMap packs
 * the title, image url and cards into a map under the index constants, which is the form
 * GeneralCategory.addGeneralSub reads back.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjDoaFragment;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeneralSubCategory implements Serializable, GeneralSubCategoryInterface {

    private static final long serialVersionUID = 1L;

    // keys of the values inside the map
    public static final Integer ID_INDEX = GeneralSubCategoryInterface.baseId + 1;
    /**
     * With the interface's baseId of 1, the keys run from 2 for ID_INDEX to 6 for CATEGORY_INDEX,
     * so TITLE_INDEX is 3.
     */
    public static final Integer TITLE_INDEX = GeneralSubCategoryInterface.baseId + 2;
    public static final Integer IMAGEURL_INDEX = GeneralSubCategoryInterface.baseId + 3;
    public static final Integer CARDS_INDEX = GeneralSubCategoryInterface.baseId + 4;
    public static final Integer CATEGORY_INDEX = GeneralSubCategoryInterface.baseId + 5;

    private long id = 0;
    private long categoryId = 0;
    private String title;
    private String imageUrl;
    private String[] cards;

    private int GeneralSubCategoryType;

    public GeneralSubCategory() { }

    /**
     * Leaves the id and category id at 0 and the type unset.
     */
    public GeneralSubCategory(String title, String imageUrl, String[] cards) {
        this.setTitle(title);
        this.setImageUrl(imageUrl);
        this.setCards(cards);
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getId() {
        return id;
    }

    public void setId(long categoryId) {
        this.id = categoryId;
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

    public String[] getCards() {
        return cards;
    }

    public void setCards(String[] cards) {
        this.cards = cards;
    }

    public int getGeneralCategoryType() {
        return GeneralSubCategoryType;
    }

    /**
     * Any value other than GeneralCategory.ID_DOA (101) or ID_GUIDANCE (100) is logged and passed
     * as null to CommonUtility.throwNullMessage. The type is stored only if that call returns.
     */
    public void setGeneralCategoryType(int type) {
        if (type != GeneralCategory.ID_DOA && type != GeneralCategory.ID_GUIDANCE) {
            Log.d(HajjDoaFragment.DEBUG_TAG, "You know GeneralCategory ID !!! : " + type );
            CommonUtility.throwNullMessage(null);
        }
        this.GeneralSubCategoryType = type;
    }

    /**
     * Fills only the title, image url and cards keys. ID_INDEX and CATEGORY_INDEX are left out, so
     * a subcategory built from this map keeps its id and category id at 0.
     */
    public static Map<Integer, Object> createMap(String title, String imageUrl, String[] cards) {
        Map<Integer, Object> res = new HashMap<Integer, Object>();
        res.put(TITLE_INDEX, title);
        res.put(CARDS_INDEX, cards);
        res.put(IMAGEURL_INDEX, imageUrl);
        return res;
    }

    @Override
    public String toString() {
        return "id : " + getId()
                + " category id : " + getCategoryId()
                + " title : " + getTitle()
                + " image : " + getImageUrl()
                + " cards : " + Arrays.toString(getCards());
    }

    @Override
    public void doNothing() {
        Log.d("DEBUG", "already implemented GeneralSUb");
    }
}
