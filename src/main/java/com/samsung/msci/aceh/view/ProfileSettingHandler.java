/*
 * Runs on the looper it was created on and applies controller results to a ProfileSettingFragment
 * according to the message code. Init messages store the server User and fill in the name views.
 * An edit message toggles editing, snapshotting the name on entry and restoring it on exit. A save
 * message validates the typed name, builds the User, logs an analytics event and passes the User
 * to the fragment's controller. currentUser, set by the init messages, is the record a save
 * reuses.
 */
package com.samsung.msci.aceh.view;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.User;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ProfileSettingHandler extends Handler {
    private ProfileSettingFragment fragment;
    /**
     * Message what codes; WHAT_EDIT_PROFILE also reads arg1, where 1 enters editing and any other
     * value leaves it.
     */
    public static final int WHAT_SAVE_PROFILE = 1,
                            WHAT_EDIT_PROFILE = 5,
                            WHAT_INIT_DATA_PROFILE = 2,
                            WHAT_INIT_CITYLIST = 4,
                            WHAT_INIT_NAME = 3;
    /**
     * Name text captured on entering edit mode and put back when editing is left without saving.
     */
    private String pName;
    private User currentUser;

    public ProfileSettingHandler(ProfileSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){

            case WHAT_INIT_DATA_PROFILE:
                // msg.obj must be a User for both init codes, or the cast fails.
                initProfileData((User) msg.obj);
                break;
            case WHAT_INIT_NAME:
                initName((User) msg.obj);
                break;
            case WHAT_INIT_CITYLIST:
                initCityList();
                break;
            case WHAT_SAVE_PROFILE:
                saveProfile();
                break;
            case WHAT_EDIT_PROFILE:
                editingProfile(msg.arg1 == 1);
                if (msg.arg1 == 1) saveCurrentProfileData();
                else restoreProfileData();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    private void saveProfile() {
        String name = fragment.getEtName().getText().toString();
        SimpleDateFormat adf = new SimpleDateFormat("dd MMM yyyy");
        // A missing birth date becomes an empty string, which is stored on the user as is.
        String birth = fragment.getBirthDate() == null ? "" : adf.format(fragment.getBirthDate());
        // Reuses the server record, so fields not edited here, such as email and photo, are sent
        // back unchanged; a new User is used otherwise.
        User user = currentUser != null ? currentUser : new User();
        boolean nameValidated = false;
        // A valid name has 1 to 50 characters; a longer or empty name only shows a toast and
        // nothing is saved.
        if (name.length() > 50) {
            Toast.makeText(fragment.getActivity(), R.string.validate_name_more_length, Toast.LENGTH_LONG).show();
        } else if (name.length() > 0) {
            nameValidated = true;
        } else {
            Toast.makeText(fragment.getActivity(), R.string.validate_name_must_fill, Toast.LENGTH_LONG).show();
        }
        // When the name is unchanged or invalid, nothing is saved and editing mode stays on.
        if (isChanged(name)) {
            if (nameValidated) {
                // Splits at the first space only: "Ann Marie Lee" gives first name "Ann" and last
                // name "Marie Lee", while "Ann" gives an empty last name.
                String[] changedName = name.split(" ", 2);
                user.setUserFirstName(changedName[0]);
                if (changedName.length > 1) {
                    user.setUserLastName(changedName[changedName.length - 1]);
                } else user.setUserLastName("");
                user.setUserBirthday(birth);
                fragment.getTvProfileName().setText(user.getUserFirstName() + " " + user.getUserLastName());
                String gender = null;
                if (user.getUserGender() != null) {
                    // Google accounts hold gender as a number string that convertGoogleGender
                    // maps; other accounts keep their stored value, and gender stays null when the
                    // user has none.
                    gender = user.getUserSocmedType().equals("google") ?
                            CommonUtility.convertGoogleGender(Integer.parseInt(user.getUserGender())) : user.getUserGender();
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("first_name", user.getUserFirstName());
                map.put("last_name", user.getUserLastName());
                map.put("email", user.getUserEmail());
                map.put("photo", user.getUserPhoto());
                map.put("birthday", user.getUserBirthday());
                map.put("gender", gender);
                map.put("socmed", user.getUserSocmedType());
                map.put("marital_status", user.getUserMaritalStatus());
                map.put("address", user.getUserAddress());
                map.put("social_number", user.getUserIdIdentity());
                map.put("profile_id", user.getUserProfileId());
                map.put("telp", user.getUserPhoneNumber());
                AnalyticUtility.logAnalytics("PROFILE_UPDATE",
                        map, fragment.getActivity().getApplicationContext());
                fragment.getController().sendDataToServer(user);
                fragment.setEditingMode(false);
                editingProfile(false);
            }
        }
    }

    private boolean isChanged(String s) {
        // Compares against the stored first and last names joined by one space, ignoring case, so
        // "ann lee" counts as unchanged from "Ann" and "Lee".
        String current =  PreferenceUtility.getInstance().loadDataString(fragment.getActivity(), "first_name") + " " +
                PreferenceUtility.getInstance().loadDataString(fragment.getActivity(), "last_name");
        return !current.equalsIgnoreCase(s);
    }

    private void initName(User user) {
        currentUser = user;
        fragment.getEtName().setText(user.getUserFirstName() + " " + user.getUserLastName());
        fragment.getTvProfileName().setText(user.getUserFirstName() + " " + user.getUserLastName());
    }

    private void saveCurrentProfileData() {
        pName = fragment.getEtName().getText().toString();
    }

    private void restoreProfileData() {
        fragment.getEtName().setText(pName);
        fragment.getBtSave().setEnabled(false);
    }

    private void editingProfile(boolean enable) {
        // Requires the fragment's miEdit to be set; the edit item is hidden while editing and
        // shown again afterwards.
        fragment.getEtName().setEnabled(enable);
        fragment.getCheckboxProfile().setEnabled(enable);
        fragment.getLlCheckboxAgree().setEnabled(enable);
        fragment.setLineVisible(enable);
        fragment.getMiEdit().setVisible(!enable);
        if (enable) {
            fragment.showKeyboard(fragment.getEtName());
            // Places the cursor after the last character of the name.
            fragment.getEtName().setSelection(fragment.getEtName().length());
        }
        else fragment.removeFocus(fragment.getEtName());
    }

    private void initCityList() {
    }

    private void initProfileData(User user) {
        currentUser = user;
    }
}
