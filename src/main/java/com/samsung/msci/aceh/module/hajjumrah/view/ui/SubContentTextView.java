/*
 * A list row that shows a sub-content title and, when tapped, opens a detail screen for the item
 * it was given. A trip sub-item opens the trip detail screen; otherwise a general sub-category
 * logs an analytics event and opens the guide detail screen. With neither set a tap does nothing.
 * setmOddSubContent switches between odd and even background selectors.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralSubCategory;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjGuideDetailActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailActivity;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;
import java.util.Map;

public class SubContentTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Intent extra keys under which onClick passes the selected item.
     */
    public static String GENERAL_SUB = "GENERAL_SUB";
    public static String GENERAL_TYPE = "GENERAL_TYPE";
    public static String TRIP_SUB = "TRIP_SUB";

    private Context context;
    private RelativeLayout rlSubContentTitle;
    private TextView tvSubContentTitle;
    private TripCategory.TripSub tripSub;
    private GeneralSubCategory mGeneralSubCategory;

    public SubContentTextView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this view, so v is this view and
        // the lookups search its children.
        View v = layoutInflater.inflate(R.layout.sub_content_hajj_umrah, this);
        rlSubContentTitle = v.findViewById(R.id.rl_subcontent_title);
        rlSubContentTitle.setOnClickListener(this);
        tvSubContentTitle = v.findViewById(R.id.tv_subcontent_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_subcontent_title) {
            // Checked first, so a row given both items opens the trip screen.
            if(tripSub != null) {
                Intent i = new Intent(context, HajjTripDetailActivity.class);
                i.putExtra(TRIP_SUB, tripSub);
                context.startActivity(i);
            } else if(mGeneralSubCategory != null) {
                Map<String, String> params = new HashMap<>();
                params.put("SUBCATEGORY", mGeneralSubCategory.getTitle());
                // Type 101 is logged as Doa and any other type as Panduan.
                params.put("CATEGORY", mGeneralSubCategory.getGeneralCategoryType() ==
                        101 ? "Doa" : "Panduan");
                AnalyticUtility.logAnalytics("HAJJ_SUB_CATEGORY_OPEN", params, context);
                Intent i = new Intent(context, HajjGuideDetailActivity.class);
                i.putExtra(GENERAL_SUB,mGeneralSubCategory);
                // The type is sent as its own extra alongside the whole sub-category.
                i.putExtra(GENERAL_TYPE,mGeneralSubCategory.getGeneralCategoryType());

                context.startActivity(i);
                Log.d("DEV TAG", "General Sub");
            }else{
                // The getter's result is discarded, so the tap has no effect here.
                getmGenSubCategory();
            }
        }
    }

    /**
     * true selects the odd-row selector and false the even-row one.
     */
    public void setmOddSubContent(boolean bool) {
        if (bool) {
            rlSubContentTitle.setBackgroundResource(R.drawable.selector_odd_subcontent_hajj_umrah);
        } else {
            rlSubContentTitle.setBackgroundResource(R.drawable.selector_even_subcontent_hajj_umrah);
        }
    }

    public TripCategory.TripSub getTripSub() {
        return tripSub;
    }

    public void setTripSub(TripCategory.TripSub tripSub) {
        this.tripSub = tripSub;
    }

    public void setGeneralSub(GeneralSubCategory generalSubCategory){
        this.mGeneralSubCategory=generalSubCategory;
    }

    public GeneralSubCategory getmGenSubCategory() {
        return mGeneralSubCategory;
    }

    public RelativeLayout getRlSubContentTitle() {
        return rlSubContentTitle;
    }

    /**
     * Only swaps the field: the new layout is not attached to this view and gets no click listener
     * from it.
     */
    public void setRlSubContentTitle(RelativeLayout rlSubContentTitle) {
        this.rlSubContentTitle = rlSubContentTitle;
    }

    public TextView getTvSubContentTitle() {
        return tvSubContentTitle;
    }

    public void setTvSubContentTitle(TextView tvSubContentTitle) {
        this.tvSubContentTitle = tvSubContentTitle;
    }
}
