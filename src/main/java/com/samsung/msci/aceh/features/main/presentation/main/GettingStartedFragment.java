/*
 * Builds one page of the introduction and picks which views to show from the "page" argument.
 * onCreate stores that index. onCreateView inflates a layout shared by every page, applies a
 * Roboto font to the titles and the done button, and creates the controller if there is none yet.
 * It then compares the index with the controller's page count to decide which views to reveal.
 * Only the page whose index equals the count wires the done button, which opens the main screen
 * and finishes the host activity.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.main.GettingStartedController;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

public class GettingStartedFragment extends Fragment implements View.OnClickListener , View.OnTouchListener {

    private int pendingPage = 0;
    private int pendingOffset = 0;

    GettingStartedController presenter;
    GettingStartedHandler view;
    private boolean loading;
    private ViewGroup rootView;

    private int pageIndex;
    private TextView doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; if the "page" key is absent,
        // getInt returns 0 and the first page is shown.
        this.pageIndex = getArguments().getInt("page");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setLoading(true);

        try {
            // attachToRoot is false because the pager attaches the returned view itself.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gettingstarted, container, false);

            // The font is loaded from assets each time the view is created.
            final Typeface font64 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

            RobotoTextView page1Title = (RobotoTextView) rootView.findViewById(R.id.page_1_title);
            page1Title.setTypeface(font64);

            RobotoTextView page2Title = (RobotoTextView) rootView.findViewById(R.id.page_2_title);
            page2Title.setTypeface(font64);

            RobotoTextView page3Title = (RobotoTextView) rootView.findViewById(R.id.page_3_title);
            page3Title.setTypeface(font64);

            RobotoTextView page3Button = (RobotoTextView) rootView.findViewById(R.id.rl_btn_done);
            page3Button.setTypeface(font64);
        } catch (Exception e) {
            // font setup failures are ignored
        }


        // The controller is created once per fragment instance and reused when the view is
        // recreated.
        if(presenter == null) {
            this.createPresenter();
        }
        presenter.fillHeightAndWidth();
        final int count = presenter.getPageCount();




        if (this.pageIndex==0) {
            rootView.findViewById(R.id.ll_page_one).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.img_fl_Fragment).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.img_logo).setVisibility(View.VISIBLE);

        } else if (this.pageIndex == 1) {
            rootView.findViewById(R.id.img_fl_instruction).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_page_two).setVisibility(View.VISIBLE);

        } else if (this.pageIndex == count) {
            rootView.findViewById(R.id.img_fl_instruction).setVisibility(View.VISIBLE);
            doneButton = (TextView) rootView.findViewById(R.id.rl_btn_done);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(this);

            rootView.findViewById(R.id.ll_page_three).setVisibility(View.VISIBLE);
        } else {
            Log.e("DEBUG", "Set the content between [0-2]");
        }


        this.setLoading(false);

        return rootView;
    }

    public enum TYPE_UI_GS {
        TEXTVIEW, IMAGEVIEW, LINEARLAYOUT
    }

    public void createPresenter() {
        view = new GettingStartedHandler(this);
        presenter = new GettingStartedController(this.view, this);
    }

    public void setPendingPage(int position) {
        this.pendingPage = position;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setPendingOffset(int pendingOffset) {
        this.pendingOffset = pendingOffset;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction()==MotionEvent.ACTION_DOWN) {

        } else if(event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()== MotionEvent.ACTION_UP) {

        }
        // Returning false leaves the touch unconsumed, so the view's normal handling still runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the done button acts here. Finishing the host activity after starting MainActivity
        // means the Back button does not return to the introduction.
        if(v.getId()==R.id.rl_btn_done) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }
}
