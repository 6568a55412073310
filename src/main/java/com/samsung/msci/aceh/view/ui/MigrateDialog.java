/*
 * Shows the progress of a migration in a title-less dialog that moves through stages. initLoading
 * shows an indeterminate loading bar, and initProgress switches to a determinate bar that the
 * caller advances with updateProgress. finishProgress or failedProgress then hides both bars and
 * reveals a close button. The close button tells the MigrateDialogListener whether a retry is
 * wanted: false after success and true after failure.
 */
package com.samsung.msci.aceh.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class MigrateDialog extends Dialog {

    private Context context;
    
    private ProgressBar progressBar, loadingBar;
    
    private CustomTextView tvTop;
    
    private Button btnClose;
    
    private MigrateDialogListener listener;
    private View viewButton;

    public MigrateDialog(Context context, MigrateDialogListener listener) {
        super(context, R.style.QuranProgressDialog);
        
        this.context = context;
        this.listener = listener;
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_migrate);
        
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        progressBar = (ProgressBar) findViewById(R.id.migrate_progress_bar);
        loadingBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        
        tvTop = (CustomTextView) findViewById(R.id.tv_progress_bar_top_label);
        
        viewButton = (View) findViewById(R.id.ll_progress_button);
        
        btnClose = (Button) findViewById(R.id.btn_close);
    }
    
    /**
     * The determinate bar is preset to 25 of 100 but stays hidden; only the loading bar is shown
     * during this stage.
     */
    public void initLoading() {
        tvTop.setText(context.getText(R.string.popup_migrate_start));
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);
        progressBar.setProgress(25);
        progressBar.setIndeterminate(false);
        
        loadingBar.setVisibility(View.VISIBLE);
        
        viewButton.setVisibility(View.GONE);
    }
    
    /**
     * progressMax sets the scale for later updateProgress values; with 200, a value of 50 fills a
     * quarter of the bar.
     */
    public void initProgress(int progressMax) {
        tvTop.setText(context.getText(R.string.popup_migrate_run));
        loadingBar.setVisibility(View.GONE);
        progressBar.setMax(progressMax);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.VISIBLE);
        
        viewButton.setVisibility(View.GONE);
    }
    
    public void updateProgress(int i) {
        progressBar.setProgress(i);
    }
    
    public void finishProgress() {
        tvTop.setText(context.getText(R.string.popup_migrate_end));
        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        
        viewButton.setVisibility(View.VISIBLE);
        // The close button only gets a listener here or in failedProgress, and each call replaces
        // the previous one, so the last stage entered decides the retry flag passed on.
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClickButtonClose(false);
            }
        });
    }
    
    public void failedProgress(boolean noSpace) {
        // noSpace picks the storage-space message over the general migration error text.
        tvTop.setText(context.getText(noSpace ? R.string.toast_no_space : R.string.popup_migrate_error));
        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        
        viewButton.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onClickButtonClose(true);
            }
        });
    }
    
    /**
     * Implemented by the owner to react to the close button; retry is true only when the close
     * follows failedProgress.
     */
    public interface MigrateDialogListener {
        
        public void onClickButtonClose(boolean retry);
        
    }

}
