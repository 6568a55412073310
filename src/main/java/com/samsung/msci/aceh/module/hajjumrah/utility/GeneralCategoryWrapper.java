/*
 * Binds one category JSON object into a GeneralCategory. Jackson calls the annotated setters for
 * the "icon", "title" and "sub_category" keys, and each setter writes into the single
 * GeneralCategory made by the constructor. getCategory hands that object out once binding is done.
 * Unknown keys are ignored, and null fields are left out when serializing.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategory;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategoryInterface;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralSubCategory;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralCategoryWrapper {

    private GeneralCategory general;

    /**
     * The category must exist before Jackson calls any setter, since every setter delegates to it.
     */
    public GeneralCategoryWrapper() {
        this.general = new GeneralCategory();
    }

    @JsonSetter("icon")
    public void setImageUrl(String icon) {
        this.general.setImageUrl(icon);
    }

    @JsonSetter("title")
    public void setTitle(String title) {
        this.general.setTitle(title);
    }

    public void setGroupId(int groupId) {
        this.general.setGroupId(groupId);
    }

    @JsonSetter("sub_category")
    public void setSubCategory(List<Map<String, Object>> subCategories) {
        // Each sub-category map is written back to JSON text and read again as a
        // GuidanceSubWrapper, so that class's own bindings apply. Its title, image and cards then
        // become one GeneralSubCategory on the category.
        ObjectMapper mapper = new ObjectMapper();
        try {
            for (Map<String, Object> subCategory : subCategories) {
                String subCat;
                subCat = mapper.writeValueAsString(subCategory);
                GuidanceSubWrapper sub = mapper.readValue(
                        subCat, new TypeReference<GuidanceSubWrapper>() {
                });
                general.addGeneralSub(GeneralSubCategory.createMap(
                        sub.getTitle(),
                        sub.getImage(),
                        sub.getCards()));
            }
        } catch (Exception e) {
            // Any failure, including a null list, ends the loop here without rethrowing;
            // sub-categories added before the failure stay on the category.
            e.printStackTrace();
        }
    }

    public GeneralCategoryInterface getCategory() {
        return this.general;
    }

    public static String stringID(int id) {
        switch (id) {
            case 100:
                return "id-guidance";
            case 101:
                return "id-doa";
            default:
                Log.d("DEBUG", "please add id to General Wrapper class ");
                // Unknown ids yield the four-letter text "null", not a null reference.
                return "null";
        }
    }

}
