/*
 * Handles text size messages for the dialog on the main thread. A code 0 message builds and
 * installs the list adapter, code 1 records the current size, and code 2 moves the highlight, logs
 * the choice for analytics and dismisses the text size dialog. It reaches views and the presenter
 * only through the fragment it was built with.
 */
package app.quran;

import android.os.Handler;
import android.os.Message;

import app.analytics.AnalyticsLogger;

import androidx.fragment.app.DialogFragment;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class TextSizeHandler extends Handler {

    private TextSizeDialogFragment fragment;
    TextSizeAdapter adapter;
    private String selectedSize;

    private int selectedPosition = 0;
    ArrayList sizeList;
    /**
     * Maps option labels to analytics values; a label outside these three yields a null FONT_SIZE.
     */
    private HashMap<String, String> sizeValues = new HashMap <>();

    public TextSizeHandler(TextSizeDialogFragment fragment) {
        this.fragment = fragment;
        sizeValues.put("Kecil", "small");
        sizeValues.put("Normal", "normal");
        sizeValues.put("Besar", "large");
    }

    private void showTextSizeList(ArrayList sizeList) {
        Logger.debug("displayTextSizeList",this);
         // Uses selectedSize as it stands now, so the highlight appears only if a code 1 message
         // came first.
         adapter = TextSizeAdapter.create(fragment.getActivity(), sizeList, fragment.getPresenter(),this.selectedSize);
        fragment.getListView().setAdapter(adapter);
        // Scrolls the list to the position carried in arg1 of the list message.
        fragment.getListView().setSelection(selectedPosition);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:                 // List of text sizes, arg1 holds the selected position
                this.sizeList = (ArrayList) message.obj;
                selectedPosition = message.arg1;
                showTextSizeList((ArrayList)message.obj);          // Show the provided list of items
                break;
            case 1:                 // Currently selected text size
                this.selectedSize = (String) message.obj;
                break;
            case 2:                 // Text size was changed
                // Before any list message the adapter is null; the highlight update is skipped,
                // but logging and dismissal still run.
                if(adapter !=null)
                {
                    adapter.setSelectedValue((String)message.obj);
                    adapter.notifyDataSetChanged();
                }

                // A change to "Besar" logs FONT_SIZE "large".
                String fontSize = sizeValues.get((String) message.obj);
                HashMap<String, String> textSizeParams = new HashMap<>();
                textSizeParams.put("FONT_SIZE", fontSize);
                AnalyticsLogger.logEventWithParameters("QURAN_FONT_SIZE", fragment.getContext(), textSizeParams);

                // Finds the dialog by tag in the activity's fragment manager; if no fragment has
                // that tag, nothing is dismissed.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_TEXT_SIZE") != null) {
                    DialogFragment prevDialog = (DialogFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_TEXT_SIZE");
                    prevDialog.dismiss();
                }
                break;
        }
    }
}
