/*
 * Imports hajj and umrah guide data and turns it into views. JSON category lists are parsed with
 * Jackson and written as category, subcategory and mapping rows through the ContentResolver or the
 * module datastore. Joined cursor rows are read back and folded into category objects with their
 * subcategories. Those objects are then inflated into card layouts added to a caller's root
 * layout. Around this sit smaller helpers: thumbnail decoding, network checks with an HTTP ping
 * run by PingAsync off the main thread, text truncation, font loading and a database copy to
 * external storage. State shared between methods lives only in static fields: the mapper, the
 * truncation limits and the four trip titles.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.database.HajjDatabaseHelper;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCategory;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralSubCategory;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralSubCategoryInterface;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory.TripSub;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjGuideListItemView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.SubContentTextView;
import com.samsung.msci.aceh.utility.progressiveservice.WorkUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so every method behaves the same whichever object it is called on.
 */
public class CommonUtility {

    /**
     * Read by getInstance.
     */
    private static CommonUtility instance;
    /**
     * One Jackson mapper, created at class load, is shared by both JSON import paths to bind the
     * "categories" array into wrapper lists.
     */
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * Asset paths for setFont callers; the layout builders below pass the regular-font path as a
     * literal instead.
     */
    public static String robotoBoldCondense = "fonts/RobotoCondensed-Bold.ttf";
    public static String robotoRegular = "fonts/Roboto-Regular.ttf";
    /**
     * Truncation limits used by setTextTruncated, counted in Java chars before the "[...]" marker
     * is appended: 30 for titles and 240 for card body text.
     */
    private static int MAX_CHAR_CARD_TITLE = 30;
    private static int MAX_CHAR_CARD_CONTENT_DISPLAY = 240;

    /**
     * Database file name; exportDb builds its source path with the same file name written out in
     * full.
     */
    private static String SAMPLE_DB_NAME = "hajj_umrah.db";

    /**
     * addTripSubCategory compares subcategory titles against these four with exact, case-sensitive
     * equals to pick one of four description strings; any other title hides the description view.
     */
    private static final String subTripTitle1 = "Haji Gelombang I";
    private static final String subTripTitle2 = "Haji Gelombang II";
    private static final String subTripTitle3 = "Bermula dari Madinah";
    private static final String subTripTitle4 = "Bermula dari Jeddah";
    /**
     * Private so that objects are obtained only through getInstance.
     */
    private CommonUtility() {
        /* must not be called */
    }
    /**
     * Returns the stored instance when the static field is set and otherwise constructs a new
     * object; with no instance state, callers get the same behaviour either way.
     */
    public static CommonUtility getInstance() {
        if (instance == null) {
            return new CommonUtility();
        }

        return instance;
    }

    /**
     * Same guard with a default message.
     */
    public static final boolean throwNullMessage(Object obj) {
        return throwNullMessage(obj, "object must not be null");
    }

    /**
     * Returns true for a non-null object so it can sit inside boolean expressions; for null it
     * throws IllegalArgumentException carrying msg rather than returning false.
     */
    public static final boolean throwNullMessage(Object obj, String msg) {
        if (obj == null) {
            throw new IllegalArgumentException(msg);
        } else {
            return true;
        }
    }

    /**
     * Delegates to WorkUtility with its boolean argument set to true.
     */
    public static boolean checkInternetConnectionUsingWifi(Activity a) {
        return WorkUtility.checkInternetConnection(a, true);
    }

    /**
     * True for odd indices: 3 % 2 = 1 > 0. In Java a negative odd index gives -1 % 2 = -1, so it
     * is reported as not odd.
     */
    public static final boolean isAnOddItem(int index) {
        return (index % 2) > 0;
    }

    /**
     * For each trip category, inflates a row layout chosen by index parity and fills its title and
     * thumbnail. It then adds the category's subcategory buttons and appends the row to
     * ll_root_layout. Existing children are kept. The context must be an Activity because the
     * inflater is taken from it.
     */
    public void addHajjCategory(Context context, View v,
                                List<TripCategory> categoryList) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_root_layout);
        for (int x = 0; x < categoryList.size(); x++) {
            LinearLayout content;
            // Index 0 gets the _odd layout and index 1 the _even layout, so layout names run
            // opposite to isAnOddItem's result.
            if (isAnOddItem(x)) {
                content = (LinearLayout) ((Activity) context)
                        .getLayoutInflater().inflate(
                                R.layout.hajj_umrah_content_even, null);
            } else {
                content = (LinearLayout) ((Activity) context)
                        .getLayoutInflater().inflate(
                                R.layout.hajj_umrah_content_odd, null);
            }
            TextView title = (TextView) content
                    .findViewById(R.id.tv_content_title);

            title.setText(categoryList.get(x).getTitle());
            ImageView iv_content = (ImageView) content
                    .findViewById(R.id.iv_content_image);
            String imageUrl = categoryList.get(x).getImageUrl();
            Log.d("DEBUG", "warning image url : " + imageUrl);
            // The image is decoded from the local hajj asset file resolved from imageUrl, using a
            // power-of-two sample size so the longer side ends up roughly between 500 and 1000
            // pixels. A failure to open or read the file is logged and the row is still added.
            try {
                iv_content.setImageBitmap(getThumbnail(context, Uri
                        .fromFile(DownloadUtility.getHajjAssetPath(imageUrl)),
                        500));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("DEBUG", "addHajjCategory : " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DEBUG", "addHajjCategory : " + e.getMessage());
            }

            // Subcategory buttons go into this row's ll_sub_content_hajj before the row itself is
            // attached to the root.
            addHajjSubCategory(context, content, categoryList.get(x)
                    .getCategoryId(), categoryList.get(x).getSubCategories());

            parent.addView(content);
        }

    }

    /**
     * Adds one SubContentTextView per TripSub to the ll_sub_content_hajj layout found inside v.
     * Each view stores its TripSub and uses the title as its visible text. With weight 1 on every
     * child, the layout's spare space is shared equally among them.
     */
    public void addHajjSubCategory(Context context, View v, long cat_id,
                                   List<TripSub> subCat) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_sub_content_hajj);
        // One LayoutParams object is reused for every child, so changing it after the loop would
        // affect all of them at once.
        LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_child.weight = 1;
        params_child.gravity = Gravity.CENTER;
        for (int x = 0; x < subCat.size(); x++) {
            SubContentTextView item = new SubContentTextView(context);
            item.setmOddSubContent(true);
            item.getTvSubContentTitle().setText("Even");

            item.getTvSubContentTitle().setText(
                    subCat.get(x).getTitle());
            item.setTripSub(subCat.get(x));
            item.setLayoutParams(params_child);

            parent.addView(item);
        }
    }

    /**
     * Forwards the category and its position to the module datastore.
     */
    public void addGuideCategory(Context context, GeneralCategory category,
                                 int sequence) {
        HajjModuleDatastore.getDatastore(context).addGuideCategory(category,
                sequence);
    }

    /**
     * Forwards to the datastore's mapGuide with the same position used when the category was
     * added.
     */
    public void addMapGuideCategory(Context context, GeneralCategory category,
                                    int sequence) {
        HajjModuleDatastore.getDatastore(context)
                .mapGuide(category, sequence);
    }

    /**
     * Clears ll_root_layout, then appends cards directly into the root. Only categories whose
     * group id is zero or more produce cards, one card per subcategory that has guide cards.
     */
    public void addGeneralCategory2(Context context, View v,
                                    List<GeneralCategory> categoryList) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_root_layout);
        parent.removeAllViews();

        for (int x = 0; x < categoryList.size(); x++) {
            if (categoryList.get(x).getGroupId() > -1) {

                // The group id is turned into an int through its decimal string, so a value
                // outside int range would throw NumberFormatException.
                addGeneralSubCategory2(
                        context,
                        parent,
                        categoryList.get(x).getCategoryId(),
                        (List<GeneralSubCategory>) categoryList.get(x)
                                .getGuideSubs(), Integer
                                .parseInt("" + categoryList.get(x).getGroupId()));

            }
        }
    }

    /**
     * Clears ll_root_layout and builds trip cards for every category whose id is zero or more. The
     * category id is passed as an int via its string form, so an id above Integer.MAX_VALUE throws
     * NumberFormatException.
     */
    public void addTripCategory(Context context, View v,
                                List<TripCategory> categoryList) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_root_layout);
        parent.removeAllViews();

        for (int x = 0; x < categoryList.size(); x++) {
            if (categoryList.get(x).getCategoryId() > -1) {
                addTripSubCategory(context, parent, categoryList.get(x)
                                .getCategoryId(),
                        categoryList.get(x).getSubCategories(), Integer
                                .parseInt("" + categoryList.get(x).getCategoryId()));
            }
        }
    }

    /**
     * Builds a single card headed by the hajj_doa string and adds it to the cleared root first.
     * Guide-card rows from every qualifying category and subcategory are then appended into that
     * one card's list. Because addDoaCardListItem alternates backgrounds by the list's current
     * child count, the striping continues unbroken across subcategories.
     */
    public void displayDoaCard(Context context, View v, List<GeneralCategory> categoryList) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_root_layout);
        parent.removeAllViews();
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied; addView later gives it default parameters.
        LinearLayout child_guide_content = (LinearLayout) ((Activity) context)
                .getLayoutInflater().inflate(R.layout.card_hajj_umrah_content,
                        null);
        TextView guide_sub_title = (TextView) child_guide_content
                .findViewById(R.id.guide_sub_title);
        LinearLayout guide_sub_contents = (LinearLayout) child_guide_content
                .findViewById(R.id.guide_sub_contents);
        guide_sub_title.setText(context.getResources().getString(R.string.hajj_doa));
        guide_sub_title.setTypeface(Typeface.createFromAsset(
                context.getAssets(), "fonts/Roboto-Regular.ttf"));
        // Attached before its list is filled; rows added afterwards still appear because they go
        // into a view already in the tree.
        parent.addView(child_guide_content);
        for (int x = 0; x < categoryList.size(); x++) {
            if (categoryList.get(x).getGroupId() > -1) {
                addDoaCardListItem(
                        context,
                        guide_sub_contents,
                        categoryList.get(x).getCategoryId(),
                        (List<GeneralSubCategory>) categoryList.get(x)
                                .getGuideSubs(), Integer
                                .parseInt("" + categoryList.get(x).getGroupId()));
            }
        }
    }

    /**
     * Like addHajjCategory but for general categories. It skips categories with a negative group
     * id and does not clear the root. It also stamps the group id onto each subcategory.
     */
    public void addGeneralCategory(Context context, View v,
                                   List<GeneralCategory> categoryList) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_root_layout);

        for (int x = 0; x < categoryList.size(); x++) {

            if (categoryList.get(x).getGroupId() > -1) {

                LinearLayout content;
                // Parity uses x over the whole list, skipped categories included. With group ids
                // [-1, 2, 3], index 1 gets the _even layout and index 2 the _odd layout.
                if (isAnOddItem(x)) {
                    content = (LinearLayout) ((Activity) context)
                            .getLayoutInflater().inflate(
                                    R.layout.hajj_umrah_content_even, null);
                } else {
                    content = (LinearLayout) ((Activity) context)
                            .getLayoutInflater().inflate(
                                    R.layout.hajj_umrah_content_odd, null);
                }

                TextView title = (TextView) content
                        .findViewById(R.id.tv_content_title);

                title.setText(categoryList.get(x).getTitle());
                ImageView iv_content = (ImageView) content
                        .findViewById(R.id.iv_content_image);
                String imageUrl = categoryList.get(x).getImageUrl();
                Log.d("DEBUG", "warning image url : " + imageUrl);
                try {
                    iv_content
                            .setImageBitmap(getThumbnail(context, Uri
                                    .fromFile(DownloadUtility
                                            .getHajjAssetPath(imageUrl)), 500));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("DEBUG", "addHajjCategory : " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("DEBUG", "addHajjCategory : " + e.getMessage());
                }

                // The five-argument overload is chosen so that each subcategory also receives the
                // category's group id as its type.
                addGeneralSubCategory(
                        context,
                        content,
                        categoryList.get(x).getCategoryId(),
                        (List<GeneralSubCategory>) categoryList.get(x)
                                .getGuideSubs(), Integer
                                .parseInt("" + categoryList.get(x).getGroupId()));
                parent.addView(content);

            } else {
                Log.d("DEBUG", "Group ID -1");
            }

        }
    }

    /**
     * For each subcategory, inflates a card and queries the datastore for its guide cards. Each
     * cursor row becomes one HajjGuideListItemView in the card's list. A card is attached to
     * parent_guide_content only when its cursor has at least one row. Every element of subCat must
     * be a GeneralSubCategory, otherwise the cast throws ClassCastException.
     */
    public void addGeneralSubCategory2(Context context,
                                       LinearLayout parent_guide_content, long cat_id,
                                       List<? extends GeneralSubCategoryInterface> subCat, int group_id) {

        for (int x = 0; x < subCat.size(); x++) {

            LinearLayout child_guide_content = (LinearLayout) ((Activity) context)
                    .getLayoutInflater().inflate(
                            R.layout.card_hajj_umrah_content, null);

            TextView guide_sub_title = (TextView) child_guide_content
                    .findViewById(R.id.guide_sub_title);
            LinearLayout guide_sub_contents = (LinearLayout) child_guide_content
                    .findViewById(R.id.guide_sub_contents);

            // Typeface.createFromAsset runs once per card, loading the font asset each time.
            guide_sub_title.setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf"));

            GeneralSubCategory category = (GeneralSubCategory) subCat.get(x);
            long sub_category_id = category.getId();
            HajjModuleDatastore hajjData = HajjModuleDatastore
                    .getDatastore(context);
            // Cursor columns are read by position: 2 is the image URL, 3 the card title and 4 the
            // description.
            Cursor c = hajjData.getGuideCards(sub_category_id);
            if (c != null) {
                // An empty cursor is closed and its card dropped; a null cursor also adds nothing
                // for this subcategory.
                if (!c.moveToFirst()) {
                    c.close();
                    continue;
                }
                guide_sub_title.setText(category.getTitle());
                // The stripe counter restarts for each card, so every card's first row gets the
                // even selector.
                int background = 0;
                do {
                    String card_title = c.getString(3);
                    String card_desc = c.getString(4);
                    String imageUrl = c.getString(2);

                    try {
                        HajjGuideListItemView card_list_item = new HajjGuideListItemView(
                                context, card_title, card_desc, imageUrl, context.getResources().getString(R.string.hajj_guide));
                        if (background % 2 == 0) {
                            card_list_item
                                    .setBackgroundResource(R.drawable.card_list_item_bg_selector_even);
                        } else {
                            card_list_item
                                    .setBackgroundResource(R.drawable.card_list_item_bg_selector_odd);
                        }
                        background++;
                        guide_sub_contents.addView(card_list_item);
                    } catch (Resources.NotFoundException e) {
                        Log.e("CommonUtility", e.getMessage());
                    }
                } while (c.moveToNext());

                // The card is attached after the loop and the cursor closed; the caller's layout
                // only ever receives filled cards.
                parent_guide_content.addView(child_guide_content);
                c.close();
            }
        }
    }

    /**
     * Trip version of the card builder. Each TripSub gets a card whose description is chosen by
     * exact title match. Rows come from the datastore's trip subcategory cursor, with column 0 as
     * the title and column 1 as the image URL. As above, a card is attached only when its cursor
     * has rows.
     */
    public void addTripSubCategory(Context context,
                                   LinearLayout parent_guide_content, long cat_id,
                                   List<TripSub> subCat, int group_id) {

        for (int x = 0; x < subCat.size(); x++) {

            LinearLayout child_guide_content = (LinearLayout) ((Activity) context)
                    .getLayoutInflater().inflate(
                            R.layout.card_hajj_umrah_content, null);

            TextView guide_sub_title = (TextView) child_guide_content
                    .findViewById(R.id.guide_sub_title);
            TextView guide_sub_desc = (TextView) child_guide_content
                    .findViewById(R.id.guide_sub_desc);
            LinearLayout guide_sub_contents = (LinearLayout) child_guide_content
                    .findViewById(R.id.guide_sub_contents);
            // One typeface instance is shared by the title and description of the same card.
            Typeface type_regular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            guide_sub_title.setTypeface(type_regular);
            guide_sub_desc.setTypeface(type_regular);
            TripSub tripSub = subCat.get(x);
            long sub_category_id = tripSub.getId();
            HajjModuleDatastore hajjData = HajjModuleDatastore
                    .getDatastore(context);
            // The description is chosen before the cursor is examined, but it only becomes visible
            // if the card is later attached because rows exist.
            Cursor c = hajjData.getTripSubcategories(sub_category_id);

            guide_sub_title.setText(tripSub.getTitle());
            guide_sub_desc.setVisibility(View.VISIBLE);
            if(subTripTitle1.equals(tripSub.getTitle())){
                try {
                    guide_sub_desc.setText(context.getResources().getString(R.string.tripcategorydesc1));
                } catch (Resources.NotFoundException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            } else if (subTripTitle2.equals(tripSub.getTitle())) {
                try {
                    guide_sub_desc.setText(context.getResources().getString(R.string.tripcategorydesc2));
                } catch (Resources.NotFoundException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            } else if (subTripTitle3.equals(tripSub.getTitle())) {
                try {
                    guide_sub_desc.setText(context.getResources().getString(R.string.tripcategorydesc3));
                } catch (Resources.NotFoundException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            } else if (subTripTitle4.equals(tripSub.getTitle())) {
                try {
                    guide_sub_desc.setText(context.getResources().getString(R.string.tripcategorydesc4));
                } catch (Resources.NotFoundException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            } else { //alternate
                try {
                    guide_sub_desc.setVisibility(View.GONE);
                } catch (Resources.NotFoundException e) {
                    Log.e("CommonUtility", e.getMessage());
                }
            }

            if (c != null) {
                if (!c.moveToFirst()) {
                    c.close();
                    continue;
                }
                int background = 0;

                do {
                    String titleName = c.getString(0);
                    String imageUrl = c.getString(1);
                    // Trip rows pass an empty description and a null label, unlike the guide rows.
                    HajjGuideListItemView card_list_item = new HajjGuideListItemView(
                            context, titleName, "", imageUrl, null);
                    // Each item records its zero-based position within its card; the third row
                    // gets 2.
                    card_list_item.setSelectedPage(background);
                    // Every row in a card carries the same TripSub object.
                    card_list_item.setTripSub(tripSub);
                    if (background % 2 == 0) {
                        card_list_item
                                .setBackgroundResource(R.drawable.card_list_item_bg_selector_even);
                    } else {
                        card_list_item
                                .setBackgroundResource(R.drawable.card_list_item_bg_selector_odd);
                    }
                    background++;
                    guide_sub_contents.addView(card_list_item);
                } while (c.moveToNext());

                parent_guide_content.addView(child_guide_content);
                c.close();
            }
        }
    }

    /**
     * Appends guide-card rows straight into parent_guide_content, with no card wrapper per
     * subcategory. Subcategories with empty or null cursors contribute nothing.
     */
    public void addDoaCardListItem(Context context,
                                   LinearLayout parent_guide_content, long cat_id,
                                   List<? extends GeneralSubCategoryInterface> subCat, int group_id) {
        for (int x = 0; x < subCat.size(); x++) {

            GeneralSubCategory category = (GeneralSubCategory) subCat.get(x);
            long sub_category_id = category.getId();
            HajjModuleDatastore hajjData = HajjModuleDatastore
                    .getDatastore(context);
            Cursor c = hajjData.getGuideCards(sub_category_id);
            if (c != null) {
                if (!c.moveToFirst()) {
                    c.close();
                    continue;
                }

                do {
                    String card_title = c.getString(3);
                    String card_desc = c.getString(4);
                    String imageUrl = c.getString(2);
                    try {
                        HajjGuideListItemView card_list_item = new HajjGuideListItemView(
                                context, card_title, card_desc, imageUrl, context.getResources().getString(R.string.hajj_doa));
                        // Stripe colour follows the parent's current child count, so it carries on
                        // across subcategories and calls. If the parent already holds 3 rows, the
                        // next gets the odd selector.
                        if (parent_guide_content.getChildCount() % 2 == 0) {
                            card_list_item
                                    .setBackgroundResource(R.drawable.card_list_item_bg_selector_even);
                        } else {
                            card_list_item
                                    .setBackgroundResource(R.drawable.card_list_item_bg_selector_odd);
                        }
                        parent_guide_content.addView(card_list_item);

                    } catch (Resources.NotFoundException e) {
                        Log.e("CommonUtility", e.getMessage());
                    }

                } while (c.moveToNext());

                c.close();
            }

        }
    }

    /**
     * Same as the five-argument overload except that the subcategory's category type is left
     * unchanged.
     */
    public void addGeneralSubCategory(Context context, View v, long cat_id,
                                      List<? extends GeneralSubCategoryInterface> subCat) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_sub_content_hajj);
        LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_child.weight = 1;
        params_child.gravity = Gravity.CENTER;
        for (int x = 0; x < subCat.size(); x++) {
            SubContentTextView item = new SubContentTextView(context);
            item.setmOddSubContent(true);
            item.getTvSubContentTitle().setText("Even");

            item.getTvSubContentTitle().setText(
                    ((GeneralSubCategory) subCat.get(x)).getTitle());

            item.setGeneralSub((GeneralSubCategory) subCat.get(x));
            item.setLayoutParams(params_child);

            parent.addView(item);
        }
    }

    /**
     * Writes group_id into each GeneralSubCategory before attaching it, so the caller's model
     * objects are changed in place.
     */
    public void addGeneralSubCategory(Context context, View v, long cat_id,
                                      List<? extends GeneralSubCategoryInterface> subCat, int group_id) {
        LinearLayout parent = (LinearLayout) v
                .findViewById(R.id.ll_sub_content_hajj);
        LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params_child.weight = 1;
        params_child.gravity = Gravity.CENTER;
        for (int x = 0; x < subCat.size(); x++) {

            SubContentTextView item = new SubContentTextView(context);
            item.setmOddSubContent(true);
            item.getTvSubContentTitle().setText("Even");

            GeneralSubCategory subCategory = ((GeneralSubCategory) subCat
                    .get(x));
            subCategory.setGeneralCategoryType(group_id);
            item.getTvSubContentTitle().setText(subCategory.getTitle());
            item.setGeneralSub(subCategory);
            item.setLayoutParams(params_child);

            parent.addView(item);

        }

    }

    /**
     * Parses the "categories" array of source into category objects and tags each with
     * categoryIndexGroup. In a first pass it registers each one with the datastore at its list
     * position. A second pass then calls mapGuide for each with the same positions. Any exception
     * is logged and null returned, so callers must handle null. Datastore writes made before the
     * failure remain.
     */
    public List<GeneralCategory> addGeneralFromJsons(Context context,
                                                     int categoryIndexGroup, String source) {

        try {
            JSONObject jsonObjects = new JSONObject(source);
            JSONArray categories = jsonObjects.getJSONArray("categories");
            // The JSONArray is serialised back to a string so Jackson can bind it; a missing
            // "categories" key throws JSONException, which ends in the null return.
            List<GeneralCategoryWrapper> generals = mapper.readValue(
                    categories.toString(),
                    new TypeReference<List<GeneralCategoryWrapper>>() {
                    });
            List<GeneralCategory> categoryList = new ArrayList<GeneralCategory>();
            int x = 0;

            for (GeneralCategoryWrapper str : generals) {
                GeneralCategory category = (GeneralCategory) str.getCategory();
                category.setGroupId(categoryIndexGroup);
                getInstance().addGuideCategory(context, category, x);
                categoryList.add(category);
                x++;

            }

            // The position counter is reset so that mapGuide sees the same sequence numbers as
            // addGuideCategory did: 0, 1, 2 and so on.
            x = 0;
            for (GeneralCategory category : categoryList) {
                Log.d("DEBUG", "hasil : " + category);
                getInstance().addMapGuideCategory(context, category, x);
                x++;
            }

            return categoryList;
        } catch (Exception e) {
            Log.e("DEBUG", "initGuideContetnt : " + e.getMessage());
            return null;
        }

    }

    /**
     * Overload told apart from the list-returning one only by parameter order. It inserts one
     * category row per parsed category, then its subcategory rows keyed by the new category id.
     * Each subcategory then gets one mapping row per card id. Exceptions are logged and stop the
     * import, and rows already inserted stay in place.
     */
    public void addGeneralFromJsons(Context context, String source,
                                    int categoryIndexGroup) {
        final String CATEGORY_TITLE = "cat_title";
        final String CATEGORY_ICON = "cat_icon";
        final String CATEGORY_ORDER = "cat_order";
        final String CATEGORY_GROUP = "cat_group";
        final String CATEGORY_ID = "cat_id";
        final String SUB_CATEGORY_ID = "sub_category_id";
        final String CARD_ORDER = "card_order";
        final String CARD_ID = "card_id";
        try {
            JSONObject jsonObjects = new JSONObject(source);
            JSONArray categories = jsonObjects.getJSONArray("categories");
            List<GeneralCategoryWrapper> generals = mapper.readValue(
                    categories.toString(),
                    new TypeReference<List<GeneralCategoryWrapper>>() {
                    });

            for (int subCatIndex = 0; subCatIndex < generals.size(); subCatIndex++) {

                GeneralCategory category = (GeneralCategory) generals.get(subCatIndex)
                        .getCategory();

                ContentValues c = new ContentValues();
                c.put(CATEGORY_TITLE, category.getTitle());
                c.put(CATEGORY_GROUP, categoryIndexGroup);
                c.put(CATEGORY_ICON, category.getImageUrl());
                // cat_order is the category's position in the JSON array, starting at 0.
                c.put(CATEGORY_ORDER, subCatIndex);

                // ContentUris.parseId reads the last path segment of the returned Uri as a long. A
                // null Uri from insert causes a RuntimeException, which the catch below logs
                // before ending the whole import.
                long categoryId = ContentUris
                        .parseId(context
                                .getContentResolver()
                                .insert(HajjDatabaseHelper.HAJJ_CATEGORY_CONTENT_URI, c));

                // Subcategories are written only when the category id is zero or more.
                if (categoryId > -1) {
                    for (int index = 0; index < category.getGuideSubs()
                            .size(); index++) {
                        GeneralSubCategory subCat = (GeneralSubCategory) category.getGuideSubs()
                                .get(index);
                        ContentValues subcat = new ContentValues();
                        subcat.put(CATEGORY_TITLE, subCat.getTitle());
                        // Subcategory rows reference the id the provider just assigned, not any id
                        // from the JSON.
                        subcat.put(CATEGORY_ID, categoryId);
                        subcat.put(CATEGORY_ORDER, index);
                        long subcatId = ContentUris
                                .parseId(context
                                        .getContentResolver()
                                        .insert(HajjDatabaseHelper.HAJJ_SUBCATEGORY_CONTENT_URI,
                                                subcat));

                        if (subcatId > -1) {
                            for (int mappingIndex = 0; mappingIndex < subCat
                                    .getCards().length; mappingIndex++) {
                                ContentValues mappingValues = new ContentValues();

                                mappingValues.put(SUB_CATEGORY_ID, subcatId);
                                mappingValues.put(CARD_ID,
                                        subCat.getCards()[mappingIndex]);
                                // card_order is the card's index in the subcategory's cards array,
                                // so [x, y] stores x at 0 and y at 1.
                                mappingValues.put(CARD_ORDER, mappingIndex);

                                long mappingId = ContentUris
                                        .parseId(context
                                                .getContentResolver()
                                                .insert(HajjDatabaseHelper.HAJJ_MAPPING_CONTENT_URI,
                                                        mappingValues));
                                Log.d("HajjGeneralProvider", "category id : "
                                        + categoryId + " category title : "
                                        + category.getTitle()
                                        + " subcategory id : " + subcatId
                                        + " title : " + subCat.getTitle()
                                        + " mapping id : " + mappingId);
                            }
                        }

                    }
                }

            }
        } catch (RuntimeException e) {
            Log.e("DEBUG", "initGuideContent : " + e.getMessage());
        } catch (JSONException e) {
            Log.e("DEBUG", "initGuideContent : " + e.getMessage());
        } catch (IOException e) {
            Log.e("DEBUG", "initGuideContent : " + e.getMessage());
        }
    }

    /**
     * Runs two passes. The first inserts every trip and its subtrip rows, with subtrips keyed by
     * the returned trip id. The second inserts day and card mapping rows through mapCardToTrip for
     * every mapping in every wrapper. JSON, binding and runtime failures are logged and end the
     * import, leaving earlier rows in place.
     */
    public void addTripFromJsons(Context context, String src) {

        final String CATEGORY_TITLE = "cat_title";
        final String CATEGORY_DESC = "cat_desc";
        final String CATEGORY_IMAGE_URL = "cat_image_url";
        final String CATEGORY_ICON = "cat_icon";
        final String CATEGORY_ORDER = "cat_order";
        final String CATEGORY_ID = "cat_id";

        try {
            JSONObject jsonObjects = new JSONObject(src);
            JSONArray categories = jsonObjects.getJSONArray("categories");
            List<TripWrapper> generals = mapper.readValue(categories.toString(),
                    new TypeReference<List<TripWrapper>>() {
                    });

            Log.d("DEBUG", "#1 categories size() : " + generals.size());

            for (int subCatIndex = 0; subCatIndex < generals.size(); subCatIndex++) {

                TripCategory category = generals.get(subCatIndex).getCategory();

                ContentValues c = new ContentValues();
                c.put(CATEGORY_TITLE, category.getTitle());
                c.put(CATEGORY_ICON, category.getImageUrl());
                // cat_order is the trip's index in the JSON array.
                c.put(CATEGORY_ORDER, subCatIndex);

                long tripId = ContentUris
                        .parseId(context
                                .getContentResolver()
                                .insert(HajjDatabaseHelper.HAJJ_TRIP_CONTENT_URI, c));

                Log.d("DEBUG", "#1 subcategories size() : " + category.getSubCategories().size());

                if (tripId > -1) {
                    for (int x = 0; x < category.getSubCategories().size(); x++) {

                        TripSub subCat = category.getSubCategories().get(x);

                        ContentValues subValues = new ContentValues();
                        subValues.put(CATEGORY_TITLE, subCat.getTitle());
                        subValues.put(CATEGORY_DESC, subCat.getDescription());
                        subValues.put(CATEGORY_IMAGE_URL, subCat.getImageUrl());
                        // Subtrip rows point at the trip's provider-assigned row id.
                        subValues.put(CATEGORY_ID, tripId);
                        subValues.put(CATEGORY_ORDER, x);
                        long subcatId = ContentUris
                                .parseId(context
                                        .getContentResolver()
                                        .insert(HajjDatabaseHelper.HAJJ_TRIPSUB_CONTENT_URI,
                                                subValues));

                        if (subcatId > -1) {
                            Log.d("HajjGeneralProvider", "category id : "
                                    + tripId + " category title : "
                                    + category.getTitle() + " subcategory id : "
                                    + subcatId + " title : " + subCat.getTitle());
                        }

                    }

                }

            }


            // Mapping rows are inserted only after all trip and subtrip rows exist. Their
            // sub_category_id comes from getSubId on the parsed mapping, not from insert results.
            for (int subCatIndex = 0; subCatIndex < generals.size(); subCatIndex++) {

                List<TripMapping> mappingList = generals.get(subCatIndex).getMappings();
                Log.d("DEBUG","#1 mapping size() : "+mappingList.size());

                for(TripMapping tripMapping : mappingList){

                    Log.d("DEBUG","#1 TripMapping id : "+tripMapping.getSubId());
                    mapCardToTrip(context, tripMapping);

                }

            }

        } catch (JSONException e) {
            Log.e("DEBUG", "initGuideContetnt : " + e.getMessage());
        } catch (IOException e) {
            Log.e("DEBUG", "initGuideContetnt : " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e("DEBUG", "initGuideContetnt : " + e.getMessage());
        }
    }

    /**
     * Inserts one trip-mapping row per card per day. Each row holds the sub id, the card id, the
     * day index, the card's index within that day and the day title. Days [[a, b], [c]] give (a,
     * day 0, card 0), (b, 0, 1) and (c, 1, 0). Insert results are not checked.
     */
    public void mapCardToTrip(Context context, TripMapping model) {
        final String SUB_CATEGORY_ID = "sub_category_id";
        final String DAY_LABEL = "day_label";
        final String CARD_ID = "card_id";
        final String DAY_ORDER = "day_order";
        final String CARD_ORDER = "card_order";

        List<TripMapping.DayItem> trip = model.getItems();

        Log.d("DEBUG", "#1 trip.size() : " + trip.size());

        for (int x = 0; x < trip.size(); x++) {
            TripMapping.DayItem dayItem = trip.get(x);
            String[] cards = dayItem.getCardIds();

            Log.d("DEBUG", "#1 cards.size() : " + cards.length);

            for (int y = 0; y < cards.length; y++) {
                ContentValues v = new ContentValues();

                v.put(SUB_CATEGORY_ID, model.getSubId());
                v.put(CARD_ID, cards[y]);
                v.put(DAY_ORDER, x);
                v.put(CARD_ORDER, y);
                v.put(DAY_LABEL, dayItem.getTitle());

                context.getContentResolver().insert(
                        HajjDatabaseHelper.HAJJ_TRIPMAPPING_CONTENT_URI, v);
            }
        }
    }

    /**
     * Copies every cursor row into a ContentValues, then folds the rows into categories. Each row
     * yields one category and one subcategory. A row whose category compares equal to the current
     * group adds its subcategory there; otherwise the current group is closed and a new one
     * started. Grouping therefore relies on row order: rows A/s1, A/s2, B/s3, A/s4 give [A{s1,s2},
     * B{s3}, A{s4}]. The result is rendered with addGeneralCategory and returned. A null or empty
     * cursor yields an empty list, and the cursor is left open for the caller.
     */
    public List<GeneralCategory> mapCursorToGeneralCategory(Activity a, View v,
                                                            Cursor c) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        List<GeneralCategory> generalCategoryResult = new ArrayList<GeneralCategory>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    ContentValues cv = new ContentValues();
                    // cursorRowToContentValues stores non-blob columns as strings, hence the
                    // String casts and the toString parsing below.
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    result.add(cv);

                } while (c.moveToNext());

                GeneralCategory main = new GeneralCategory();
                // Group id -1 marks that no group has started yet; the first row replaces this
                // placeholder.
                main.setGroupId(-1);

                for (ContentValues str : result) {
                    GeneralCategory sub = new GeneralCategory();

                    sub.setTitle((String) str.get("categoryname"));
                    sub.setGroupId(Integer.valueOf(str.get("categorygroup")
                            .toString()));
                    sub.setImageUrl((String) str.get("categoryicon"));
                    // The category id is filled from the categoryorder column.
                    sub.setCategoryId(Long.valueOf(str.get("categoryorder")
                            .toString()));

                    GeneralSubCategory guideSubs = new GeneralSubCategory();
                    guideSubs.setTitle((String) str.get("subname"));
                    // A null or non-numeric subid makes parseLong throw NumberFormatException,
                    // which is not caught here.
                    guideSubs
                            .setId(Long.parseLong((String) str.get("subid")));
                    guideSubs.setCategoryId(sub.getCategoryId());

                    if (main.getGroupId() == -1) {
                        main = sub;
                    }

                    if (sub.compareTo(main) == 0) {
                        ((List) main.getGuideSubs()).add(guideSubs);

                    } else {
                        generalCategoryResult.add(main);
                        ((List) sub.getGuideSubs()).add(guideSubs);
                        main = sub;
                    }

                    Log.d("HajjGeneralProvider", sub.toString());
                }

                // The last open group is only added after the loop, so a single-category cursor
                // still yields one entry.
                generalCategoryResult.add(main);
                getInstance().addGeneralCategory(a, v, generalCategoryResult);
            }
        }
        return generalCategoryResult;

    }

    /**
     * Same row folding as mapCursorToGeneralCategory, but the groups are rendered as one doa card
     * through displayDoaCard and nothing is returned.
     */
    public void mapCursorToCardForDoa(Activity a, View v, Cursor c) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        List<GeneralCategory> generalCategoryResult = new ArrayList<GeneralCategory>();

        if (c != null) {

            if (c.moveToFirst()) {
                do {

                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    result.add(cv);

                } while (c.moveToNext());

                GeneralCategory main = new GeneralCategory();
                main.setGroupId(-1);

                for (ContentValues str : result) {
                    GeneralCategory sub = new GeneralCategory();

                    sub.setTitle((String) str.get("categoryname"));
                    sub.setGroupId(Integer.valueOf(str.get("categorygroup")
                            .toString()));
                    sub.setImageUrl((String) str.get("categoryicon"));
                    sub.setCategoryId(Long.valueOf(str.get("categoryorder")
                            .toString()));

                    GeneralSubCategory guideSubs = new GeneralSubCategory();
                    guideSubs.setTitle((String) str.get("subname"));
                    guideSubs
                            .setId(Long.parseLong((String) str.get("subid")));
                    guideSubs.setCategoryId(sub.getCategoryId());

                    if (main.getGroupId() == -1) {
                        main = sub;
                    }

                    if (sub.compareTo(main) == 0) {
                        ((List) main.getGuideSubs()).add(guideSubs);

                    } else {
                        generalCategoryResult.add(main);
                        ((List) sub.getGuideSubs()).add(guideSubs);
                        main = sub;
                    }

                    Log.d("HajjGeneralProvider", sub.toString());
                }

                generalCategoryResult.add(main);
                getInstance().displayDoaCard(a, v, generalCategoryResult);
            }
        }
    }

    /**
     * Same row folding, rendered through addGeneralCategory2, which clears the root and builds one
     * card per subcategory.
     */
    public List<GeneralCategory> mapCursorToGeneralCategory2(Activity a, View v,
                                                             Cursor c) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        List<GeneralCategory> generalCategoryResult = new ArrayList<GeneralCategory>();

        if (c != null) {

            if (c.moveToFirst()) {
                do {

                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    result.add(cv);

                } while (c.moveToNext());

                GeneralCategory main = new GeneralCategory();
                main.setGroupId(-1);

                for (ContentValues str : result) {
                    GeneralCategory sub = new GeneralCategory();

                    sub.setTitle((String) str.get("categoryname"));
                    sub.setGroupId(Integer.valueOf(str.get("categorygroup")
                            .toString()));
                    sub.setImageUrl((String) str.get("categoryicon"));
                    sub.setCategoryId(Long.valueOf(str.get("categoryorder")
                            .toString()));

                    GeneralSubCategory guideSubs = new GeneralSubCategory();
                    guideSubs.setTitle((String) str.get("subname"));
                    guideSubs
                            .setId(Long.parseLong((String) str.get("subid")));
                    guideSubs.setCategoryId(sub.getCategoryId());

                    if (main.getGroupId() == -1) {
                        main = sub;
                    }

                    if (sub.compareTo(main) == 0) {
                        ((List) main.getGuideSubs()).add(guideSubs);

                    } else {
                        generalCategoryResult.add(main);
                        ((List) sub.getGuideSubs()).add(guideSubs);
                        main = sub;
                    }

                    Log.d("HajjGeneralProvider", sub.toString());
                }

                generalCategoryResult.add(main);
                getInstance().addGeneralCategory2(a, v, generalCategoryResult);
            }
        }
        return generalCategoryResult;

    }

    /**
     * Trip version of the row folding, using the tripname, tripicon, triporder and subtrip*
     * columns. A category id of -1 is the "no group yet" marker. Groups are rendered through
     * addTripCategory and returned; a null or empty cursor gives an empty list.
     */
    public List<TripCategory> mapCursorToTripCategory(Activity a, View v,
                                                      Cursor c) {
        List<ContentValues> result = new ArrayList<ContentValues>();
        List<TripCategory> tripCategoryResult = new ArrayList<TripCategory>();

        if (c != null) {

            if (c.moveToFirst()) {
                do {

                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    result.add(cv);

                } while (c.moveToNext());

                TripCategory main = new TripCategory();
                main.setCategoryId(-1L);

                for (ContentValues str : result) {
                    TripCategory sub = new TripCategory();

                    sub.setTitle((String) str.get("tripname"));
                    sub.setImageUrl((String) str.get("tripicon"));
                    sub.setCategoryId(Long
                            .valueOf(str.get("triporder").toString()));

                    TripSub tripSub = new TripSub((String) str.get("subtripname"), (String) str.get("subtripdesc"), (String) str.get("subtripimage"));
                    tripSub.setCategoryId(sub.getCategoryId());
                    // A non-numeric or null subtripid throws NumberFormatException from
                    // Long.valueOf.
                    tripSub.setId(Long.valueOf((String) str.get("subtripid")));

                    if (main.getCategoryId() == -1) {
                        main = sub;
                    }

                    if (sub.compareTo(main) == 0) {
                        main.getSubCategories().add(tripSub);

                    } else {
                        tripCategoryResult.add(main);
                        sub.getSubCategories().add(tripSub);
                        main = sub;
                    }

                    Log.d("HajjGeneralProvider", sub.toString());
                }

                tripCategoryResult.add(main);
                getInstance().addTripCategory(a, v, tripCategoryResult);
            }
        }
        return tripCategoryResult;

    }

    /**
     * Looks up a drawable id by reading the static int field of that name on R.drawable via
     * reflection. An unknown or inaccessible name is logged and then IllegalStateException is
     * thrown, so no default id is ever returned.
     */
    public int getImageUsingName(String name) {

        try {
            Field field = R.drawable.class.getField(name);
            return field.getInt(null);
        } catch (NoSuchFieldException e) {
            Log.e("DEBUG", "Can't find resource drawable with name " + name);
        } catch (IllegalAccessException e) {
            Log.e("DEBUG", "Can't access to resource drawable with name " + name);
        }

        throw new IllegalStateException("Failed to get resource id of " + name);
    }

    /**
     * Decodes the stream twice: first for dimensions only, then for pixels with a power-of-two
     * sample size. A 2400x1600 image with size 500 gives ratio 4.8, floor 4, sample 4 and about
     * 600x400. Returns null when the dimensions are unreadable or the second stream cannot be
     * opened. IO failures propagate to the caller.
     */
    public static Bitmap getThumbnail(Context ctx, Uri uri, int THUMBNAIL_SIZE)
            throws FileNotFoundException, IOException {
        InputStream input = ctx.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap but consumes the stream, which is why the stream
        // is opened again before the real decode.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        if (input != null) {
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();
        }

        // The decoder sets -1 in these fields when it cannot read the image header.
        if ((onlyBoundsOptions.outWidth == -1)
                || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;

        // Images whose longer side is at or below the requested size keep ratio 1.0, so they
        // decode at full resolution.
        double ratio = (originalSize > THUMBNAIL_SIZE) ? ((double) originalSize / THUMBNAIL_SIZE)
                : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = ctx.getContentResolver().openInputStream(uri);
        if (input != null) {

            Bitmap bitmap = BitmapFactory
                    .decodeStream(input, null, bitmapOptions);
            input.close();
            return bitmap;
        } else
            return null;
    }

    /**
     * Largest power of two not above floor(ratio): 3.8 gives 2, 4.0 gives 4 and 0.5 gives 0, which
     * is mapped to 1. Because it never exceeds the ratio, the decoded longer side stays at or
     * above the target size.
     */
    public static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }

    /**
     * Fails when there is no active network or it is not available and connected. With isWifi true
     * it then returns true without any traffic; otherwise it performs a blocking HTTP ping to
     * host. The ping path must therefore not run on the main thread, which is why PingAsync calls
     * it from doInBackground.
     */
    public static boolean checkInternetConnection(Activity a, String host,
                                                  boolean isWifi) {
        ConnectivityManager manager = (ConnectivityManager) a
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (!(network == null || !network.isAvailable() || !network
                .isConnected())) {
            if (isWifi)
                return true;
            else
                return ping(host);
        } else {
            return false;
        }
    }

    /**
     * Opens an HTTP connection to host with a 60-second connect timeout and no read timeout set.
     * Only response code 200 counts as success. A malformed URL or any IO error returns false
     * after logging, and the connection is disconnected in every case.
     */
    public static boolean ping(String host) {
        int timeOut = 1000 * 60;
        HttpURLConnection urlc = null;
        Log.d("DEBUG", "url ping : " + host);
        int state = 0;
        try {
            urlc = (HttpURLConnection) (new URL(host).openConnection());
            urlc.setConnectTimeout(timeOut);
            urlc.connect();
            state = urlc.getResponseCode();
            if (state == 200) {
                Log.d("DEBUG", "* ping dengan ResponseCode : "
                        + urlc.getResponseMessage());
                return true;
            } else {
                Log.d("DEBUG", "Koneksi terlalu lambat dengan ResponseCode : "
                        + urlc.getResponseMessage());
                return false;
            }

        } catch (MalformedURLException e) {
            Log.e("DEBUG", "format url salah untuk melakukan ping : "
                    + e.getLocalizedMessage());
            return false;
        } catch (IOException e) {

            Log.e("DEBUG", "Error in ping " + e.getMessage());
            return false;
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }

    }

    public static boolean checkInternetConnection(Activity a) {
        // Because isWifi is true, this overload never contacts the host; its result depends only
        // on the device's network state.
        return checkInternetConnection(a, "http://www.google.com", true);
    }

    /**
     * Each call loads a new Typeface from the asset path on the view's own context.
     */
    public static <E extends TextView> void setFont(E view, String path) {
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(),
                path));
    }

    /**
     * Returns null for null input. Longer text is cut to 30 chars for titles or 240 for body text,
     * then "[...]" is appended. A 35-char title becomes 30 chars plus 5, exactly 35 chars; a title
     * of exactly 30 chars is returned unchanged.
     */
    public static String setTextTruncated(String s, boolean isSetTitle) {
        String result = null;
        String truncated = "[...]";

        if (s != null) {
            if (isSetTitle) {
                if (s.length() > MAX_CHAR_CARD_TITLE) {
                    result = s.substring(0, MAX_CHAR_CARD_TITLE) + truncated;
                } else {
                    result = s.substring(0, s.length());
                }
            } else {
                if (s.length() > MAX_CHAR_CARD_CONTENT_DISPLAY) {
                    result = s.substring(0, MAX_CHAR_CARD_CONTENT_DISPLAY)
                            + truncated;
                } else {
                    result = s.substring(0, s.length());
                }

            }

        }
        return result;
    }

    /**
     * Copies the app's hajj_umrah.db from the data directory to Salaam/database.db on external
     * storage. A toast shows the backup path or the error. Nothing happens when external storage
     * is not writable. The source path is fixed to the com.samsung.msci.aceh package directory.
     */
    public static void exportDb(Context context){

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                File currentDB = new File(data, "//data//com.samsung.msci.aceh//databases//hajj_umrah.db");
                File backupDB = new File(sd, "/Salaam/database.db");
                // If the output file cannot be opened, the input channel is closed before
                // rethrowing, and the outer catch shows the error.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst;
                try {
                    dst = new FileOutputStream(backupDB).getChannel();
                } catch (IOException e) {
                    src.close();
                    throw e;
                }
                try {
                    // Copies src.size() bytes into the destination starting at its position 0.
                    dst.transferFrom(src, 0, src.size());
                    Toast.makeText(context, backupDB.toString(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Log.e("CommonUtility", e.getMessage());
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                src.close();
                dst.close();
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs checkInternetConnection with isWifi false, a real HTTP ping to url, on a background
     * thread. The boolean result is passed to the callback on the main thread. The first execute
     * argument must be a non-null Activity.
     */
    public static class PingAsync extends AsyncTask<Context, Integer, Boolean> {
        /**
         * Exactly one of these methods is called per run, after the check finishes.
         */
        public interface onPingComplete {
            public void onPingSuccess();

            public void onPingFail();
        }

        private onPingComplete ping;
        private String url;
        private Activity mContext;

        public PingAsync(String url, onPingComplete ping) {
            this.url = url;
            this.ping = ping;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            try {
                int counter = 0;
                try {
                    // Only the first argument is read. A non-Activity is logged and gives false,
                    // and a null throws NullPointerException, caught below, which also gives
                    // false.
                    mContext = (Activity) (params[counter++]);
                    if (mContext == null) {
                        throw new NullPointerException("context must be supplied");
                    }
                } catch (ClassCastException e) {
                    Log.e("DEBUG", "PingAsync need Activity class");
                    return false;
                }
                return CommonUtility.checkInternetConnection(mContext, url,
                        false);
            } catch (NullPointerException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ping.onPingSuccess();
            } else {
                ping.onPingFail();
            }

        }

    }
}
