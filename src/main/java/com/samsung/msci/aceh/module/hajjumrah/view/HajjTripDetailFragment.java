/*
 * Shows one trip sub-category as a swipeable ViewPager of pages, opening on the page stored in the
 * TripSub from the hosting activity's intent. Each time its view is built, it creates a fresh
 * handler bound to itself and a controller wired to that handler. It hands the controller to the
 * pager adapter so the page fragments can ask for page changes through it.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjTripDetailController;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.SubContentTextView;

import java.util.Locale;

public class HajjTripDetailFragment extends Fragment {

    private ViewPager vpHajjTrip;
    private HajjTripViewpagerAdapter mhHajjTripViewpagerAdapter;
    private TripCategory.TripSub tripSub;

    private HajjTripDetailFragment fragment;
    private HajjTripDetailHandler handler;
    private HajjTripDetailController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate runs once, but onCreateView
        // still runs again and rebuilds the handler, controller and adapter each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handler must exist before the controller, which is created with it; the handler
        // reads getActivity() when it takes this fragment, and inside onCreateView the fragment is
        // attached.
        setHandler(Factory.getInstance().createHajjTripHandler(this));
        setController(Factory.getInstance().createHajjTripController(this, getHandler()));

        final View mLayout = inflater.inflate(R.layout.fragment_hajj_trip_detail, container, false);

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // The TripSub comes serialized under SubContentTextView.TRIP_SUB in the activity's
            // intent, not in this fragment's own arguments.
            tripSub = (TripCategory.TripSub) extras.getSerializable(SubContentTextView.TRIP_SUB);
        }

        mhHajjTripViewpagerAdapter = new HajjTripViewpagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), controller, tripSub);

        vpHajjTrip = (ViewPager) mLayout
                .findViewById(R.id.vpHajjTrip);
        vpHajjTrip.setAdapter(mhHajjTripViewpagerAdapter);
        // Opens the pager on the TripSub's selected page instead of item 0.
        vpHajjTrip.setCurrentItem(tripSub.getSelectedPage());

        // Sets the JVM-wide default locale to Indonesian ("in"), so every later locale-dependent
        // formatting in the process follows it, not only this screen.
        Locale.setDefault(new Locale("in"));
        return mLayout;
    }

    public ViewPager getVpHajjTrip() {
        return vpHajjTrip;
    }

    public void setVpHajjTrip(ViewPager vpHajjTrip) {
        this.vpHajjTrip = vpHajjTrip;
    }

    public HajjTripDetailHandler getHandler() {
        return handler;
    }

    public void setHandler(HajjTripDetailHandler handler) {
        this.handler = handler;
    }

    public HajjTripDetailFragment getFragment() {
        return fragment;
    }

    public void setFragment(HajjTripDetailFragment fragment) {
        this.fragment = fragment;
    }

    public HajjTripDetailController getController() {
        return controller;
    }

    public void setController(HajjTripDetailController controller) {
        this.controller = controller;
    }

}
