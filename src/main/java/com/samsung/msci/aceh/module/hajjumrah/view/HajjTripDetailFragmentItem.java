/*
 * Renders one page of a trip sub-category inside the detail pager. Each page has a quick-return
 * list of trip cards, a header day label, page text and previous/next arrows, and the last page
 * adds a finishing button. The owner must set tripSubCategory, page, maxPage and controller before
 * the view is created. initUI then calls controller.initDetailTrip, and the list adapter arrives
 * later through setAdapter. Arrow taps go to controller.changePage with +1 or -1, and checking a
 * card swaps in a fresh cursor from the controller.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjTripDetailController;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.CustomQuickReturnListView;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HajjTripDetailFragmentItem extends Fragment implements NotifDialog.ClickEvent, OnCheckTripListener {

    /**
     * Where a page sits in the pager; setBelowImage picks the bottom-bar drawable from it.
     */
    public enum Position {
        START, INRANGE, END
    }

    /**
     * Logical text slots that getTextView resolves to view ids.
     */
    public enum TextVariant {
        FIRSTHEADER, FIRSTTITLE, FIRSTDESCRIPTION, BELOWPAGETEXT, HEADERDAYLABEL
    }

    private TripCardAdapter adapter;
    private HajjTripDetailController controller;

    private HajjTripDetailFragmentItem obj;
    private LinearLayout customViewNotif;
    private NotifDialog notifDialog;
    private View view;
    private CustomQuickReturnListView lvVerse;
    private CustomTextView tvHajjTripDetail;

    private CustomTextView tvHajjTripDate;
    private CustomTextView tvFirstHajjTripHeader;
    private View mQuickReturnView;
    private TripCategory.TripSub tripSubCategory;
    /**
     * Cursor of trip cards the handler reads to build the adapter when it processes
     * INIT_TRIP_DETAIL.
     */
    private Cursor selectedCursor;
    /**
     * Zero-based index of this page in the pager; the last page is maxPage - 1.
     */
    private int page;
    private ImageView imgFirstPage;
    private int maxPage;
    /**
     * Offsets that the handler's changePage adds to the pager's current item.
     */
    private final int NEXT_PAGE = 1, PREV_PAGE = -1;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // tripSubCategory must already be set; its title and the page number are logged as the
        // HAJJ_TRIP_DETAIL_VIEW analytics event.
        Map<String, String> map = new HashMap<String, String>();
        map.put("SUBCATEGORY", tripSubCategory.getTitle());
        map.put("PAGE", String.valueOf(page));

        AnalyticUtility.logAnalytics("HAJJ_TRIP_DETAIL_VIEW", map, this.getActivity().getApplicationContext());

        View mView = null;
        // With maxPage 5, page 4 takes this branch and pages 0 to 3 take the next one; any other
        // page value gets no view and null is returned.
        if (page == getMaxPage() - 1) {
            mView = initUI(inflater, container);
            setBelowImage(mView, Position.END);
            // The root is stored before the listeners below use it through getParent().
            view = mView;
            // On the last page, a tap on the bottom bar closes the activity.
            getParent().findViewById(R.id.rlHajjDetailTripBelowImage).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getActivity().finish();
                }
            });
            // The page text handles its own touches: on press it highlights the bottom bar, plays
            // a click and finishes the activity. Returning true for the press is what lets the
            // later release reach this listener to clear the highlight.
            getTextView(mView, TextVariant.BELOWPAGETEXT).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("Touch");
                        getParent().findViewById(R.id.rlHajjDetailTripBelowImage).setSelected(true);
                        getParent().playSoundEffect(SoundEffectConstants.CLICK);
                        getActivity().finish();
                        return true;
                    case MotionEvent.ACTION_UP:
                        System.out.println("Release");
                        getParent().findViewById(R.id.rlHajjDetailTripBelowImage).setSelected(false);
                        return true;
                    default:
                        return false;
                    }
                }
            });
        } else if (page >= 0 && page < getMaxPage() - 1) {
            mView = initUI(inflater, container);
            setBelowImage(mView, Position.INRANGE);
        }
        return mView;
    }

    private View initUIFirstPage(LayoutInflater inflater, ViewGroup container) {
        View mView = inflater.inflate(R.layout.fragment_hajj_trip_detail_item, container, false);

        tvFirstHajjTripHeader = getTextView(mView, TextVariant.FIRSTHEADER);
        imgFirstPage = (ImageView) mView.findViewById(R.id.img_fragment_main_hajj);
        if (tripSubCategory != null) {

            try {
                File mFile = DownloadUtility.getHajjAssetPath(tripSubCategory.getImageUrl());
                if (mFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
                    imgFirstPage.setImageBitmap(bitmap);
                }
            } catch(NullPointerException e) {
                Log.e(HajjDoaFragment.DEBUG_TAG, "initUIFirstPage(LayoutInflater inflater, ViewGroup container) : " + e.getLocalizedMessage());
            }

            try {
                controller.initFirstHeaderlabel(this);
            } catch(NullPointerException e) {
                Log.e(HajjDoaFragment.DEBUG_TAG, "keyword this in initUIFirstPage(LayoutInflater inflater, ViewGroup container) : " + e.getLocalizedMessage());
            }

            getTextView(mView, TextVariant.FIRSTTITLE).setText(tripSubCategory.getTitle());
            getTextView(mView, TextVariant.FIRSTDESCRIPTION).setText(tripSubCategory.getDescription());
        }

        RelativeLayout rlTripDetailItem = (RelativeLayout) mView.findViewById(R.id.rlTripDetailItem);
        rlTripDetailItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                controller.changePage(NEXT_PAGE);
            }
        });
        return mView;
    }

    private View initUI(LayoutInflater inflater, ViewGroup container) {
        View mLayout = inflater.inflate(R.layout.fragment_hajj_trip_detail_item_list, container, false);
        // The last page shows the trip_last_number string instead of a number. It hides the next
        // arrow entirely (GONE) and hides the previous arrow while keeping its space (INVISIBLE).
        if (page == getMaxPage() - 1) {
            getTextView(mLayout, TextVariant.BELOWPAGETEXT).setText(getActivity().getResources().getString(R.string.trip_last_number));
            ((ImageView) mLayout.findViewById(R.id.ivHajjDetailTripNextPage)).setVisibility(View.GONE);
            ((ImageView) mLayout.findViewById(R.id.ivHajjDetailTripPrevPage)).setVisibility(View.INVISIBLE);
        } else {
            // Other pages show the raw page index, so page 2 displays "2".
            getTextView(mLayout, TextVariant.BELOWPAGETEXT).setText(String.valueOf(page));
        }

        tvHajjTripDate = getTextView(mLayout, TextVariant.HEADERDAYLABEL);

        lvVerse = (CustomQuickReturnListView) mLayout.findViewById(R.id.lvHajjTripDetail);

        // The empty, non-selectable header row is added before setAdapter is ever reached, which
        // older ListView versions require; setHeaderView then hands the list the
        // llHajjDetailHeader view.
        lvVerse.addHeaderView(createEmptyHeader(inflater), null, false);
        mQuickReturnView = mLayout.findViewById(R.id.llHajjDetailHeader);
        lvVerse.setHeaderView(mQuickReturnView);

        lvVerse.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll callback is forwarded to the list's own onScroll.
                lvVerse.onScroll();
            }
        });
        // Runs after lvVerse exists, because whatever adapter later reaches setAdapter is handed
        // straight to lvVerse.
        controller.initDetailTrip(this);

        ((ImageView) mLayout.findViewById(R.id.ivHajjDetailTripPrevPage)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                controller.changePage(PREV_PAGE);
            }
        });

        ((ImageView) mLayout.findViewById(R.id.ivHajjDetailTripNextPage)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                controller.changePage(NEXT_PAGE);
            }
        });

        // A fresh twodp layout is inflated on each page build and stored as the notification
        // custom view.
        setCVNotif((LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.twodp, null));

        return mLayout;
    }

    private View createEmptyHeader(LayoutInflater inflater) {
        //Inflate empty list header
        return inflater.inflate(R.layout.hajj_empty_header, null);
    }

    public CustomQuickReturnListView getLvVerse() {
        return lvVerse;
    }

    public void setLvVerse(CustomQuickReturnListView lvVerse) {
        this.lvVerse = lvVerse;
    }

    public HajjTripDetailController getController() {
        return controller;
    }

    public void setController(HajjTripDetailController controller) {
        this.controller = controller;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public CustomTextView getTvHajjTripDetail() {
        return tvHajjTripDetail;
    }

    public void setTvHajjTripDetail(CustomTextView tvHajjTripDetail) {
        this.tvHajjTripDetail = tvHajjTripDetail;
    }

    public TripCategory.TripSub getTripSubCategory() {
        return tripSubCategory;
    }

    public void setTripSubCategory(TripCategory.TripSub tripSubCategory) {
        this.tripSubCategory = tripSubCategory;
    }

    public Cursor getSelectedCursor() {
        return selectedCursor;
    }

    public void setSelectedCursor(Cursor selectedCursor) {
        this.selectedCursor = selectedCursor;
    }

    public CustomTextView getTvHajjTripDate() {
        // The label is only assigned in initUI; it passes through CommonUtility.throwNullMessage
        // before being returned.
        CommonUtility.throwNullMessage(tvHajjTripDate);
        return tvHajjTripDate;
    }

    public void setCVNotif(LinearLayout customViewNotif) {
        this.customViewNotif = customViewNotif;
    }

    public LinearLayout getCVNotif() {
        return customViewNotif;
    }

    public void setNotifdialog(NotifDialog notifDialog) {
        this.notifDialog = notifDialog;
    }

    public NotifDialog getNotifDialog() {
        return notifDialog;
    }

    public void setGreenProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getGreenBar() {
        return progressBar;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    /**
     * Returns the root view, which is stored only for the last page and stays null on the others.
     */
    public View getParent() {
        return view;
    }

    public CustomTextView getFirstPageHeader() {
        return tvFirstHajjTripHeader;
    }

    /**
     * Returns false in every case. START changes an ImageView's drawable, whereas INRANGE and END
     * set the background of the bottom RelativeLayout. END also makes that layout clickable for
     * the finishing listener.
     */
    public boolean setBelowImage(View v, Position pos) {
        switch (pos) {
        case START:
            ((ImageView) v.findViewById(R.id.ivTripDetailItemImageBelow)).setImageDrawable(getResources().getDrawable(R.drawable.selector_image_below_start));
            break;
        case INRANGE:
            ((RelativeLayout) v.findViewById(R.id.rlHajjDetailTripBelowImage)).setBackgroundResource(R.drawable.selector_image_below_inrange);
            break;
        case END:
            RelativeLayout rlHajjDetailTripBelowImage = (RelativeLayout) v.findViewById(R.id.rlHajjDetailTripBelowImage);
            rlHajjDetailTripBelowImage.setBackgroundResource(R.drawable.selector_image_below_end);
            rlHajjDetailTripBelowImage.setClickable(true);
            break;
        default:
            CommonUtility.throwNullMessage(null, "unable to find image at drawable folder please check image --> image_below_end, image_below_inrange, image_below_start");
            return false;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <E extends TextView> E getTextView(View v, TextVariant variant) {
        switch (variant) {
        case FIRSTHEADER:
            return (E) v.findViewById(R.id.tv_viewcontainer_centerlabel);
        case FIRSTTITLE:
            return (E) v.findViewById(R.id.txt_title_main_hajj);
        case FIRSTDESCRIPTION:
            return (E) v.findViewById(R.id.txt_description_main_hajj);
        case BELOWPAGETEXT:
            return (E) v.findViewById(R.id.tvHajjTripDetail);
        case HEADERDAYLABEL:
            return (E) v.findViewById(R.id.tv_viewcontainer_centerlabel);
        // All five current constants have a case, so this runs only for a constant added later
        // without one.
        default:
            CommonUtility.throwNullMessage(null, "unable to find enum at " + HajjTripDetailFragmentItem.class.getName() + " please check enum valur --> FIRSTHEADER, FIRSTTITLE, FIRSTDESCRIPTION, BELOWPAGETEXT, HEADERDAYLABEL");
            return null;
        }
    }

    /**
     * @return the adapter
     */
    public TripCardAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param adapter the adapter to set
     */
    public void setAdapter(TripCardAdapter adapter) {
        // lvVerse must already exist, so this works only after initUI has run.
        this.adapter = adapter;
        lvVerse.setAdapter(adapter);
    }

    @Override
    public void onCheckTripItem(TripCard TripCard, boolean isChecked) {
        // The controller returns a new cursor that reflects the card's mark. The cursor handed
        // back by swapCursor is closed here so it is not left open, and the list is then told to
        // redraw.
        Cursor mChecked = controller.markTripCard(TripCard, isChecked);

        Cursor mSwpcur = adapter.swapCursor(mChecked);

        if (mSwpcur != null) {
            mSwpcur.close();
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveClick() {

    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onSingleClick() {

    }
}
