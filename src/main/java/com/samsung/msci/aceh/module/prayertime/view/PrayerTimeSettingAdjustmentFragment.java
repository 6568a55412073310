/*
 * Shows five number pickers, one per daily prayer from Fajr to Isha, each limited to -10 through
 * 10. On view creation it builds a handler bound to this fragment, then a settings controller from
 * that handler and the activity. The pickers, controller, handler and active dialog are exposed
 * through getters so other code can read and update them.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeSettingController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.view.ui.NumberPickerView;

public class PrayerTimeSettingAdjustmentFragment extends Fragment {
    /**
     * Only assigned from outside through setActiveDialog; null until then.
     */
    private AlertDialog activeDialog;
    private PrayerTimeSettingController controller;
    private Handler handler;
    private NumberPickerView npvFajr,npvDhuhr,npvAsr,npvMagrib,npvIsha;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        Logger.ilog("ONCREATEVIEW",this);
        View view=inflater.inflate(R.layout.fragment_prayertime_setting_item_adjustment, parent, false);

        // The handler must be created before the next line, because getHandler supplies it to the
        // controller; swapping the two lines would hand the controller null.
        handler= Factory.getInstance().createHandler(PrayerTimeSettingHandler.class, this);
        controller=Factory.getInstance().createPrayerTimeSettingController(getHandler(),getActivity());

        npvFajr = (NumberPickerView) view.findViewById(R.id.npv_item_prayertime_adjustment_fajr);
        npvDhuhr = (NumberPickerView) view.findViewById(R.id.npv_item_prayertime_adjustment_dhuhr);
        npvAsr = (NumberPickerView) view.findViewById(R.id.npv_item_prayertime_adjustment_asr);
        npvMagrib = (NumberPickerView) view.findViewById(R.id.npv_item_prayertime_adjustment_magrib);
        npvIsha = (NumberPickerView) view.findViewById(R.id.npv_item_prayertime_adjustment_isha);

        constructNumberPickerView(npvFajr);
        constructNumberPickerView(npvDhuhr);
        constructNumberPickerView(npvAsr);
        constructNumberPickerView(npvMagrib);
        constructNumberPickerView(npvIsha);

        return view;
    }

    /**
     * Applies the same symmetric range to every picker, so zero sits at the middle with ten steps
     * on each side.
     */
    private void constructNumberPickerView(NumberPickerView npv){
        npv.setMinValue(-10);
        npv.setMaxValue(10);
    }

    public PrayerTimeSettingController getController() {
        return controller;
    }

    public NumberPickerView getNpvFajr() {
        return npvFajr;
    }

    public NumberPickerView getNpvDhuhr() {
        return npvDhuhr;
    }

    public NumberPickerView getNpvAsr() {
        return npvAsr;
    }

    public NumberPickerView getNpvMagrib() {
        return npvMagrib;
    }

    public NumberPickerView getNpvIsha() {
        return npvIsha;
    }

    public Handler getHandler() {
        return handler;
    }

    public AlertDialog getActiveDialog() {
        return activeDialog;
    }

    public void setActiveDialog(AlertDialog activeDialog) {
        this.activeDialog = activeDialog;
    }


}
