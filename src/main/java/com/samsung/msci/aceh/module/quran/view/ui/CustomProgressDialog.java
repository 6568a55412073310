/*
 * Download progress dialog with a transparent, untitled window, a progress bar, a percentage label
 * and a cancel button. The two-argument constructor builds these shared views. The surah-number
 * constructor adds a title with the surah name from CommonUtility, and the list constructor adds a
 * remaining-count line. Callers set the bar's maximum with setMax before pushing values through
 * setProgress. Pressing cancel dismisses the dialog and then tells the OnDownloadCancelListener to
 * stop the download.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.OnDownloadCancelListener;

import java.util.ArrayList;

public class CustomProgressDialog extends Dialog {

    /**
     * Kept only so getMaxProgress can report the value last given to setMax; it stays 0 until
     * setMax is called.
     */
    private int maxProgress;

    private OnDownloadCancelListener cancelListener;
    private Context activity;
    private QuranCustomLabel tvContentTitle;
    private Button btnCancel;
    private CustomTextView tvProgressPercentage;
    private ProgressBar greenProgress;
    private LinearLayout llQuranDownloadProgress;
    /**
     * Only the list constructor looks this up, so it stays null for the other two constructors,
     * and setRemainingSurah then does nothing.
     */
    private TextView tvDownloadAllRemainingSurah;

    private String getContentTitle(int surahNumber) {
        return CommonUtility.getSurahName(surahNumber, activity).getSurahName();
    }

    /**
     * Dismisses first, then calls cancelDownload only if a listener was given; with a null
     * listener the button just closes the dialog.
     */
    private final  View.OnClickListener viewDismissClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            CustomProgressDialog.this.dismiss();
                if(cancelListener!=null){
                    cancelListener.cancelDownload();
            }
        }
    };

    public CustomProgressDialog(Context activity, OnDownloadCancelListener cancelListener) {
        super(activity, R.style.QuranProgressDialog);

        this.activity = activity;
        this.cancelListener=cancelListener;

        // Requested before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_progress_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        greenProgress=(ProgressBar)findViewById(R.id.ProgressBar) ;
        greenProgress.setProgress(0);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        // The button font is loaded from the app assets anew each time a dialog is built.
        btnCancel.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        btnCancel.setOnClickListener(viewDismissClickListener);


        tvProgressPercentage = (CustomTextView) findViewById(R.id.tv_quran_percentege);
        // Starts at 0% so the label matches the empty bar before the first setProgress call.
        tvProgressPercentage.setText("0%");

        llQuranDownloadProgress = (LinearLayout) findViewById(R.id.ll_quran_download_progress);
    }

    public CustomProgressDialog(Context activity, OnDownloadCancelListener cancelListener, int surahNumber) {
        this(activity, cancelListener);
        // Runs after the shared setup in this(...), so the layout is already inflated when the
        // title views are looked up.
        tvContentTitle = (QuranCustomLabel) findViewById(R.id.tv_quran_content_title);

        final QuranCustomLabel tvContentTitleItem = (QuranCustomLabel) findViewById(R.id.tv_quran_content_title_item);
        if (tvContentTitle != null) {
            tvContentTitleItem.setVisibility(View.VISIBLE);
            // The item label shows the name CommonUtility returns for the given surah number.
            tvContentTitleItem.setText(getContentTitle(surahNumber));
        }
    }

    public CustomProgressDialog(Context activity, OnDownloadCancelListener cancelListener, ArrayList<QuranModel> model) {
        this(activity, cancelListener);
        tvDownloadAllRemainingSurah = (TextView) findViewById(R.id.tv_quran_download_remaining_surah);
        if (tvDownloadAllRemainingSurah != null) {
            tvDownloadAllRemainingSurah.setVisibility(View.VISIBLE);
            // The first remaining count is the size of the list passed in; for example, a list of
            // 5 models shows 5.
            setRemainingSurah(model.size());
        }
    }

    public void setMax(int max) {
        maxProgress = max;
        greenProgress.setMax(max);
    }

    public void setProgress(int progress) {
        // The raw progress value is formatted into the download_progress_percent string, so the
        // label and the bar show the same number.
        tvProgressPercentage.setText(activity.getString(R.string.download_progress_percent, progress));
        greenProgress.setProgress(progress);
    }

    /**
     * Moves the bar and the label separately: the bar is placed by index against the maximum from
     * setMax, while the label shows progress. For example, with max 10, setProgress(3, 30) puts
     * the bar at 3 of 10 and the label at 30.
     */
    public void setProgress(int index, int progress) {
        tvProgressPercentage.setText(activity.getString(R.string.download_progress_percent, progress));
        greenProgress.setProgress(index);
    }

    /**
     * Does nothing unless the list constructor found the remaining-surah view.
     */
    public void setRemainingSurah(int size) {
        if (tvDownloadAllRemainingSurah != null) {
            String downloadAllRemainingSurah =
                    activity.getString(R.string.quran_download_all_remaining_surah, size);
            tvDownloadAllRemainingSurah.setText(downloadAllRemainingSurah);
        }
    }

    /**
     * These three overrides pass straight through to Dialog and add no behaviour.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The getters return the views found at construction; the remaining-surah view is null unless
     * the list constructor was used.
     */
    public Button getBtnCancel() {
        return btnCancel;
    }

    public TextView getTvProgressPercentage() {
        return tvProgressPercentage;
    }

    public TextView getTvDownloadAllRemainingSurah() {
        return tvDownloadAllRemainingSurah;
    }

    public LinearLayout getLlQuranDownloadProgress() {
        return llQuranDownloadProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

}
