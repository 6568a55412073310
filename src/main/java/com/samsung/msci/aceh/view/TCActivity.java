/*
 * Shows the terms-and-conditions consent screen and routes onward once the terms are accepted. Two
 * preference flags record progress: TC_AGREE after the Continue button and TC_CONTINUE after the
 * disclosure dialog's Continue. onResume reads both each time to skip steps already done. On API
 * level 29 and later, acceptance leads through TCDisclosureDialogFragment to SplashScreenActivity;
 * earlier versions go straight to the splash. A launch carrying any intent extras bypasses all of
 * this and forwards the extras to MainActivity.
 */
package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.PreferenceUtility;

public class TCActivity extends BaseActivity implements TCDisclosureDialogFragment.DialogListener {
    private static final String TAG = TCActivity.class.getSimpleName();
    /**
     * Tag under which the disclosure dialog is added; the dialog's show method uses it to detect a
     * copy that is already present.
     */
    private final String TAG_DISCLOSURE_DIALOG = "TC_DISCLOSURE_DIALOG";
    private final String TAG_TC = "TC_AGREE";
    private final String TAG_DISCLOSURE_TC = "TC_CONTINUE";
    /**
     * isButtonChecked mirrors the checkbox; isTCAgree and hasContinue are reloaded from
     * preferences in every onResume.
     */
    private boolean isButtonChecked = false;
    private boolean isTCAgree = false;
    private boolean hasContinue = false;

    private CheckBox checkBox;
    private CardView cardView;
    private Button buttonContinue;
    private LinearLayout layoutSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tc);

        Log.d("FCM", "ENTER TC 1");

        cardView = findViewById(R.id.card_permission_list);

        layoutSplash = findViewById(R.id.layout_splash);
        checkBox = findViewById(R.id.button_checkbox);
        TextView textAgreement = findViewById(R.id.text_agreement);
        buttonContinue = findViewById(R.id.button_continue);

        // Starts with the splash layout shown and the consent card and disabled Continue button
        // hidden; onResume reveals them after a second when the terms are not yet accepted.
        cardView.setVisibility(View.GONE);
        layoutSplash.setVisibility(View.VISIBLE);
        checkBox.setChecked(isButtonChecked);
        buttonContinue.setEnabled(isButtonChecked);
        buttonContinue.setVisibility(View.GONE);

        String tncLink1 = getString(R.string.tc_link_1);
        String tncLink2 = getString(R.string.tc_link_2);
        String agreementText = getString(R.string.tc_agreement, tncLink1, tncLink2);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openTC();
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPP();
            }
        };
        // Each link string must occur in the formatted agreement text; its first occurrence
        // becomes the clickable range, opening the terms or the privacy page.
        SpannableStringBuilder spannable = new SpannableStringBuilder(agreementText);
        spannable.setSpan(clickableSpan1, agreementText.indexOf(tncLink1), agreementText.indexOf(tncLink1) + tncLink1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpan2, agreementText.indexOf(tncLink2), agreementText.indexOf(tncLink2) + tncLink2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreement.setText(spannable);
        textAgreement.setClickable(true);
        textAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isButtonChecked = isChecked;
                checkBox.setChecked(isButtonChecked);
                buttonContinue.setEnabled(isButtonChecked);
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is persisted before the disclosure step, so reopening the app resumes
                // at the disclosure instead of the consent card.
                isTCAgree = true;
                PreferenceUtility.getInstance().savePreference(getApplicationContext(), TAG_TC, isTCAgree);

                showDisclosure();
            }
        });

        // Any extras at all (the log reads click_action from them) send the user straight to
        // MainActivity with those extras in a fresh task, before consent is checked.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.d("FCM", "---TCActivity::goToSplashScreen::action: " + bundle.getString("click_action"));
            goToMainScreen(bundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume: agreed and continued goes to the splash, agreed only shows the
        // disclosure again, and otherwise the consent card appears after 1000 ms.
        isTCAgree = PreferenceUtility.getInstance().getPreference(getApplicationContext(), TAG_TC, false);
        hasContinue = PreferenceUtility.getInstance().getPreference(getApplicationContext(), TAG_DISCLOSURE_TC, false);

        if (isTCAgree) {
            if(hasContinue){
                goToSplashScreen();
            }else{
                showDisclosure();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSplash.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                    buttonContinue.setVisibility(View.VISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * openTC and openPP start the same activity and differ only in the acknowledge_display_policy
     * extra: false for terms, true for privacy.
     */
    private void openTC() {
        Intent intent = new Intent(TCActivity.this, TermConditionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("acknowledge_display_policy", false);
        startActivity(intent);
    }

    private void openPP() {
        Intent intent = new Intent(TCActivity.this, TermConditionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("acknowledge_display_policy", true);
        startActivity(intent);
    }

    private void openDisclosure() {
        TCDisclosureDialogFragment tcDialogFragment = new TCDisclosureDialogFragment();
        tcDialogFragment.setListener(this);
        tcDialogFragment.show(getFragmentManager(), TAG_DISCLOSURE_DIALOG);
    }

    private void goToSplashScreen() {
        Intent intent = new Intent(TCActivity.this, SplashScreenActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The disclosure dialog appears only from API level 29; below that TC_CONTINUE is never
     * written, and each visit after acceptance goes straight to the splash.
     */
    private void showDisclosure() {
        if (Build.VERSION.SDK_INT >= 29) {
            openDisclosure();
        } else {
            goToSplashScreen();
        }
    }

    private void goToMainScreen(Bundle bundle) {
        Intent intent = new Intent(TCActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Persists the disclosure acceptance so later resumes skip directly to the splash.
     */
    @Override
    public void onContinuePressed() {
        hasContinue = true;
        PreferenceUtility.getInstance().savePreference(getApplicationContext(), TAG_DISCLOSURE_TC, hasContinue);

        goToSplashScreen();
    }
}
