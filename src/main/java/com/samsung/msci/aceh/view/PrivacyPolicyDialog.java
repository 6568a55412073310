/*
 * Modal dialog asking the user to accept the privacy policy. The constructor builds the whole UI.
 * It makes only the link text inside the agreement string clickable, and tapping it opens the
 * terms screen in policy mode. Continue saves the accepted version, dismisses the dialog and then
 * notifies the optional listener. Back and outside taps cannot close the dialog.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.main.presentation.about.TermConditionActivity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.PreferenceUtility;

public class PrivacyPolicyDialog extends Dialog {

	public interface DialogListener {

		void onContinuePressed();
	}

	/**
	 * The version is saved as text under `SP_KEY_PP_VERSION`, and a null `Integer` is stored as
	 * the string "null" by `String.valueOf`.
	 */
	public PrivacyPolicyDialog(Context context, DialogListener callback, final Integer version) {
		super(context);
		// no bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);
		setContentView(R.layout.fragment_privacy_policy_dialog);
		setCancelable(false);

		TextView text = (TextView) findViewById(R.id.text_agreement);

		String link = getContext().getString(R.string.privacy_policy_link);
		String agreementText = getContext().getString(R.string.privacy_policy_agreement, link);

		ClickableSpan linkSpan = new ClickableSpan() {
			@Override
			public void onClick(View textView) {

				openPP();
			}

		};

		SpannableStringBuilder builder = new SpannableStringBuilder(agreementText);

		// The span covers the first occurrence of `link` in the formatted text. The agreement
		// resource must contain it, because `indexOf` returning -1 would give `setSpan` an invalid
		// range.
		builder.setSpan(linkSpan, agreementText.indexOf(link), (agreementText.indexOf(link) + link.length()),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		text.setText(builder);
		text.setClickable(true);
		// `LinkMovementMethod` is what passes taps to the `ClickableSpan`.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		final Button buttonContinue = (Button) findViewById(R.id.button_continue);
		buttonContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PreferenceUtility.getInstance().savePreference(context, "SP_KEY_PP_VERSION",
					String.valueOf(version));
				dismiss();
				if (callback != null) {
					callback.onContinuePressed();
				}
			}
		});
	}

	/**
	 * Opens the same screen as `openPP`, but with `acknowledge_display_policy` set to false.
	 */
	private void openTC() {
		Intent intent = new Intent(getContext(), TermConditionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("acknowledge_display_policy", false);
		getContext().startActivity(intent);
	}

	/**
	 * `FLAG_ACTIVITY_CLEAR_TOP` reuses an existing `TermConditionActivity` in the task by clearing
	 * the activities above it instead of stacking a new copy.
	 */
	private void openPP() {
		Intent intent = new Intent(getContext(), TermConditionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("acknowledge_display_policy", true);
		getContext().startActivity(intent);
	}
}
