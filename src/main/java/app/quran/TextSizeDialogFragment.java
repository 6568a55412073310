/*
 * Shows a full-width dialog anchored to the bottom that lists the text sizes. onCreateView builds
 * a TextSizeHandler, builds a SettingsPresenter around it, and asks the presenter for the current
 * setting and then for the list. The handler later fills the list view through getListView and
 * getPresenter. Dismissing the dialog runs the callback set through setDismissCallback, if there
 * is one.
 */
package app.quran;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.R;

import logging.Logger;
import app.quran.audio.Callback;

public class TextSizeDialogFragment extends DialogFragment {
    private Callback dismissCallback;                  // Saves the dismiss callback

    private ListView listView;          // Lists the available text size options
    private TextView titleView;          // Displays the title of the dialog
    /**
     * Created with no looper argument during onCreateView, so it handles messages on that thread's
     * looper, the main thread.
     */
    private Handler handler;
    private SettingsPresenter presenter ;

    /**
     * The width is set to match the parent twice. The final setLayout leaves the height wrapping
     * its content, so the dialog is only as tall as its list.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams  params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //height mod
    }


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {

        Logger.debug("ONCREATEVIEW",this);
        View view =
                inflater.inflate(R.layout.fragment_quran_setting_item, container,false);
        // A window feature must be requested before content is added to the window, which is why
        // this runs here and not in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //height mod
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        handler = new TextSizeHandler(this);
        // The handler must exist first because the presenter is built with it.
        presenter = new SettingsPresenter((TextSizeHandler) handler,getActivity());
        titleView = (TextView) view.findViewById(R.id.tv_custom_list_title);
        titleView.setText(R.string.quran_textsize);

        listView = (ListView) view.findViewById(R.id.lv_quran_setting);
        listView.setDividerHeight(0);
        // The setting is requested before the list because the handler reads the selected size it
        // holds at the moment it builds the adapter from the list.
        presenter.sendTextSizeSetting();
        presenter.sendTextSizeList();

        return view;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback is only run when setDismissCallback was called; a dialog recreated by the
        // system has none.
        if (dismissCallback != null) {
            dismissCallback.onResult();
        }
        super.onDismiss(dialog);
    }

    public SettingsPresenter getPresenter (){
        return this.presenter;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ListView getListView (){
        return this.listView;
    }
    /**
     * Must be set again after the system recreates the fragment, because the callback is not
     * saved.
     */
    public void setDismissCallback(Callback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }
}
