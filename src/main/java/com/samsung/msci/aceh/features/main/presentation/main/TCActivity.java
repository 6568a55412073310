/*
 * Shows the terms-and-conditions agreement before startup continues. A splash layer covers the
 * screen. On resume, if TC_AGREE is already stored, control passes straight to
 * SplashScreenActivity; otherwise the permission list and continue button appear after one second.
 * The checkbox enables continue, whose click stores TC_AGREE as true and opens
 * SplashScreenActivity. Launches with other extras skip all this and go to MainActivity with those
 * extras. The two links in the agreement text open TermConditionActivity with or without the
 * policy acknowledgement flag.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.about.TermConditionActivity;

import app.common.util.CommonPrefs;

public class TCActivity extends AppCompatActivity {
    private FrameLayout splashLayout;
    private CheckBox checkBox;
    private Button continueButton;
    private final String agreeKey = "TC_AGREE";
    /**
     * Starts false, so continue is disabled until the box is ticked.
     */
    private boolean checkboxChecked = false;
    private boolean agreedStored = false;
    private LinearLayout permissionList;

    /**
     * This link sets acknowledge_display_policy to true and the other link sets it to false. With
     * CLEAR_TOP, an existing TermConditionActivity in the task is brought back with anything above
     * it closed.
     */
    private void openTermsWithPolicyAck() {
        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("acknowledge_display_policy", true);
        this.startActivity(intent);
    }

    private void openTermsWithoutPolicyAck() {
        Intent intent = new Intent(this, TermConditionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("acknowledge_display_policy", false);
        this.startActivity(intent);
    }

    private void openSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Passes every launch extra through and starts MainActivity in a fresh task, then finishes so
     * this screen is gone.
     */
    private void openMainWithExtras(Bundle bundle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Same margin handling as SplashScreenActivity: the view's layout params must support margins
     * or the cast throws.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = systemBars.left;
        mlp.rightMargin = systemBars.right;
        mlp.topMargin = systemBars.top;
        mlp.bottomMargin = systemBars.bottom;
        view.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_tc);
        Log.d("FCM", "ENTER TC 1");
        this.permissionList = this.findViewById(R.id.card_permission_list);
        this.splashLayout = this.findViewById(R.id.layout_splash);
        this.checkBox = this.findViewById(R.id.button_checkbox);
        TextView policyText = this.findViewById(R.id.text_agreement);
        this.continueButton = this.findViewById(R.id.button_continue);
        this.permissionList.setVisibility(View.GONE);
        this.splashLayout.setVisibility(View.VISIBLE);
        this.checkBox.setChecked(this.checkboxChecked);
        this.continueButton.setEnabled(this.checkboxChecked);
        this.continueButton.setVisibility(View.GONE);
        String linkText1 = this.getString(R.string.tc_link_1);
        String linkText2 = this.getString(R.string.tc_link_2);
        // The agreement string is formatted with both link texts so their positions can be found
        // in it below.
        String agreementText = this.getString(R.string.tc_agreement, linkText1, linkText2);
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TCActivity.this.openTermsWithoutPolicyAck();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(TCActivity.this.getColor(R.color.green));
            }
        };
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TCActivity.this.openTermsWithPolicyAck();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(TCActivity.this.getColor(R.color.green));
            }
        };
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreementText);
        // Each span covers the first occurrence of its link text. If a link text is not in the
        // formatted string, indexOf returns -1 and setSpan throws.
        spannableString.setSpan(termsSpan, agreementText.indexOf(linkText1), agreementText.indexOf(linkText1) + linkText1.length(), 33);
        spannableString.setSpan(policySpan, agreementText.indexOf(linkText2), agreementText.indexOf(linkText2) + linkText2.length(), 33);
        policyText.setText(spannableString);
        policyText.setClickable(true);
        // LinkMovementMethod is what lets the spans receive taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked with the value the box already has fires no further change event, so
                // this does not loop.
                checkboxChecked = isChecked;
                checkBox.setChecked(checkboxChecked);
                continueButton.setEnabled(checkboxChecked);
            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                agreedStored = true;
                // Persists the agreement so onResume sends later launches straight to
                // SplashScreenActivity.
                CommonPrefs.getInstance().putBoolean(TCActivity.this.getApplicationContext(), "TC_AGREE", TCActivity.this.agreedStored);
                TCActivity.this.openSplashScreen();
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A bundle whose only entry is a UserHandle under profile is treated as a normal
            // launch. Any other extras, for example profile plus click_action, skip the agreement.
            // Because finish is called inside onCreate, onResume never runs for that instance.
            if (bundle.keySet().size() == 1 && bundle.get("profile") instanceof UserHandle) {
                return;
            }

            Log.d("FCM", "---TCActivity::goToSplashScreen::action: " + bundle.getString("click_action"));
            this.openMainWithExtras(bundle);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        View rootView = this.findViewById(R.id.cl_content);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView,
 (view, insets) -> applyWindowInsets(view, insets));
        }

        // Re-read on every resume; while not agreed, each resume posts another one-second reveal.
        this.agreedStored = CommonPrefs.getInstance().getBooleanOrDefault(this.getApplicationContext(), "TC_AGREE", false);
        if (this.agreedStored) {
            this.openSplashScreen();
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    splashLayout.setVisibility(View.GONE);
                    permissionList.setVisibility(View.VISIBLE);
                    continueButton.setVisibility(View.VISIBLE);
                }
            }, 1000L);
        }

    }
}
