/*
 * Dialog fragment with a single Continue button that notifies its DialogListener and then
 * dismisses itself; show adds it only when no fragment under the same tag is already present.
 */
package com.samsung.msci.aceh.view;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.samsung.msci.aceh.R;

public class TCDisclosureDialogFragment extends DialogFragment {
    /**
     * Held only in a field, so a recreated fragment has no listener until setListener is called
     * again, and Continue then just dismisses the dialog.
     */
    private DialogListener listener;

    public interface DialogListener {
        void onContinuePressed();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tc_disclosure_dialog, container);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);

        Button buttonContinue = view.findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContinuePressed();
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Skips adding when a fragment with this tag exists and is visible or added, or when executing
     * pending transactions reports that some were run. Commits with state loss allowed, so showing
     * after the activity has saved its state does not throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment prevFragment = manager.findFragmentByTag(tag);
        if (prevFragment != null) {
            if (prevFragment.isVisible() || prevFragment.isAdded() || manager.executePendingTransactions()) {
                return;
            }
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
