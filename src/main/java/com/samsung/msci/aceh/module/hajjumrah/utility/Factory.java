/*
 * Central factory for the hajj module's handlers, controllers, fragment transactions and download
 * dialogs. It is a replaceable singleton: setInstance can install a subclass, which the protected
 * constructor allows, and getInstance creates the default only when none is set. Handler methods
 * build the handler for a fragment, controller methods pair a fragment with its handler, and the
 * dialog methods fill a NotifDialog's title, text and button labels from resources or from the
 * caller.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjFirstController;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjGuideDetailController;
import com.samsung.msci.aceh.module.hajjumrah.controller.HajjTripDetailController;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjFirstFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjFirstHandler;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjGuideDetailFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjGuideDetailHandler;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailFragmentItem;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailHandler;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for creating controllers, handlers and dialogs
 *
 */
public class Factory {

    /* Its singleton instance */
    private static Factory instance;

    /**
     * Protected, so an instance comes only from getInstance or from a subclass installed through
     * setInstance.
     */
    protected Factory() {
    }

    /**
     * Assigns it instance variable.
     *
     * @param factory factory to set
     */
    public static synchronized void setInstance(final Factory factory) {
        // Passing null makes the next getInstance create a fresh default Factory.
        Factory.instance = factory;
    }

    /**
     * Gets singleton instance.
     *
     * @return the singleton instance
     */
    public static synchronized Factory getInstance() {
        // Both accessors lock the class, so lazy creation and a concurrent setInstance do not
        // interleave.
        if (Factory.instance == null) {
            Factory.instance = new Factory();
        }
        return Factory.instance;
    }

    /**
     * Each call begins a new transaction on the support fragment manager; the caller adds
     * fragments and commits it.
     */
    public FragmentTransaction createFragmentTransaction(final FragmentActivity target) {
        return target.getSupportFragmentManager().beginTransaction();
    }

    /**
     * Factory method to create the HajjMainHandler instance.
     *
     * @param view the view to use on the handler
     * @return the HajjMainHandler
     */
    public HajjFirstHandler createHajjMainHandler(final HajjFirstFragment view) {
        // The handler is built only when throwNullMessage returns true for the view; otherwise
        // null is returned.
        return (CommonUtility.throwNullMessage(view) ? new HajjFirstHandler(view) : null);
    }

    /**
     * Factory method to create the HajjMain controller
     *
     * @param view the view to use on the controller
     * @param handler the handler to use on the controller
     * @return the controller
     */
    public HajjFirstController createHajjMainController(final HajjFirstFragment view, final HajjFirstHandler handler) {
        // The return values are ignored here, so a controller is built whenever both checks
        // return. The handler comes before the view in the constructor.
        CommonUtility.throwNullMessage(view);
        CommonUtility.throwNullMessage(handler);

        return new HajjFirstController(handler, view);
    }

    public HajjTripDetailHandler createHajjTripHandler(final HajjTripDetailFragment view) {
        return (CommonUtility.throwNullMessage(view) ? new HajjTripDetailHandler(view) : null);
    }

    public HajjTripDetailController createHajjTripController(final HajjTripDetailFragment view, final HajjTripDetailHandler handler) {
        // One check returning true is enough; with ||, the handler is not checked at all when the
        // view check returns true. Null comes back only when both return false.
        if (CommonUtility.throwNullMessage(view) || CommonUtility.throwNullMessage(handler)) {
            return new HajjTripDetailController(handler, view);
        } else {
            return null;
        }
    }

    public HajjGuideDetailHandler createHajjGuideHandler(final HajjGuideDetailFragment view) {
        return (CommonUtility.throwNullMessage(view) ? new HajjGuideDetailHandler(view) : null);
    }

    public HajjGuideDetailController createHajjGuideController(final HajjGuideDetailFragment view, final HajjGuideDetailHandler handler) {
        // Same rule as createHajjTripController.
        if (CommonUtility.throwNullMessage(view) || CommonUtility.throwNullMessage(handler)) {
            return new HajjGuideDetailController(handler, view);
        } else {
            return null;
        }
    }
    /**
     * Click events go to the item itself, which also keeps the dialog, its content view and the
     * progress bar for later updates; item.getActivity() must be non-null for the resource
     * lookups.
     */
    public NotifDialog createDialog(final HajjTripDetailFragmentItem item, final NotifDialog.ClickEvent callback) {
        Map<String, String> params = new HashMap<>();
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_TITLE_INDEX],item.getActivity().getResources()
                .getString(R.string.notif_title));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_DESCRIPTION_INDEX],item.getActivity().getResources()
                .getString(R.string.notif_text));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_POSITIVE_BUTTON_INDEX], item.getActivity().getResources()
                .getString(R.string.unduh));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_NEGATIVE_BUTTON_INDEX], item.getActivity().getResources()
                .getString(R.string.batal));
        NotifDialog dialog = new NotifDialog(item.getActivity(), NotifDialog.show.SHOW_TWO, params);

        dialog.setCancelable(true);
        dialog.setClickEvent(item);
        item.setNotifdialog(dialog);

        dialog.setCustomContentView(item.getCVNotif());
        // The item keeps the view the dialog now holds, and the progress bar is looked up inside
        // it, so that view must contain R.id.ProgressBar or setProgress throws
        // NullPointerException.
        item.setCVNotif(dialog.getCustomContentView());

        ProgressBar progressBar = (ProgressBar)item.getCVNotif().findViewById(R.id.ProgressBar);
        // Progress starts at 0 on a scale of 100.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        item.setGreenProgressBar(progressBar);
        return dialog;
    }
    /**
     * Audio variant: only the description text differs. Clicks go to the callback, and the layout
     * is applied only when it is non-null.
     */
    public NotifDialog createDialog(final Context context, final NotifDialog.ClickEvent callback, final LinearLayout layout) {
        Map<String, String> params = new HashMap<>();
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_TITLE_INDEX],context.getResources()
                .getString(R.string.notif_title));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_DESCRIPTION_INDEX],context.getResources()
                .getString(R.string.notif_text_audio));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_POSITIVE_BUTTON_INDEX], context.getResources()
                .getString(R.string.unduh));
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_NEGATIVE_BUTTON_INDEX], context.getResources()
                .getString(R.string.batal));
        NotifDialog dialog = new NotifDialog(context, NotifDialog.show.SHOW_TWO, params);

        dialog.setCancelable(true);
        dialog.setClickEvent(callback);

        if( layout != null ) {
            dialog.setCustomContentView(layout);
        }

        Log.d("DEBUG", "Finish PlayCardType createDialog");
        return dialog;
    }

    /**
     * Single-button dialog: message needs at least three entries, in the order title, description
     * and button label. Fewer throws ArrayIndexOutOfBoundsException, and any extra entries are
     * ignored.
     */
    public NotifDialog createDialog(final Context context, final NotifDialog.ClickEvent callback, final LinearLayout layout, String... message) {
        Map<String, String> params = new HashMap<>();
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_TITLE_INDEX], message[0]);
        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_DESCRIPTION_INDEX], message[1]);

        params.put(NotifDialog.KEY_MAP[ NotifDialog.KEY_SINGLE_BUTTON_INDEX], message[2]);
        NotifDialog dialog = new NotifDialog(context, NotifDialog.show.SHOW_ONE, params);

        dialog.setCancelable(true);
        dialog.setClickEvent(callback);

        if( layout != null ) {
            dialog.setCustomContentView(layout);
        }

        Log.d("DEBUG", "Finish PlayCardType createDialog with One Button");
        return dialog;
    }
}
