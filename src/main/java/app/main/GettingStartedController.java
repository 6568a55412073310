/*
 * Reads the screen size for the getting-started fragment and hands it over, and reports a fixed
 * page count.
 */
package app.main;

import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;

import com.samsung.msci.aceh.features.main.presentation.main.GettingStartedFragment;

public class GettingStartedController
{
    private Handler handler;
    private GettingStartedFragment fragment;

    public GettingStartedController(Handler handler, GettingStartedFragment gettingStartedFragment) {
        setFragment(gettingStartedFragment);
        setHandler(handler);
    }


    /**
     * Fixed at 2.
     */
    public int getPageCount() {
        return 2;
    }
    /**
     * Passes the default display's width (x) to setPendingOffset and its height (y) to
     * setPendingPage. If the fragment or its activity is missing, it logs an error and leaves the
     * fragment unchanged.
     */
    public void fillHeightAndWidth() {
        if(fragment!=null && fragment.getActivity()!=null) {
            Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            fragment.setPendingOffset(size.x);
            fragment.setPendingPage(size.y);
        } else {
            Log.e("GettingStartedCtrl", "FillHeightAndWidth: mFragment or mFragment.getActivity is null");
        }
    }

    public void setFragment(GettingStartedFragment fragment) {
        this.fragment = fragment;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
