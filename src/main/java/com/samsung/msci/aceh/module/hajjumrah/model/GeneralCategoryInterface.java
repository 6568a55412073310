/*
 * Categories build subcategories from index-keyed maps; baseId offsets the category ids.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import java.util.Map;

public interface GeneralCategoryInterface {
    int baseId = 99;

    GeneralSubCategoryInterface addGeneralSub(Map<Integer, Object> subs );

}
