/*
 * Shows and edits the user's profile name, photo and birth date, with a save button gated by an
 * agreement checkbox. onCreateView builds a ProfileSettingHandler and a ProfileSettingController
 * around this fragment, asks the controller for server data when online, and wires up the views.
 * The handler later reads and changes those views through the public getters. It toggles editing
 * by enabling the name field, checkbox and agreement row and hiding miEdit, so setMiEdit must be
 * called before any edit or save message arrives. The birth date comes back from another activity
 * through onActivityResult, and the handler reads it when saving.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.main.presentation.about.TermConditionActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.ProfileSettingController;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.VolleyManager;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileSettingFragment extends Fragment implements View.OnClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener {
    /**
     * Last birth date parts received in onActivityResult; month is a zero-based Calendar month, so
     * 0 means January.
     */
    int day = 0;
    int month = 0;
    int year = 0;

    private ProfileSettingController controller;
    private ProfileSettingHandler handler;
    private CircleImageView ivProfilePicture;
    private EditText etName;
    private Button btSave;
    private RobotoTextView tvProfileDesc;
    private View view, line1;
    private CheckBox checkboxProfile;
    private LinearLayout llCheckboxAgree;
    private RobotoTextView tvProfileName;
    /**
     * Static, so one ImageLoader and its cache are shared by every instance of this fragment and
     * outlive it; it is created on the first onCreateView only.
     */
    protected static ImageLoader loader;
    /**
     * Read and written through isEditingMode and setEditingMode; the handler sets it false after a
     * successful save.
     */
    private boolean editingMode;
    private Date birthDate;
    private MenuItem miEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_setting_fragment, null, false);
        // Stays false when there is no activity, so no server request is made in that case.
        boolean connected = false;
        if (getActivity() != null) {
            connected = CommonUtility.checkInternetConnection(getActivity());
            Log.d("DEBUG", "ProfileSettingFragment : " + connected);
            if (!connected)
                Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
        }
        // The handler must exist before the controller, which receives it, and both must exist
        // before initDataFromServer so replies have somewhere to go.
        this.handler = new ProfileSettingHandler(this);
        this.controller = new ProfileSettingController(handler, this);
        if (connected) controller.initDataFromServer();

        editingMode = false;
        ivProfilePicture = (CircleImageView) view.findViewById(R.id.iv_profile_picture);
        if (loader == null) {
            loader = new ImageLoader(VolleyManager.getManager(getActivity()).getRequestQueue(),
                    new ImageLoader.ImageCache() {
                        // An LruCache without a sizeOf override counts entries, so this holds the
                        // 10 most recently used bitmaps whatever their size.
                        private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

                        public void putBitmap(String url, Bitmap bitmap) {
                            mCache.put(url, bitmap);
                        }

                        public Bitmap getBitmap(String url) {
                            return mCache.get(url);
                        }
                    });
        }

        // A stored photo URL is loaded through the shared loader into a Listener; with none
        // stored, the default picture is shown.
        if (PreferenceUtility.getInstance().getPreferenceString(getActivity(), "photo") != null) {
            loader.get(PreferenceUtility.getInstance().getPreferenceString(getActivity(),
                    "photo"), new Listener(ivProfilePicture));
        } else {
            ivProfilePicture.setImageDrawable(getResources().getDrawable(R.drawable.default_pp));
        }

        tvProfileName = view.findViewById(R.id.tv_profile_name);
        etName = (EditText) view.findViewById(R.id.et_full_name);
        etName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));

        btSave = (Button) view.findViewById(R.id.btn_save);
        btSave.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"));
        // Save starts disabled and is enabled only while the agreement checkbox is checked (see
        // onCheckedChanged).
        btSave.setEnabled(false);
        btSave.setOnClickListener(this);
        tvProfileDesc = (RobotoTextView) view.findViewById(R.id.tv_profile_desc);
        // Both spans open TermConditionActivity; the boolean extra is false here and true in
        // privacyPolicySpan, which is the only difference between them.
        ClickableSpan termConditionSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), TermConditionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("acknowledge_display_policy", false);
                startActivity(intent);
            }
        };
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), TermConditionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("acknowledge_display_policy", true);
                startActivity(intent);
            }
        };
        // Both resource strings must appear verbatim in tvProfileDesc's text, since makeLinks
        // locates them with indexOf.
        makeLinks(tvProfileDesc, new String[]{getResources().getString(R.string.profile_tc),
                        getResources().getString(R.string.profile_pp)},
                new ClickableSpan[]{termConditionSpan, privacyPolicySpan});
        line1 = view.findViewById(R.id.v_edit_line_1);
        // The edit underline, checkbox and agreement row stay hidden or disabled until the handler
        // switches to editing mode.
        setLineVisible(false);
        checkboxProfile = (CheckBox) view.findViewById(R.id.cb_agreement);
        checkboxProfile.setEnabled(false);
        checkboxProfile.setOnCheckedChangeListener(this);
        llCheckboxAgree = view.findViewById(R.id.ll_agreement);
        llCheckboxAgree.setEnabled(false);
        llCheckboxAgree.setOnClickListener(this);
        // Replaces the process-wide default locale, which every later SimpleDateFormat built
        // without a locale uses, including the "dd MMM yyyy" formats here and in the handler.
        Locale.setDefault(new Locale("in"));
        return view;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before leaving, so it is not left open over another screen.
        if (etName.hasFocus()) removeFocus(etName);
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Save's enabled and clickable state mirrors the agreement checkbox; other compound
        // buttons are ignored.
        if (isChecked) {
            if (buttonView.getId() == R.id.cb_agreement) {
                btSave.setEnabled(true);
                btSave.setClickable(true);
            }
        } else {
            if (buttonView.getId() == R.id.cb_agreement) {
                btSave.setEnabled(false);
                btSave.setClickable(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (getActivity() != null) {
                    // Connectivity is checked again at click time, because it may have changed
                    // since onCreateView.
                    if (CommonUtility.checkInternetConnection(getActivity())) {
                        controller.processSaveAccount();
                    } else Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_agreement:
                // performClick toggles the checkbox and so fires onCheckedChanged, making the
                // whole row act as the checkbox.
                checkboxProfile.performClick();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 carrying all three of day, month and year is handled; anything else
        // goes straight to the superclass.
        if (requestCode == 1 && data != null &&
                data.hasExtra("day") && data.hasExtra("month") &&
                data.hasExtra("year")) {

            // The calendar starts at the current moment, so set(year, month, day) keeps the
            // current time of day; for example, day 5, month 0, year 1990 gives 5 January 1990 at
            // now's hours and minutes.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

            // The fallbacks are today's day, month and year.
            day = data.getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));
            month = data.getIntExtra("month", c.get(Calendar.MONTH));
            year = data.getIntExtra("year", c.get(Calendar.YEAR));
            c.set(year, month, day);
            Date date = new Date();
            date.setTime(c.getTimeInMillis());
            setBirthDate(date);
            sdf.format(c.getTimeInMillis());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public EditText getEtName() {
        return etName;
    }

    public RobotoTextView getTvProfileName() {
        return tvProfileName;
    }

    public ImageView getIvProfilePicture() {
        return ivProfilePicture;
    }

    public Button getBtSave() {
        return btSave;
    }

    public CheckBox getCheckboxProfile() {
        return checkboxProfile;
    }

    public LinearLayout getLlCheckboxAgree() {
        return llCheckboxAgree;
    }

    public ProfileSettingController getController() {
        return controller;
    }

    public ProfileSettingHandler getHandler() {
        return handler;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
    }

    public MenuItem getMiEdit() {
        return miEdit;
    }

    public void setMiEdit(MenuItem miEdit) {
        this.miEdit = miEdit;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    private class Listener implements
            ImageLoader.ImageListener {
        /**
         * Shadows the fragment's own view field; it holds the ImageView passed to the constructor.
         */
        ImageView view;

        public Listener(ImageView view) {
            this.view = view;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }

        /**
         * Volley may call this first with a null bitmap while the request is in flight, hence the
         * null check; a loaded bitmap gets corners rounded by 10 before it is displayed.
         */
        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean full) {
            if (container.getBitmap() != null) {
                BitmapDrawable image = new BitmapDrawable(view.getResources(), Factory.getRoundedCornerBitmap(container.getBitmap(), 10));
                view.setImageDrawable(image);
            }
        }
    }

    /**
     * Pairs links[i] with clickableSpans[i], so clickableSpans must be at least as long as links,
     * and each span covers only the first occurrence of its text. All spans go onto one
     * SpannableString copy, which is set back on the view once at the end.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);

            spannableString.setSpan(clickableSpan, startIndexOfLink,
                    startIndexOfLink + link.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    public void setLineVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the line's space, so the layout does not shift when
        // editing is toggled.
        line1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Requests focus first, then posts showSoftInput to the view's queue so it runs after the
     * focus change has been applied; SHOW_FORCED keeps the keyboard up until it is explicitly
     * hidden.
     */
    public void showKeyboard(final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void removeFocus(EditText editText) {
        // Nothing happens when the field lacks focus; otherwise focus is cleared and the keyboard
        // is hidden using the field's window token.
        if (editText.hasFocus()) {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}
