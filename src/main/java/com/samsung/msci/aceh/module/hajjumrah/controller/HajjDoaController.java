/*
 * Loads the trip categories and passes them to CommonUtility, which builds the category entries
 * inside the fragment's view.
 */
package com.samsung.msci.aceh.module.hajjumrah.controller;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.TripUtility;

import java.util.List;

public class HajjDoaController {
    private Fragment fragment;

    public HajjDoaController(Fragment fragment) {
        this.fragment = fragment;
    }


    public void initDoaContent() {
        TripUtility tripUtility = new TripUtility();
        // Uses getActivity() and getView(), so call this only while the fragment is attached and
        // its view exists.
        List<TripCategory> list = tripUtility.getTripCategories(fragment.getActivity());

        CommonUtility
                .getInstance()
                .addHajjCategory(fragment.getActivity(), fragment.getView(), list);
    }
}
