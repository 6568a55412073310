/*
 * Shows the About page content. onCreateView inflates the layout, wires the terms, privacy and
 * open-source rows to this fragment's click handler, and fills in the installed and latest version
 * text, the latter read from a stored preference. In onResume the scroll view gets side and bottom
 * margins from system-bar insets, and onClick opens TermConditionActivity with a privacy flag or
 * opens MainOpenSourceActivity.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;

import com.samsung.msci.aceh.R;

import java.util.Locale;

public class MainAboutFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout termsRow, privacyRow, openSourceRow;
    private TextView currentVersionText, latestVersionText;

    /**
     * Builds both version lines: the first always shows the installed version, the second shows
     * the installed or the stored latest version depending on the compareVersions result.
     */
    private void showVersionInfo() {

        String currentVer = CommonUtility.getAppVersionName(getContext());
        String latestVer = CommonPrefs.getInstance().getString(getContext(), "SP_KEY_VERSION_LATEST");
        // With no stored value the latest falls back to the installed one, so both inputs are the
        // same string, e.g. installed 2.1.0 and nothing stored compares 2.1.0 with 2.1.0; a result
        // of 0 or more keeps the installed version.
        if (latestVer == null) latestVer = currentVer;

        // show the newer of the installed and the latest known version
        String displayVersion = CommonUtility.compareVersions(currentVer, latestVer) >= 0 ? currentVer : latestVer;

        currentVersionText.setText(getResources().getString(R.string.current_version, currentVer));
        latestVersionText.setText(getResources().getString(R.string.latest_version, displayVersion));
    }

    /**
     * Sets left, right and bottom margins from the system-bar insets and leaves the top margin as
     * it was; the cast requires the view's layout params to be MarginLayoutParams, and returning
     * CONSUMED stops dispatch to its children.
     */
    private static WindowInsetsCompat applyMarginInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Log.d("EDGE", "insetsAct: " + insets.top);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = insets.left;
        mlp.rightMargin = insets.right;
        mlp.bottomMargin = insets.bottom;
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (ViewGroup) inflater.inflate(R.layout.fragment_about_new, container, false);

        //init some components
        currentVersionText = (TextView) view.findViewById(R.id.tv_current_ver);
        latestVersionText = (TextView) view.findViewById(R.id.tv_latest_ver);
        openSourceRow = (RelativeLayout) view.findViewById(R.id.rl_open);
        termsRow = (RelativeLayout) view.findViewById(R.id.rl_syarat);
        privacyRow = (RelativeLayout) view.findViewById(R.id.rl_privacy);

        openSourceRow.setOnClickListener(this);
        termsRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);

        //initialize version
        showVersionInfo();

        // Sets the process-wide default locale to Indonesian after the view is built, so later
        // default-locale formatting and case conversion anywhere in the app use it.
        Locale.setDefault(new Locale("id"));
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume, when requireView() has a view to search; each call replaces the
        // listener set on the previous resume.
        ViewCompat.setOnApplyWindowInsetsListener(requireView().findViewById(R.id.sv_main_about), (v, windowInsets) -> applyMarginInsets(v, windowInsets));
    }

    @Override
    public void onClick(View v) {
        // All three rows share this handler and are told apart by view id; privacy and terms open
        // the same activity and differ only in the boolean extra, true for privacy and false for
        // terms.
        if (v.getId() == R.id.rl_privacy) {
            Intent intent = new Intent(getContext(), TermConditionActivity.class);
            intent.putExtra("acknowledge_display_policy", true);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_syarat) {
            Intent intent = new Intent(getContext(), TermConditionActivity.class);
            intent.putExtra("acknowledge_display_policy", false);
            startActivity(intent);
        } else if (v.getId() == R.id.rl_open) {
            Intent intent = new Intent(getContext(), MainOpenSourceActivity.class);
            startActivity(intent);
        }
    }
}
