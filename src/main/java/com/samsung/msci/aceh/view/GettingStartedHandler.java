/*
 * Applies UI changes to a GettingStartedFragment's root view from messages sent to this Handler,
 * so the work runs on the thread whose looper the handler was created with. A sender puts a UIRes
 * in msg.obj and picks the action with msg.what: SET_VISIBLE_UI, SET_ONCLICK or SET_IMAGE. Each
 * action reads the fragment through getmFragment(), finds the view by the UIRes resource id and
 * acts according to the UIRes type. The fragment must already have a root view when a message is
 * handled.
 */
package com.samsung.msci.aceh.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.model.UIRes;

public class GettingStartedHandler extends Handler {

    /**
     * Message codes read from msg.what in handleMessage; any other value does nothing here beyond
     * the call to super.
     */
    public static final int SET_VISIBLE_UI = 0;
    public static final int SET_ONCLICK = 1;
    public static final int SET_IMAGE = 2;
    /**
     * Fragment whose root view every action searches; it is also the click listener that
     * setOnClick installs.
     */
    private GettingStartedFragment mFragment;

    public GettingStartedHandler(GettingStartedFragment fragment) {

        this.setmFragment(fragment);
    }

    public void setmFragment(GettingStartedFragment mFragment) {
        this.mFragment = mFragment;
    }

    public GettingStartedFragment getmFragment() {
        return mFragment;
    }

    @Override
    public void handleMessage(Message msg) {

        // A missing message or payload returns before super.handleMessage, since every action
        // needs a UIRes.
        if(msg == null || msg.obj == null)
            return;
        switch(msg.what){

            case SET_VISIBLE_UI:
                setVisible((UIRes)msg.obj);
                break;

            case SET_ONCLICK:
                setOnClick((UIRes) msg.obj);
                break;

            case SET_IMAGE:
                setImage((UIRes) msg.obj);
                break;
        }

        super.handleMessage(msg);
    }
    /**
     * Makes the view with res's id visible; only the TEXTVIEW, IMAGEVIEW and LINEARLAYOUT types do
     * anything.
     */
    public void setVisible(UIRes res){

        // Nulls are not checked one by one: a null res, fragment, root view or missing view throws
        // NullPointerException, which the catch below logs and drops.
        try {
            switch (res.getTypo()) {

                case TEXTVIEW:
                    TextView tv = (TextView) getmFragment().getRootView()
                            .findViewById(res.getResId());
                    tv.setVisibility(View.VISIBLE);
                    break;

                case IMAGEVIEW:
                    ImageView img = (ImageView) getmFragment().getRootView()
                            .findViewById(res.getResId());
                    img.setVisibility(View.VISIBLE);
                    break;

                case LINEARLAYOUT:
                    Log.d("DEBUG", "setVisible : here !");
                    RelativeLayout layout = (RelativeLayout) getmFragment().getRootView()
                            .findViewById(res.getResId());
                    layout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }catch (NullPointerException npe){

            Log.e("DEBUG", "null in GettingStartedHandler setVisible() : "+npe.getMessage());
        }
    }

    /**
     * Makes the fragment the click listener of the view named by res; only IMAGEVIEW and TEXTVIEW
     * are handled, and a missing view is logged instead of thrown.
     */
    public void setOnClick(UIRes res){

        if (res == null || getmFragment() == null || getmFragment().getRootView() == null) {
            Log.e("GettingStartedHndl", "SetOnClick: uires, mFragment or getRootView is null");
            return;
        }
        switch (res.getTypo()){

            case IMAGEVIEW:
                ImageView imgView = (ImageView) getmFragment().getRootView()
                        .findViewById(res.getResId());
                if(imgView != null) {
                    imgView.setOnClickListener(getmFragment());
                }else Log.e("GettingStartedHndl", "SetOnClick: Probably wrong layout");
                break;

            case TEXTVIEW:
                TextView tv = (TextView) getmFragment().getRootView()
                        .findViewById(res.getResId());
                if(tv != null){
                    tv.setOnClickListener(getmFragment());
                }else Log.e("GettingStartedHndl","SetOnClick: Probably wrong layout");
                break;

            default: break;
        }

    }

    /**
     * Sets res's picture as the drawable of an IMAGEVIEW; a missing view or a null picture leaves
     * the image unchanged and logs an error.
     */
    public void setImage(UIRes res){

        if (res == null || getmFragment() == null || getmFragment().getRootView() == null) {
            Log.e("GettingStartedHndl", "SetImage: uires, mFragment or getRootView is null");
            return;
        }
        switch (res.getTypo()){

            case IMAGEVIEW:
                ImageView imgView = (ImageView) getmFragment().getRootView()
                        .findViewById(res.getResId());
                if(imgView != null  && res.getmPicture() != null) {
                    imgView.setImageDrawable(res.getmPicture());
                }else Log.e("GettingStartedHndl", "SetImage: Probably wrong layout");
                break;

            default: break;
        }
    }
}
