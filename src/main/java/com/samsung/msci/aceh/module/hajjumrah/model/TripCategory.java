/*
 * A trip category that holds its TripSub subcategories in memory. mapCursor fills only the id,
 * title and icon from a row, so subcategories must be attached afterwards through addSubCategory.
 * Equality and hashing use the id, title and image url. TripSub has its own column list taken from
 * the subcategory table, plus a selected page that is kept only in memory.
 */
package com.samsung.msci.aceh.module.hajjumrah.model;

import android.database.Cursor;

import com.samsung.msci.aceh.module.hajjumrah.database.HajjTripSubcategoryTable;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TripCategory implements Serializable {


	private static final long serialVersionUID = 1L;

	/**
	 * Ordered as mapCursor reads them: id at index 0, title at 1 and icon at 2.
	 */
	public static final String[] DB_COLUMNS = 
			new String[] { "id", "cat_title", "cat_icon" };

    private long categoryId;
	private String title;
	private String imageUrl;

	/**
	 * getSubCategories returns this same list, so changes made by callers show up here.
	 */
	List<TripSub> subCategories = new ArrayList<TripSub>();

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
	 * Builds a subcategory, appends it and returns it; its id and category id stay 0 until set.
	 */
	public TripSub addSubCategory(String name, String desc, String imageUrl) {
        TripSub subCat = new TripSub(name, desc, imageUrl);
		subCategories.add(subCat);
        return subCat;
	}

	public void addSubCategory(TripSub sub) {
		subCategories.add(sub);
	}

	public List<TripSub> getSubCategories() {
		return subCategories;
	}
	
	public static TripCategory mapCursor(Cursor cursor) {
		TripCategory category = new TripCategory();
        category.setCategoryId(cursor.getLong(0));
        category.setTitle(cursor.getString(1));
        category.setImageUrl(cursor.getString(2));

		return category;
	}


	@Override
	public String toString() {
		// Appends each subcategory's own toString followed by a newline.
		StringBuffer sub = new StringBuffer();
		for (int i = 0; i < subCategories.size(); i++) {
			sub.append(subCategories.get(i));
			sub.append("\n");
		}
		return "[ category title:" + this.title + ", imageUrl:" + this.imageUrl + " , "
				+ sub.toString() + "]";
	}

    /**
     * Returns 0 only when id, title and image url all match (two nulls match), and 1 for any
     * mismatch.
     */
    public int compareTo(TripCategory another) {
        CommonUtility.throwNullMessage(another);
        boolean result = another.getCategoryId() == this.getCategoryId()
                && Objects.equals(another.getTitle(), this.getTitle())
                && Objects.equals(another.getImageUrl(), this.getImageUrl());
        return result ? 0 : 1;
    }

    @Override
    public boolean equals(Object another) {
        // Because compareTo returns 0 only on a full match, equals holds exactly when the id,
        // title and image url all match.
        return  another instanceof TripCategory
                && this.compareTo((TripCategory) another ) == 0;
    }

    @Override
    public int hashCode() {
        // The category id is counted twice, weighted 8 and 1, next to the weighted title and image
        // hashes. For example, id 2 with a null title and image gives 16 + 2 = 18, which fits in
        // an int unchanged.
        long n = (
                ((this.getTitle() == null ? 0 : this.getTitle().hashCode()) * 32 % Integer.MAX_VALUE
                        + (this.getImageUrl() == null ? 0 : this.getImageUrl().hashCode()) * 16 % Integer.MAX_VALUE
                        + this.getCategoryId() * 8 % Integer.MAX_VALUE
                        + this.getCategoryId() % Integer.MAX_VALUE)
        );
        return (int) n;
    }

    public static class TripSub implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * These four names come from the subcategory table in the order TripSub.mapCursor reads
		 * them; cat_id is not among them.
		 */
		public static final String[] DB_COLUMNS =
			new String[] { HajjTripSubcategoryTable.COL_ID,
                    HajjTripSubcategoryTable.COL_TITLE,
                    HajjTripSubcategoryTable.COL_DESC,
                    HajjTripSubcategoryTable.COL_IMAGE_URL
            };

        private long id = 0;
        private long categoryId = 0;
		private String title;
		private String description;
		private String imageUrl;

        /**
         * Not a database column: it stays at 0 unless set and is not read by mapCursor.
         */
        private int selectedPage = 0;

		public TripSub() {}

		public TripSub(String title, String description, String imageUrl) {
			this.title = title;
			this.description = description;
			this.imageUrl = imageUrl;
		}

        private TripSub(long id, String title, String description, String imageUrl) {
            this(title, description, imageUrl);
            this.id = id;
        }

        public void setSelectedPage(int page) {
            this.selectedPage = page;
        }

        public int getSelectedPage() {
            return this.selectedPage;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return this.id;
        }

        public long getCategoryId() {
            return categoryId;
        }


        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        public String getTitle() {
			return title;
		}

        public String getDescription() {
			return description;
		}

        public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

        /**
         * Reads the current row by position through the private constructor, so the row id is set.
         * The category id is not among these columns and stays 0.
         */
        public static TripSub mapCursor(Cursor cursor) {
            return new TripSub(
                    cursor.getLong(0), // id
                    cursor.getString(1), // cat title
                    cursor.getString(2), // description
                    cursor.getString(3)); //image
        }

        @Override
        public String toString() {
            return "[ subcategory id " + this.getId() +
                    " ,  category id " + this.getCategoryId() +
                    " ,  title " + this.getTitle() +
                    " ,  description " + this.getDescription() +
                    " ,  image url " + this.getImageUrl() +
                    " ,  selected page " + this.getSelectedPage() + "]";
        }
    }
}
