/*
 * Runs the main card screen. It fills the local archive with built-in cards, fetches cards from a
 * remote API and stores the new ones, then tells the fragment what to show by setting a CardFilter
 * and posting numbered Messages to the Handler passed to the constructor. It also tracks location,
 * first through a Geocoder reverse lookup and then a nearest-city request that can update the
 * Hijri adjustment. Other duties are the version check, device registration, logout, card removal
 * with undo, favorites sync and the search filter swap. Network calls go through Volley, and the
 * registration, logout and favorite requests send JSON bodies passed through
 * CryptoHelper.AESEncrypt. onInitSearch must run before onCardSearchPageClosed, because only it
 * saves the filter that closing restores.
 */
package com.samsung.msci.aceh.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.FavoriteRequest;
import com.samsung.msci.aceh.model.ReminderCard;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocation;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocationListener;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.widget.AppWidget;
import com.samsung.msci.aceh.utility.ArchiveDataStore;
import com.samsung.msci.aceh.utility.CardFilter;
import com.samsung.msci.aceh.utility.CardRequest;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.CryptoHelper;
import com.samsung.msci.aceh.utility.DeviceInfoUtility;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.NetworkUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.RefreshCardFilter;
import com.samsung.msci.aceh.utility.RemoteCardListener;
import com.samsung.msci.aceh.utility.SearchFilter;
import com.samsung.msci.aceh.utility.VolleyRequest;
import com.samsung.msci.aceh.view.DrawerListener;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.view.MainFragment;
import com.samsung.msci.aceh.view.SeachListener;
import com.samsung.msci.aceh.view.SeeMoreListener;
import com.samsung.msci.aceh.view.UserInfoListener;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Controller, contains the logic for the main screen operations
 */
public class MainController implements RemoteCardListener, UtilityLocationListener, DrawerListener,
		FavoriteCallBack, SeeMoreListener,
		SeachListener, UserInfoListener {

    private static final String TAG = MainController.class.getSimpleName();

    /**
     * Tag given to the full refresh CardRequest; onCardReceived and onError compare against it to
     * tell a refresh response from a missing-content response.
     */
    public static final String TAG_REFRESH = "REFRESH";

    /**
     * Tag for refreshMissingCardContent requests; onError only prints the exception for this tag
     * and posts nothing.
     */
    public static final String MISSING_CARD = "MISSING_CARD";
    private static ObjectMapper mapper = new ObjectMapper();
    /**
     * The VERSION_JSON_* constants are keys read from the version-check response, and
     * VERSION_EXPIRED is the status value that triggers the second update message in
     * checkSoftwareUpdate.
     */
    public static final String VERSION_UPDATE = "OK";
    public static final String VERSION_EXPIRED = "EXPIRED";
    public static final String VERSION_JSON_STATUS = "status";
    public static final String VERSION_JSON_LATEST_VERSION = "latestVersion";
    public static final String VERSION_JSON_URL = "latestURL";
    public static final String VERSION_JSON_URL_OTHER = "latestURLOther";
    public static final String SOURCE_APP = "app";
    /**
     * Appended as the file extension after the version name in getExpirationURL.
     */
    private static final String TYPE_JSON = "json";
    /**
     * Used by initCardData to purge expired cards after the local cards are written.
     */
    private CardUtility cardUtility = new CardUtility();
    private MainFragment fragment;
    private FragmentActivity activity;
    private Context context;
    private Handler handler;
    private UtilityLocation utilityLocation;
    private CardFilter currentFilter = null;
    private boolean isRemoveReminder = true;
    /**
     * Created on the first onSearch call and reset to null by a blank keyword or by onClose; the
     * fragment is handed whatever this holds, null included.
     */
    private SearchFilter searchFilter;

    /**
     * True until onInitSearch opens the search page. While it is false, further onInitSearch calls
     * keep the filter saved in filterCopy instead of overwriting it with the search filter.
     */
    private boolean isCardSearchPageClosed = true;
    /**
     * Public flag set true by onSearchClosed and false by onCardSearchPageClosed, for other
     * classes to read.
     */
    public boolean onSearchStatusActive = false;
    /**
     * Filter the fragment had when the search page opened; onCardSearchPageClosed puts it back.
     */
    private CardFilter filterCopy;

    public boolean isCardSearchPageClosed() {
		return isCardSearchPageClosed;
	}

	/**
	 * Written by onInitSearch (false) and onCardSearchPageClosed (true).
	 */
	public void setCardSearchPageClosed(boolean isCardSearchPageClosed) {
		this.isCardSearchPageClosed = isCardSearchPageClosed;
	}

	/**
	 * Registers this controller as the drawer, see-more, search and user-info listener only when
	 * the host activity is a MainActivity. Both activity and context come from
	 * fragment.getActivity(), so a fragment that is not yet attached leaves them null.
	 */
	public MainController(Handler handler, MainFragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerListener(this);
            ((MainActivity) activity).setSeeMoreListener(this);
            ((MainActivity)activity).setSeachListener(this);
            ((MainActivity) activity).setUserInfoListener(this);
        }
        this.context = fragment.getActivity();
    }

    /**
     * Order matters: the built-in cards are stored first, expired cards are purged, a
     * RefreshCardFilter with no card list is installed, and only then is the UI asked to update.
     * setHijridate follows with message 6.
     */
    public void initCardData() {
        // adding local card
        addLocalCards();

        // do clean the database before loading the new content
        cardUtility.cleanExpiredCards(context);
        // create filter
        CardFilter filter = new RefreshCardFilter(context, null);
        getFragment().setFilter(filter);

        // update the ui
        Message message = new Message();
        // Message 1 is posted only after the filter is set, so the handler sees the new filter
        // when it reacts.
        message.what = 1;
        getHandler().sendMessage(message);
        setHijridate();
    }

    /**
     * Local/Static Card should be added first to database before loading the from server
     */
    private void addLocalCards() {
        // Four fixed cards with ids localcard_1 to localcard_4. Each has null start and end times,
        // empty content, and a variant equal to its category.
        List<Card> cards = new Vector<Card>();

        Card card = new Card();
        card.setCardId("localcard_1");
        card.setCategoryId("GREETING_CARD");
        card.setStartTime((Date) null);
        card.setContent("");
        card.setEndTime((Date) null);
        card.setVariant("GREETING_CARD");
        cards.add(card);

        Card card1 = new Card();
        card1.setCardId("localcard_2");
        card1.setCategoryId("PARTNER_INFO_CARD");
        card1.setStartTime((Date) null);
        card1.setEndTime((Date) null);
        card1.setContent("");
        card1.setVariant("PARTNER_INFO_CARD");
        cards.add(card1);

        Card card12 = new Card();
        card12.setCardId("localcard_3");
        card12.setCategoryId("TRIAL_REMOVE_CARD");
        card12.setStartTime((Date) null);
        card12.setEndTime((Date) null);
        card12.setContent("");
        card12.setVariant("TRIAL_REMOVE_CARD");
        cards.add(card12);

        Card card14 = new Card();
        card14.setCardId("localcard_4");
        card14.setCategoryId("GESTURE_AND_ACTION_INFO_CARD");
        card14.setStartTime((Date) null);
        card14.setEndTime((Date) null);
        card14.setContent("");
        card14.setVariant("GESTURE_AND_ACTION_INFO_CARD");
        cards.add(card14);

        Log.d("JANE DOE", "Jumlah kartu : " + cards.size());

        // saving the local cards to database so it is quickly available at the first time
        for (int i = 0; i < cards.size(); i++)
            ArchiveDataStore.getDatastore(context).addCard(cards.get(i), "ID_LOCAL_CARD");

        // Fixed JSON in the same shape as a server card response (a hasNext flag and a cards
        // array), parsed with the same CardUtility parser used for downloaded content.
        String sJsongPreload = "{\"hasNext\":false,\"cards\":[{\"id\":\"37664475-e281-4467-be22-71293bbd433f\",\"category\":\"HAD\",\"variant\":\"TEXT\",\"title\":\"Bangun Tidur\",\"startTime\":\"201405070700\",\"endTime\":\"201405092300\",\"content\":{\"urlThumb\":null,\"text\":\"Dari Abu Hurairah Ra., ia berkata, bahwa Rasulullah Saw. bersabda, \\\"Dan apabila seorang diantara kalian bangun dari tidurnya maka hendaklah membasuh tangannya\\\"\"},\"urlDetail\":\"keutamaan_bangun_tidur\",\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"},{\"id\":\"ba20320b-2f76-44a3-8687-87d66c589e2c\",\"category\":\"DOA\",\"variant\":\"TEXT\",\"title\":\"Doa\",\"startTime\":\"201405070700\",\"endTime\":\"201405092300\",\"content\":{\"urlThumb\":null,\"text\":\"Dan jadikanlah aku buah tutur yang baik bagi orang-orang (yang datang) kemudian (QS: Asy-Syu'araa, 26:84)\"},\"urlDetail\":\"doa_agar_dikenang_baik\",\"actions\":[{\"Module\":\"QS:26:84\"}],\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"},{\"id\":\"f15eb7c9-179a-48dd-96b9-e10e51842c3f\",\"category\":\"QUR\",\"variant\":\"IMAGE_TEXT\",\"title\":\"Ayat Al-Qur'an\",\"startTime\":\"201405060750\",\"endTime\":\"201405162355\",\"content\":{\"urlThumb\":\"qs_3_31\",\"text\":\"QS Ali 'Imran, 3:31: Katakanlah (Muhammad), \\\"Jika kamu mencintai Allah, ikutilah aku, niscaya Allah mencintaimu dan mengampuni dosa-dosamu.\\\" Allah Maha Pengampun, Maha Penyayang\"},\"urlDetail\":\"cinta_karena_allah\",\"actions\":[{\"Module\":\"QS:3:31\"}],\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"},{\"id\":\"f15eb7c9-179a-48dd-96b9-e10e51842c3f\",\"category\":\"HAD\",\"variant\":\"TEXT\",\"title\":\"Hadits\",\"startTime\":\"201405060750\",\"endTime\":\"201405162355\",\"content\":{\"urlThumb\":null,\"text\":\"Abu Qatadah bin Rib'i Ra. mengabarkan bahwa Rasulullah Saw. bersabda, \\\"Allah Swt. berfirman, 'Aku telah mewajibkan kepada umatmu sholat lima waktu, dan\"},\"urlDetail\":\"kewajiban_melaksanakan_salat\",\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"},{\"id\":\"f15eb7c9-179a-48dd-96b9-e10e51842c3f\",\"category\":\"DOA\",\"variant\":\"TEXT\",\"title\":\"Doa Memohon Ampunan\",\"startTime\":\"201405060750\",\"endTime\":\"201405162355\",\"content\":{\"urlThumb\":null,\"text\":\"Ya Tuhan kami, ampunilah aku dan kedua ibu-bapakku dan semua orang yang beriman pada hari diadakan perhitungan (hari Kiamat).\\n(QS: Ibrahim, 14:41)\"},\"urlDetail\":null,\"actions\":[{\"Module\":\"QS:14:41\"}],\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"},{\"id\":\"f15eb7c9-179a-48dd-96b9-e10e51842c3f\",\"category\":\"HIK\",\"variant\":\"IMAGE_TEXT\",\"title\":\"Tuntunan Ibadah\",\"startTime\":\"201405060750\",\"endTime\":\"201405162355\",\"content\":{\"urlThumb\":\"takbiratul\",\"text\":\"Tuntunan Ibadah Sholat :\\nBagian 1 Takbiratul Ihram, Dari Abu Haurairah ra bahwasanya Nabi saw telah bersabda \\\"Apabila kamu hendak shalat, maka sempurnakanlah wudlu kemudian menghadaplah ke kiblat lalu takbirlah\"},\"urlDetail\":\"niat_dan_takbiratul_ihram\",\"lat\":\"\",\"lon\":\"\",\"radius\":\"\",\"gender\":\"\"}]}";
        // parseJSONtoCard can give null, which the check below treats as "nothing to preload".
        List<Card> cardPreload = CardUtility.parseJSONtoCard(sJsongPreload);

        // A null parse result skips preloading; the four local cards above are already stored.
        if (cardPreload != null) {
            Log.d("JANE DOE", "Jumlah Preload : " + cardPreload.size());
            // saving the preloaded cards to database so they are quickly available at the first time
            for (int i = 0; i < cardPreload.size(); i++) {
                // Times are cleared to match the local cards. Ids are replaced by position, e.g.
                // the third entry becomes preloaded_3, so each card gets its own id even though
                // several entries in the JSON share one.
                cardPreload.get(i).setStartTime((Date) null);
                cardPreload.get(i).setEndTime((Date) null);
                cardPreload.get(i).setCardId("preloaded_" + (i + 1));
                Log.d("JANE DOE", "Preload Title JANE DOE " + cardPreload.get(i).getTitle());
                // Stored under the ID_PRELOAD_CARD source, alongside ID_LOCAL_CARD above and
                // ID_SERVER_CARD for downloaded cards.
                ArchiveDataStore.getDatastore(context).addCard(cardPreload.get(i), "ID_PRELOAD_CARD");
            }
        }
    }

    /**
     * Hands a VolleyRequest to NetworkUtility and returns whatever the result field holds once
     * sendHttpRequest returns. The callbacks write the response body on success or the error
     * message on failure into that same field.
     */
    public String getJsonFromServer(String url) {
        NetworkUtility cu = new NetworkUtility();
        cu.sendHttpRequest(new VolleyRequest(url) {

            @Override
            public void onSuccess(String response) {
                result = response;
            }

            @Override
            public void onRequestFailed(VolleyError volleyError) {
                result = volleyError.getMessage();
            }
        }, context);
        return result;
    }

    /**
     * Shared by the getJsonFromServer callbacks and its return statement.
     */
    private String result;

    /**
     * When online, GETs the expiration document for the installed version and may post message 2
     * with the response. When offline, posts message 4 instead.
     */
    public void checkSoftwareUpdate() {
        if (CommonUtility.checkInternetConnection(activity)) {
	        String sUrl = getExpirationURL();
            // first check if can be update to new version
            Log.e("", "checkSoftwareUpdate url: " + sUrl);
            // The URL from getExpirationURL always starts with https, so this check passes for it.
            if (sUrl != null && (sUrl.contains("http://") || sUrl.contains("https://"))) {
                // Uses its own RequestQueue rather than NetworkUtility.
                RequestQueue queue = Volley.newRequestQueue(getActivity());
                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                        (Request.Method.GET, sUrl, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null or empty JSON object is ignored without any message.
                                if (response != null && response.length() > 0) {
                                    try {
                                        JSONObject jobject = new JSONObject(response.toString());

                                        String version = jobject.getString(VERSION_JSON_STATUS);
                                        String latestVersion = jobject.getString(VERSION_JSON_LATEST_VERSION);
                                        // The latest version is stored before the comparison, so
                                        // the preference updates even when no message is sent.
                                        PreferenceUtility.getInstance().savePreference(context, "SP_KEY_VERSION_LATEST", latestVersion);
                                        String currentVersion = getVersionName();
                                        // Case-insensitive compare against the installed version
                                        // name. The expired check below is independent, so with
                                        // current "1.0", latest "1.1" and status "EXPIRED",
                                        // message 2 is posted twice with the same response.
                                        if (!latestVersion.equalsIgnoreCase(currentVersion)) {
                                            Log.e("soft update", version);
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = response;
                                            getHandler().sendMessage(message);
                                        }
                                        // Any status other than EXPIRED only writes a log line.
                                        if (version.equalsIgnoreCase(VERSION_EXPIRED)) {
                                            Log.e("force update", version);
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            message.obj = response;
                                            getHandler().sendMessage(message);
                                        } else {
                                            Log.e("Version expired", VERSION_UPDATE);
                                        }
                                    } catch (JSONException e) {
                                        // not valid json
                                    }
                                }

                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Request failures are only logged; the handler gets nothing.
                                Log.e("tag", "checkSoftwareUpdate " + error.getMessage());
                            }
                        });

                queue.add(jsObjRequest);
            }

        } else {
            // The offline case reuses message 4, the same code onError posts for a failed refresh.
            Message message = new Message();
            message.what = 4;
            getHandler().sendMessage(message);
        }
    }

    /**
     * Asks CommonUtility for the version name twice, once for the log and once for the return
     * value.
     */
    private String getVersionName() {
        Log.e("", "getVersionName " + CommonUtility.getVersionName(activity));
        return CommonUtility.getVersionName(activity);
    }

    /**
     * Puts the version name and TYPE_JSON into a fixed path, e.g. version name 2.3 yields a path
     * ending in /ANDROID/2.3.json.
     */
    public String getExpirationURL() {
        String version = getVersionName();
	    return String.format("https://cdn.cards.example/1.0/amiexpired/ANDROID/%s.%s", version, TYPE_JSON);
}

    /**
     * Returns the stored device UDID
     */
    public String getDeviceInfo() {
        // SP_KEY_UDID is written by saveDeviceInfo after a successful registration.
        PreferenceUtility pu = PreferenceUtility.getInstance();
        String deviceId = pu.getPreferenceString(activity, "SP_KEY_UDID");
        return deviceId;
    }

	/**
	 * Writes all registration values in one editor, together with SP_KEY_IS_SEND_DEVICE_REG set to
	 * true. Nothing is written when context is null.
	 */
	private void saveDeviceInfo(String deviceId, String phoneSystem, String phoneProduct, String screenWidth, String screenHeight, String religionCode) {

		if (context != null) {
			SharedPreferences.Editor editor = PreferenceUtility.getInstance().getEditor(context);
			editor.putString("SP_KEY_UDID", deviceId)
					.putString("SP_KEY_OS", phoneSystem)
					.putString("SP_KEY_DEVICE_NAME", phoneProduct)
					.putString("SP_KEY_SCREEN_WIDTH", screenWidth)
					.putBoolean("SP_KEY_IS_SEND_DEVICE_REG", true)
					.putString("SP_KEY_SCREEN_HEIGHT", screenHeight)
					.putString("SP_KEY_RELIGION_CODE", religionCode);
			// commit() writes synchronously, so the values are on disk before the registration
			// response handler finishes.
			editor.commit();
		}
	}

	public void sendDeviceRegistrationInfo() {
			// A null parameter map from DeviceInfoUtility aborts before any request is built.
			HashMap<String, String> regParams = DeviceInfoUtility.getInstance(context).getReligionRegParams();
			if (regParams == null)
				return;

			NetworkUtility cu = new NetworkUtility();

			String url = "https://api.cards.example/1.4/deviceRegistration";
			Log.d("GAID", "URL: " + url);
			Log.d("GAID", "Params: " + regParams.toString());
			// The parameter map becomes a JSON object string, which is encrypted and sent as the
			// raw POST body.
			String content = new JSONObject(regParams).toString();
			final String requestBody = CryptoHelper.AESEncrypt(content, "");

			StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("GAID", "Response: " + response);
							// response
							if (response != null && response.length() > 0) {
								try {
									String sCode;
									JSONObject jobject = new JSONObject(response.toString());

									// The code is read as an int and turned into text; a missing
									// or non-numeric "code" throws and lands in the catch below.
									sCode = jobject.getInt("code") + "";
									if (sCode.equalsIgnoreCase("200")) {
										// The saved values come from the same regParams map that
										// was sent, so stored device info matches what the server
										// accepted.
										saveDeviceInfo(regParams.get("udid"),
												regParams.get("os"),
												regParams.get("device_name"),
												regParams.get("display_width"),
												regParams.get("display_height"),
												regParams.get("religion_code"));
										Log.d("GAID", "Send Device Info Success : " + response.toString());
									}

								} catch (Exception e) {
									// error while parsing the content
									Log.d("GAID", "Send Device Info Failed :" + e.getMessage());
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error only a log line is written, so SP_KEY_IS_SEND_DEVICE_REG
					// stays unset.
					Log.d("GAID", "Send Device Info Failed :" + error.toString());
				}
			}) {
				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}

				@Override
				public byte[] getBody() throws AuthFailureError {
					try {
						// Returns a null body if encryption gave null. UTF-8 is a charset every
						// Java platform must support, so the catch branch is not expected to run.
						return requestBody == null ? null : requestBody.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
						return null;
					}
				}
			};

			cu.sendHttpRequest(stringRequest, activity);
		}

    /**
     * Requests the latest cards from the server
     */
    public void refreshCardContent() {
        // Every refresh also restarts the location sensor before the card request goes out.
        initLocationSensor();
        NetworkUtility cu = new NetworkUtility();
        // Twelve digits from year down to minute, in the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String date = df.format(Calendar.getInstance().getTime());
	    String sRefreshURL = String.format("https://api.cards.example/1.4/content/ID?lang=id&contexTime=%s", date);

        // The URL above is a fixed https string, so this guard passes.
        if (!(sRefreshURL.contains("http://") || sRefreshURL.contains("https://")))
            return;

        // No local card list is attached. The response arrives in onCardReceived or onError under
        // TAG_REFRESH.
        CardRequest cardRequest = new CardRequest(null, sRefreshURL, this, TAG_REFRESH);
        cu.sendHttpRequest(cardRequest, activity);
    }

    /**
     * Requests the cards missing for the current profile
     */
    public void refreshMissingCardContent(List<Card> localCards) {

        // A null profile id returns before any request. An empty id passes this check, but
        // onCardReceived only calls here with a non-empty one.
        String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");

        if (profileId == null) {
            return;
        }

        NetworkUtility cu = new NetworkUtility();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        String date = df.format(Calendar.getInstance().getTime());
        // The religion parameter is fixed to "is", the same code the favorite tasks send.
        String sMissingContentURL = String.format("https://api.cards.example/1.4/missingcontent?profileId=%s&contexTime=%s&religion=%s",
                profileId, date, "is");

	    if (!(sMissingContentURL.contains("http://") || sMissingContentURL.contains("https://")))
		    return;

        // Carries the cards from the refresh response so the request can cover what is missing;
        // the answer comes back under MISSING_CARD.
        CardRequest cardRequest = new CardRequest(localCards, sMissingContentURL, this, MISSING_CARD);
        cu.sendHttpRequest(cardRequest, activity);
    }

    /**
     * Computes nothing; it only posts message 6 for the handler.
     */
    public void setHijridate() {
        Message message = new Message();
        message.what = 6;
        getHandler().sendMessage(message);
    }

    public boolean checkInternetConnection() {

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is called up to three times; a null result means offline.
        boolean isOnline = (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());

        return isOnline;
    }

    public Handler getHandler() {
        return handler;
    }

    public MainFragment getFragment() {
        return fragment;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the same object as getActivity.
     */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) this.activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Routes a card response by tag. A refresh with a non-empty profile id stores nothing itself:
     * it forwards the received cards to the missing-content request, and that response is what
     * gets stored and shown. Without a profile id, the refresh response is stored and shown at
     * once. A null list is ignored with no message.
     */
    @Override
    public void onCardReceived(List<Card> receivedCards, boolean isLoadFromLocal, String tag) {
        // receive refresh card
        Message message = new Message();
        String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");

        // only save refresh card when request is from Refresh Content
        if (receivedCards != null) {
            if (tag.equals(TAG_REFRESH)) {
                if (profileId != null && !profileId.equals("")) {
                    refreshMissingCardContent(receivedCards);
                } else {
                    // check if card is exist on the db, will not saved to db
                    if (isNewCard(receivedCards)) {
                        for (int i = 0; i < receivedCards.size(); i++) {
                            ArchiveDataStore.getDatastore(activity).addCard(receivedCards.get(i), "ID_SERVER_CARD");
                            ArchiveDataStore.getDatastore(activity).saveToContentFts(receivedCards.get(i));
                        }
                    }

                    // set the filter to refresh
                    RefreshCardFilter filter = new RefreshCardFilter(context, receivedCards);
                    getFragment().setFilter(filter);
                    message.what = 3;
                    message.obj = receivedCards;
                    getHandler().sendMessage(message);
                }
            } else if (tag.equals(MISSING_CARD)) {
                // Same store-then-display steps as the no-profile refresh branch.
                if (isNewCard(receivedCards)) {
                    for (int i = 0; i < receivedCards.size(); i++) {
                        ArchiveDataStore.getDatastore(activity).addCard(receivedCards.get(i), "ID_SERVER_CARD");
                        ArchiveDataStore.getDatastore(activity).saveToContentFts(receivedCards.get(i));
                    }
                }

                // set the filter to refresh
                RefreshCardFilter filter = new RefreshCardFilter(context, receivedCards);
                getFragment().setFilter(filter);
                message.what = 3;
                message.obj = receivedCards;
                getHandler().sendMessage(message);
            }
        }
    }

    /**
     * Returns true at the first card whose id is not in the archive. For ids A and B with only A
     * stored, it returns true on B; an empty list returns false, so nothing is saved.
     */
    private boolean isNewCard(List<Card> receivedCards) {
        boolean bIsNew = false;
        boolean bExist = false;
        for (int i = 0; i < receivedCards.size(); i++) {
            bExist = ArchiveDataStore.getDatastore(activity).isCardExist(receivedCards.get(i).getCardId());
            if (!bExist) {
                bIsNew = true;
                break;
            }
        }
        return bIsNew;
    }

    /**
     * Only a failed refresh touches the UI: it installs an empty RefreshCardFilter and posts
     * message 4 with the exception. Every tag gets the stack trace printed.
     */
    @Override
    public void onError(Exception exception, String tag) {
        Message message = new Message();
        if (tag.equals(TAG_REFRESH)) {
            // set the empty filter
            RefreshCardFilter filter = new RefreshCardFilter(context, null);
            getFragment().setFilter(filter);

            // show the error message
            message.what = 4;
            message.obj = exception;
            getHandler().sendMessage(message);
        }
        exception.printStackTrace();
    }

    /**
     * With a saved location name, it posts that name again with source SRIN. Without one, it saves
     * the default city coordinates and name but posts nothing. Either way it then creates a
     * UtilityLocation through the Factory, with this controller as listener, and starts updates.
     */
    public void initLocationSensor() {
        Log.d("john.d", "initLocationSensor");
        if (MainController.loadLastLocation(getContext()) != null) {
            updateLocationName(MainController.loadLastLocation(getContext()), "SRIN");
        } else {
            // The provider string is only a label on the default Location.
            Location loca = new Location("default_salaam");
            loca.setLatitude(DEFAULT_CITY_LAT);
            loca.setLongitude(DEFAULT_CITY_LONG);
            MainController.saveLastLocation(loca, DEFAULT_CITY_NAME, context);

        }
        setUtilityLocation(Factory.getInstance().createUtilityLocation(getActivity(), MainController.this));
        getUtilityLocation().startUpdate();
    }

    /**
     * Does nothing if initLocationSensor has never created the UtilityLocation.
     */
    public void stopUpdateLocation() {
        if (getUtilityLocation() != null) {
            getUtilityLocation().stopUpdate();
        }
    }

    /**
     * The three fields below hold the last posted name, where it came from, and when, for the
     * throttle in updateLocationName.
     */
    private String lastLocationName;
    private String lastLocationSource;
    private long lastLocationUpdated = 0;

    /**
     * Used only when no location name has ever been saved.
     */
    private static final String DEFAULT_CITY_NAME = "Jakarta, Indonesia";
    private static final double DEFAULT_CITY_LAT = -6.2;
    private static final double DEFAULT_CITY_LONG = 106.8;

    /**
     * Keys read from the nearest-city response in ReverseGeoCityTask.
     */
    private static final String CITY_NAME = "name";
    private static final String CITY_LATITUDE = "latitude";
    private static final String CITY_LONGITUDE = "longitude";
    private static final String CITY_TIMEZONE = "timezone";


    /**
     * If the widget preference is on, the widget is refreshed first, even when the name below is
     * then ignored. An SRIN name is dropped within 300000 ms (5 minutes) of a Google name. E.g.
     * Google at t, SRIN at t+2 min is dropped, SRIN at t+6 min is posted.
     */
    public void updateLocationName(String locationName, String locSource) {

        // widget messages

        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                context.getString(R.string.widget_active), false)) {

            // the Glance widget stands for the older widget and its update service
            AppWidget.Companion.update(getContext());

        }

        // lastLocationUpdated starts at 0, but the null lastLocationSource lets the first update
        // through anyway.
        long elaspeTime = System.currentTimeMillis() - lastLocationUpdated;

        if (lastLocationSource != null
                && locSource.equalsIgnoreCase("SRIN")
                && lastLocationSource.equalsIgnoreCase("Google")
                && elaspeTime < 300000) { // 5min
            return;
        }
        lastLocationName = locationName;
        lastLocationSource = locSource;
        lastLocationUpdated = System.currentTimeMillis();
        // Message 7 carries the accepted name.
        Message message = new Message();
        message.what = 7; // update location
        message.obj = lastLocationName;
        getHandler().sendMessage(message);
    }

    /**
     * A name without a source is treated as coming from the Geocoder ("Google").
     */
    public void updateLocationName(String locationName) {
        updateLocationName(locationName, "Google");
    }

    /**
     * A fix with internet access starts a reverse-geocode task. A null fix or no connection posts
     * message 8 and stops location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("BG_LOC", this.getClass().getSimpleName() + "::onLocationChanged");
        if (location != null && CommonUtility.checkInternetConnection(getActivity())) {
            reverseGeoCityTask = new ReverseGeoCityTask(getActivity(), location.getLatitude(), location.getLongitude());
            reverseGeoCityTask.execute();
        } else {
            Log.d("BG_LOC", this.getClass().getSimpleName() + "::will stopUpdateLocation");
            showErrorMessageLocation();
            stopUpdateLocation();
        }


    }

    /**
     * Message 8 is the location error signal, also posted by ReverseGeoCityTask when the city
     * lookup fails.
     */
    public void showErrorMessageLocation() {
        Message message = new Message();
        message.what = 8;
        getHandler().sendMessage(message);
    }

    public UtilityLocation getUtilityLocation() {
        return this.utilityLocation;
    }

    public void setUtilityLocation(UtilityLocation utilityLocation) {
        this.utilityLocation = utilityLocation;
    }

    /***
     * Write last location data to shared preference
     *
     * @param location
     */
    private static void saveLastLocation(Location location, String locationName, Context context) {
        String lat = PreferenceUtility.getInstance().getPreferenceString(context, "SP_KEY_LAST_LOCATION_LAT");
        String lon = PreferenceUtility.getInstance().getPreferenceString(context, "SP_KEY_LAST_LOCATION_LONG");

        // With a null name, only the name key is removed and the stored coordinates stay.
        // Otherwise latitude, longitude and name are written together as strings.
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceUtility.getInstance().getEditor(context);
            if (locationName == null) {
                editor.remove("SP_KEY_LAST_LOCATION_NAME");
            } else {
                double longi = location.getLongitude();
                editor.putString("SP_KEY_LAST_LOCATION_LAT", String.valueOf(location.getLatitude()))
                        .putString("SP_KEY_LAST_LOCATION_LONG", String.valueOf(longi))
                        .putString("SP_KEY_LAST_LOCATION_NAME", locationName);

            }
            editor.commit();
        }
    }

    /**
     * Returns the saved name, or null without touching loc. When a name exists and loc is
     * non-null, loc is filled from the saved coordinates. This expects the coordinate keys to be
     * present whenever the name is, as saveLastLocation writes them together.
     */
    public static String loadLastLocation(Location loc, Context context) {
        PreferenceUtility pref = PreferenceUtility.getInstance();
        String result = pref.getPreferenceString(context, "SP_KEY_LAST_LOCATION_NAME");
        if (result == null) {
            return null;
        }
        if (loc != null) {
            loc.setLatitude(Double.parseDouble(pref.getPreferenceString(context, "SP_KEY_LAST_LOCATION_LAT")));
            loc.setLongitude(Double.parseDouble(pref.getPreferenceString(context, "SP_KEY_LAST_LOCATION_LONG")));
        }

        return result;
    }

    /***
     * Load last location name from shared preference
     *
     * @return
     */
    private static String loadLastLocation(Context context) {
        // Same lookup as the public overload, without reading coordinates.
        PreferenceUtility pref = PreferenceUtility.getInstance();
        String result = pref.getPreferenceString(context, "SP_KEY_LAST_LOCATION_NAME");
        if (result == null) {
            return null;
        }
        return result;
    }

    /**
     * A null card does nothing. Otherwise the fragment keeps the card for undo and message 22 is
     * posted.
     */
    public void setReminderRemove(CardDisplay card, int position) {
        if (card != null) {
            getFragment().setUndoRemincer(card);
            Message msg = new Message();
            msg.what = 22;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Message 23 is posted with no payload.
     */
    public void setReminderUndo() {
        Message msg = new Message();
        msg.what = 23;
        getHandler().sendMessage(msg);
    }

    /**
     * Sets KEY_REMINDER_UNDO to false.
     */
    public void changeRemoved() {
        PreferenceUtility.getInstance().savePreference(getActivity(), "KEY_REMINDER_UNDO", false);
    }

    /**
     * Restores the fragment's most recent card by clearing its removed flag to 0, then posts
     * message 10. The fragment must have a recent card, since its id is read without a null check.
     */
    public void undo() {
        CardDisplay card = getFragment().getRecentCard();
        ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(getContext());
        dataStore.setCardRemoved(card.getCard().getCardId(), 0);
        Message msg = new Message();
        msg.what = 10;
        msg.obj = currentFilter;
        getHandler().sendMessage(msg);
    }

    /**
     * Sets the removed flag to 1, records the card and position in the fragment for undo, and
     * posts message 9. If the user is logged in and the card is a favorite, it also sends a server
     * unfavorite; the local favorite flag is not changed here.
     */
    public void removeCard(CardDisplay card, int position) {
        if (card != null) {
            ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(getContext());

            // mark the card as removed, data will not loaded from content fts table
            dataStore.setCardRemoved(card.getCard().getCardId(), 1);
            getFragment().setUndo(card, position);
            Message msg = new Message();
            msg.what = 9;
            msg.obj = currentFilter;
            getHandler().sendMessage(msg);
        }
        // A null card skips both the removal and the server call.
        if (QuranVerseController.isLogedIn(context) &&
                card != null &&
                card.getCard().isFavorited()) {
            new ClickUnfavoriteTask(context, card.getCard(), null).execute();
        }
    }

    /**
     * Writes the card's current isFavorited value, which the caller has already set, to the
     * archive. It then updates the icon when a view is given, posts message 14 and drops the id
     * from the deleted-favorites list. Logged-in users also get a server favorite or unfavorite
     * request to match.
     */
    @Override
    public void markAsFavorite(Card card, ImageView v) {
        // mark the card as favorited
        ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(getContext());
        dataStore.setCardFavorite(card.getCardId(), card.isFavorited());
        if (v != null)
            updateCardFavoriteIcon(card, v);

        Message msg = new Message();
        msg.what = 14;
        msg.obj = card;
        getHandler().sendMessage(msg);

        // Remove from delete favorites list
        CommonUtility.removeDeletedFavorite(context, card.getCardId());

        // Server sync runs only for logged-in users; otherwise the change stays local.
        if (QuranVerseController.isLogedIn(context)) {
            if (card.isFavorited()) {
                new ClickFavoriteTask(getContext(), card, v).execute();
            } else {
                new ClickUnfavoriteTask(getContext(), card, v).execute();
            }
        }
    }

    /**
     * Packs the card and view into a two-item list in that order, so the handler can update the
     * view from its own thread through message 13.
     */
    @Override
    public void updateCardFavoriteIcon(Card card, ImageView imageView) {
        List<Object> list = new ArrayList<Object>();
        list.add(card);
        list.add(imageView);

        Message msg = new Message();
        msg.what = 13;
        msg.obj = list;
        getHandler().sendMessage(msg);

    }

    /**
     * Trims the keyword and wraps it in percent signs, e.g. " doa " becomes "%doa%". A null or
     * blank keyword sets the filter to null instead. The page is always reset to 1 and message 3
     * posted.
     */
    @Override
    public void onSearch(String keyword) {
        // The filter is created even when the keyword is blank, then dropped just below.
        if (searchFilter == null)
            searchFilter = new SearchFilter(context);

        if (keyword == null || keyword.trim().length() == 0){
            searchFilter = null;
        }else searchFilter.setKeyword("%" + keyword.trim() + "%");
        getFragment().setFilter(searchFilter);
        getFragment().setPage(1);
        Message message = new Message();
        message.what = 3;
        getHandler().sendMessage(message);
    }

	/**
	 * Reverses what onInitSearch did: zero margins, header and quick-return view shown,
	 * pull-to-refresh enabled, the saved filterCopy restored and page 1 reloaded. If onInitSearch
	 * never ran, filterCopy is null.
	 */
	public void onCardSearchPageClosed() {
		setCardSearchPageClosed(true);
        onSearchStatusActive = false;
        MainFragment.setMargins(fragment.getPullToRefreshLayout(), 0, 0, 0, 0);
        fragment.getmHeader().setVisibility(View.VISIBLE);
        getFragment().getPullToRefreshLayout().setEnabled(true);
        fragment.getmQuickReturnView().setVisibility(View.VISIBLE);
        fragment.setFilter(filterCopy);
        fragment.setPage(1);
        Log.d("R_C", "Search page closed");
        Message message = new Message();
        message.what = 3;
        getHandler().sendMessage(message);
	}
	
	/**
	 * Only sets the flag and posts message 3; the current filter is left in place.
	 */
	@Override
	public void onSearchClosed() {
        onSearchStatusActive = true;
        Message message = new Message();
        message.what = 3;
        getHandler().sendMessage(message);
		
	}

    /**
     * Clears the search filter and reloads page 1, so the fragment is given a null filter.
     */
    @Override
    public void onClose() {
        searchFilter = null;
        Message message = new Message();
        getFragment().setFilter(searchFilter);
        getFragment().setPage(1);
        message.what = 3;
        getHandler().sendMessage(message);
    }

    /**
     * The current filter is saved only when the page was closed, so opening search again while it
     * is open keeps the first saved filter. It then hides the header and quick-return view,
     * disables pull-to-refresh, shifts the list up and clears any search filter through onClose.
     */
    @Override
    public void onInitSearch() {
        // keep the current filter so it can be restored when the search page closes
        if (isCardSearchPageClosed()) {
            filterCopy = getFragment().getFilter();
        }
        setCardSearchPageClosed(false);
        Resources resources = context.getResources();
        getFragment().getmHeader().setVisibility(View.GONE);
        getFragment().getPullToRefreshLayout().setEnabled(false);
        getFragment().getmQuickReturnView().setVisibility(View.GONE);
        PreferenceUtility.getInstance().getPreferenceInt(context, "SP_REMINDER_TYPE");
        Log.d("R_C", "onInitSearch -175 " + PreferenceUtility.getInstance().getPreferenceInt(context, "SP_REMINDER_TYPE"));
        // -175 dp becomes pixels using the display density, e.g. density 2.0 gives -350 px of top
        // margin.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -175, resources.getDisplayMetrics());
        MainFragment.setMargins(fragment.getPullToRefreshLayout(), 0, topMargin, 0, 0);
        onClose();
    }

    /**
     * Builds a card that is not stored in the archive and only handed to the handler in message
     * 18. Category and variant are each set twice, and WELCOME_CARD is the value that remains.
     */
    @Override
    public void addCardLogin(String full_name, String email, String socmed) {
        Card logincard = new Card();
        logincard.setCategoryId("INF");
        logincard.setVariant("TEXT");
        logincard.setTitle(full_name + " " + email);
        logincard.setContent(getContext().getString(R.string.login_anda_berhasil));
        logincard.setCategoryId("WELCOME_CARD");
        logincard.setVariant("WELCOME_CARD");
        Message msg = new Message();
        msg.what = 18;
        msg.obj = logincard;
        getHandler().sendMessage(msg);
    }

    /**
     * The drawer, show-all-favorites and login-info callbacks have empty bodies here.
     */
    @Override
    public void onDrawerOpened() {

    }

    @Override
    public void onDrawerClosed() {

    }

    @Override
    public void onShowAllFavoriteCategory(final LinearLayout layoutMoreFavoriteCategory) {

    }

    @Override
    public void sendUserInfoLogin() {

    }

    /**
     * Offline, it posts message 29 and sends nothing. Online, it POSTs the stored email, UDID,
     * socmed, full name and token as encrypted JSON. Any response posts message 27 and a network
     * error posts message 28.
     */
    @Override
    public void sendUserInfoLogout() {
		if (CommonUtility.checkInternetConnection(activity)) {
			NetworkUtility cu = new NetworkUtility();

            String email = PreferenceUtility.getInstance().getPreferenceString(activity, "email");
            String udid = PreferenceUtility.getInstance().getPreferenceString(activity, "SP_KEY_UDID");
            String socmed = PreferenceUtility.getInstance().getPreferenceString(activity, "socmed");
	        String full_name = PreferenceUtility.getInstance().getPreferenceString(activity, "full_name");
	        String token = PreferenceUtility.getInstance().getPreferenceString(activity, "token");

            HashMap<String, String> regParams = new HashMap<String, String>();
            regParams.put("email", email);
            regParams.put("udid", udid);
            regParams.put("socmed", socmed);
            regParams.put("full_name", full_name);
            regParams.put("token", token);

            String url = "https://api.cards.example/1.4/logout";

            String content = new JSONObject(regParams).toString();
            final String requestBody = CryptoHelper.AESEncrypt(content, "");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Message 27 is posted for any response, whatever its content.
                            Message message2 = new Message();
                            message2.what = 27;
                            getHandler().sendMessage(message2);
                            Log.d("LOGOUT", "Send Logout Info Success" + response.toString());

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message message2 = new Message();
                    message2.what = 28;
                    getHandler().sendMessage(message2);
                    Log.d("LOGOUT", "Send Logout Info Failed" + error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            cu.sendHttpRequest(stringRequest, activity);
        } else {
            Message message2 = new Message();
            message2.what = 29;
            getHandler().sendMessage(message2);
            Log.d("LOGOUT", "Send Logout Info Failed No Internet Connection");
    	}
    }


    /**
     * Message 17 is posted with no payload.
     */
    public void refreshCardResume() {
        Message msg = new Message();
        msg.what = 17;
        getHandler().sendMessage(msg);
    }

    /**
     * Returns true only while the next prayer is inside its configured reminder window. A prayer
     * id different from KEY_REMINDER_ID sets KEY_HOLD_REMINDER and stores the new id, so each new
     * prayer arms the reminder again. When the hold flag is off, the result is false.
     */
    private boolean isShowReminder() {
        PrayertimePreferencesUtility spu = PrayertimePreferencesUtility.getInstance();
        PrayerTimeController.setPrayerTimeSettingDefault(context);
        long currentDateTime = System.currentTimeMillis();
        Date currentDate = new Date(currentDateTime);
        PrayerTime next = PrayerTimeUtility.determineNextPrayTime(null, currentDate, true, context);

        if (next.getPrayerTimeId() != spu.loadDataOfInt(context, "KEY_REMINDER_ID")) {
            spu.saveData(context, "KEY_HOLD_REMINDER", true);
            spu.saveData(context, "KEY_REMINDER_ID", next.getPrayerTimeId());
        }
        int i = 0;
        boolean result = true;
        if (spu.loadDataOfBoolean(context, "KEY_HOLD_REMINDER")) {
            long reminder = 0;
            // Each prayer type has its own stored setting index; any other type counts as 0.
            switch (next.getPrayerType()) {
                case FAJR:
                    i = spu.loadDataOfInt(context, "alarm_reminder_fajr");
                    break;
                case DHUHR:
                    i = spu.loadDataOfInt(context, "alarm_reminder_dhur");
                    break;
                case ASR:
                    i = spu.loadDataOfInt(context, "alarm_reminder_asr");
                    break;
                case MAGHRIB:
                    i = spu.loadDataOfInt(context, "alarm_reminder_magrib");
                    break;
                case ISHA:
                    i = spu.loadDataOfInt(context, "alarm_reminder_isya");
                    break;
                default:
                    i = 0;
                    break;
            }

            // Index 1, 2 and 3 give 5, 10 and 20 minutes in milliseconds; 0 or any other value
            // gives 0.
            switch (i) {
                case 0:
                    reminder = 0;
                    break;
                case 1:
                    reminder = 5 * 60 * 1000;
                    break;
                case 2:
                    reminder = 10 * 60 * 1000;
                    break;
                case 3:
                    reminder = 20 * 60 * 1000;
                    break;
                default:
                    reminder = 0;
                    break;
            }
            // Milliseconds left until the next prayer. With index 2 the window is 600000 ms:
            // 420000 ms left shows the reminder, 720000 ms left does not. A window of 0 is false
            // unless the prayer time has already passed.
            long now = next.getTime() - currentDateTime;
            // only show the reminder inside the configured window before the next prayer
            if (now >= reminder) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Checks the window again on each call, so timer ticks outside it post nothing. Inside it,
     * message 19 carries a card holding only the REMINDER_CARD category.
     */
    public void sendReminderCard() {
        if (isShowReminder()) {
            Message msg = new Message();
            msg.what = 19;
            Card card = new Card();
            card.setCategoryId("REMINDER_CARD");
            msg.obj = card;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Only one countdown runs at a time; addReminderCard cancels the previous one before making a
     * new one.
     */
    private CountDownTimer remainingSecond;

    /**
     * Inside the window, starts a countdown with 1-second ticks that lasts until the next prayer
     * plus 3 seconds. Each tick calls sendReminderCard. E.g. 120 s remaining gives a 123000 ms
     * timer. Outside the window, it stores REMINDER_TYPE_NO as the reminder type instead.
     */
    public void addReminderCard() {
        if (isShowReminder()) {
            PrayerTime next = PrayerTimeUtility.determineNextPrayTime(null, new Date(), true, this.getActivity());
            // The remaining time is treated as seconds, since it is multiplied by 1000 for the
            // timer.
            long time = PrayerTimeUtility.getRemainingSecond(next.getTime()) + 3;
            if (remainingSecond != null) remainingSecond.cancel();
            remainingSecond = new CountDownTimer(time * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    sendReminderCard();
                }

                @Override
                public void onFinish() {
                    sendReminderCard();
                }
            };
            remainingSecond.start();
        } else {
            PreferenceUtility.getInstance().savePreference(context, "SP_REMINDER_TYPE", ReminderCard.REMINDER_TYPE_NO);
        }

    }

    public void removeUndo() {
        Message msg = new Message();
        msg.what = 24;
        getHandler().sendMessage(msg);
    }

    /**
     * Inner class, so it calls the controller's context, save and update methods directly. The
     * lookup runs in doInBackground; saving, posting and the city request run in onPostExecute.
     */
    public class ReverseGeoCityTask extends AsyncTask<String, String, String> {
        private void initDebugger() {

        }

        Activity act;
        double latitude;
        double longitude;

        ReverseGeoCityTask(Activity activity, double latitude, double longitude) {
            act = activity;
            this.latitude = latitude;
            this.longitude = longitude;
            initDebugger();
        }

        @Override
        protected String doInBackground(String... params) {
            String cityName = null;
            // At most two Geocoder calls, asking for one address each; a null or unusable result
            // uses up an attempt.
            int maxTry = 2;
            List<Address> addresses;
            Geocoder gcd = new Geocoder(act, Locale.getDefault());
            try {

                while (maxTry > 0) {
                    addresses = gcd.getFromLocation(this.latitude,
                            this.longitude, 1);
                    if (addresses != null) {
                        String loc = null;
                        for (Address adrs : addresses) {

                            // Locality is preferred; the sub-locality is the fallback when it is
                            // absent.
                            if (adrs.getLocality() != null) {
                                loc = adrs.getLocality();
                            } else {
                                loc = adrs.getSubLocality();
                            }
                            Log.d("DEBUG LOCATION", "location:" + loc);
                            if (loc != null && loc.length() > 0 && adrs.hasLatitude() && adrs.hasLongitude()) {
                                cityName = loc;
                                // The fields take the geocoded address's coordinates, and
                                // onPostExecute saves those rather than the original fix.
                                longitude = adrs.getLongitude();
                                latitude = adrs.getLatitude();
                                return cityName;
                            }

                        }
                    }
                    maxTry--;
                }
            } catch (IOException e) {
                // An IOException from either attempt ends the loop, and null is returned.
                e.printStackTrace();
            }
            return cityName;
        }

        @Override
        protected void onPostExecute(final String locationName) {
            super.onPostExecute(locationName);
            final Location location = new Location("location");

            location.setLatitude(latitude);
            location.setLongitude(longitude);

            // A geocoded name is saved, posted with source Google, and location updates stop.
            if (locationName != null) {

                MainController.saveLastLocation(location, locationName, context);
                updateLocationName(locationName, "Google");

                stopUpdateLocation();

            }


            String profileId = PreferenceUtility.getInstance()
                    .getPreferenceString(context, "profile_id");
            // The base URL comes from the SP_KEY_URL_BASED_API preference. The composed URL may be
            // null, and the check below skips the request in that case.
            String cityURL = PreferenceUtility.getInstance().getPreferenceString(getContext(), "SP_KEY_URL_BASED_API");
            String lang = Locale.getDefault().getLanguage();
            final String cityUrl = PrayerTimeUtility
                    .composeNearestCityUrlHome(
                            cityURL, location.getLatitude(), location.getLongitude(), profileId, lang);

            // The city request is sent whether or not geocoding found a name; the response's name
            // is used only when it did not.
            if (cityUrl !=null &&
                (cityUrl.contains("http://") || cityUrl.contains("https://")))
            {
                NetworkUtility cu = new NetworkUtility();
                cu.sendHttpRequest(new VolleyRequest(cityUrl) {

                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            try {

                                JSONObject sett = new JSONObject(response);
                                // A settings.HIJRIADJ value, when present, is stored and message 6
                                // posted; other settings are ignored.
                                if (sett.has("settings")) {
                                    JSONObject setting = sett.getJSONObject("settings");
                                    if (setting.has("HIJRIADJ")) {

                                        // The int-to-text-to-Integer round trip gives back the
                                        // same number.
                                        PrayerTimeUtility.setHijriAdjustment(Integer.valueOf(setting.getInt("HIJRIADJ") + ""), getContext());
                                        setHijridate();
                                    }
                                }

                                // Falls back to the server's city name, and to its coordinates
                                // only when both are present. The name is posted with source SRIN,
                                // so it is subject to the 5-minute throttle after a Geocoder name.
                                if (locationName == null) {

                                    JSONObject jobject = new JSONObject(response);
                                    // A missing "name" key throws JSONException, handled by the
                                    // catch below.
                                    String tempCityname = jobject.getString(CITY_NAME);
                                    if (jobject.has(CITY_LATITUDE) && jobject.has(CITY_LONGITUDE)) {
                                        location.setLatitude(jobject.getDouble(CITY_LATITUDE));
                                        location.setLongitude(jobject.getDouble(CITY_LONGITUDE));
                                    }

                                    // An empty name is not saved but is still posted.
                                    if (tempCityname != null && !tempCityname.equals("")) {
                                        MainController.saveLastLocation(location, tempCityname, context);

                                    }

                                    updateLocationName(tempCityname, "SRIN");

                                }
                            } catch (JSONException e) {
                                // A parse failure posts message 8 and then 6.
                                showErrorMessageLocation();
                                setHijridate();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(VolleyError volleyError) {
                        // A network failure posts the same two messages, 6 first.
                        setHijridate();
                        showErrorMessageLocation();
                    }
                }, context);

            }
        }

    }

    /**
     * Holds the most recent reverse-geocode task; every accepted location change replaces it with
     * a new one.
     */
    private ReverseGeoCityTask reverseGeoCityTask;

	/**
	 * Static, so it holds no controller reference. doInBackground builds one encrypted
	 * saveFavoriteList POST and returns "" as soon as the request is queued; the outcome is
	 * handled only in the Volley listeners. The body has profile_id, religion_code, token, socmed
	 * and a one-element favorites array.
	 */
	public static class ClickFavoriteTask extends AsyncTask<Integer, String, String> {
        Card card;
        ImageView view;
        Context context;
        long createdOn = System.currentTimeMillis();

        public ClickFavoriteTask(Context context, Card card, ImageView v) {
            this.card = card;
            this.context = context;
            this.view = v;
        }

        @Override
        protected String doInBackground(Integer... params) {

            NetworkUtility cu = new NetworkUtility();
            String profileId = PreferenceUtility.getInstance().getPreferenceString(this.context, "profile_id");
            String socmed = PreferenceUtility.getInstance().getPreferenceString(this.context, "socmed");
            String token = PreferenceUtility.getInstance().getPreferenceString(this.context, "token");
            List<FavoriteRequest> favCard = new ArrayList<FavoriteRequest>();
            FavoriteRequest fr = new FavoriteRequest();
            fr.setCardId(this.card.getCardId());
            favCard.add(fr);
            HashMap<String, Object> regParams = new HashMap<String, Object>();
            regParams.put("profile_id", profileId);
            regParams.put("religion_code", "is");
            regParams.put("token", token);
            regParams.put("socmed", socmed);

            String url = "https://api.cards.example/1.4/saveFavoriteList";
            JSONObject postJSON = new JSONObject(regParams);
            ObjectMapper mapper = new ObjectMapper();
            // A serialization failure is swallowed and the request goes out without a favorites
            // key.
            try {
                postJSON.put("favorites", new JSONArray(mapper.writeValueAsString(favCard)));
            } catch (Exception e) {
            }
            String content = postJSON.toString();

            final String requestBody = CryptoHelper.AESEncrypt(content, "");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            String sCode;
                            if (response != null) {
                                try {
                                    Log.i("FAVORITE", "Post Favorites API Success : " + response.toString());
                                    JSONObject jobject = new JSONObject(response.toString());
	                                sCode = jobject.getInt("code") + "";

	                                // Success means a JSON body with code 200. Any other code, a
	                                // missing code or an unparsable body sets the
	                                // sync-all-favorites flag and shows a connection toast. A null
	                                // response does nothing.
	                                if (response.length() <= 0 || (!sCode.equalsIgnoreCase("200"))) {
		                                throw new Exception(sCode + "");
	                                }
                                } catch (Exception e) {
                                    // mark favorites for a full sync and notify the user
                                    CommonUtility.setIsSyncAllFavorites(context, true);
                                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error gets the same sync flag and toast as a rejected response.
                    CommonUtility.setIsSyncAllFavorites(context, true);
                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                    Log.i("FAVORITE", "Post Favorites API Failed :" + error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            cu.sendHttpRequest(stringRequest, this.context);

            // The empty string is returned before the server answers, so onPostExecute knows
            // nothing about the outcome.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Same request shape as ClickFavoriteTask, sent to deleteFavoriteList. On failure the card id
     * goes to the deleted-favorites list, which markAsFavorite clears when the card is favorited
     * again.
     */
    public static class ClickUnfavoriteTask extends AsyncTask<Integer, String, String> {
        Card card;
        Context context;
        ImageView view;

        public ClickUnfavoriteTask(Context context, Card card, ImageView v) {
            this.card = card;
            this.context = context;
            this.view = v;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");
            String socmed = PreferenceUtility.getInstance().getPreferenceString(this.context, "socmed");
            String token = PreferenceUtility.getInstance().getPreferenceString(this.context, "token");
            NetworkUtility cu = new NetworkUtility();

            List<FavoriteRequest> favCard = new ArrayList<FavoriteRequest>();
            FavoriteRequest fr = new FavoriteRequest();
            fr.setCardId(this.card.getCardId());
            favCard.add(fr);
            HashMap<String, Object> regParams = new HashMap<String, Object>();
            regParams.put("profile_id", profileId);
            regParams.put("religion_code", "is");
            regParams.put("token", token);
            regParams.put("socmed", socmed);

            String url = "https://api.cards.example/1.4/deleteFavoriteList";
            JSONObject postJSON = new JSONObject(regParams);
            ObjectMapper mapper = new ObjectMapper();
            try {
                postJSON.put("favorites", new JSONArray(mapper.writeValueAsString(favCard)));
            } catch (Exception e) {
            }
            String content = postJSON.toString();

            final String requestBody = CryptoHelper.AESEncrypt(content, "");
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // response
                            String sCode;
                            if (response != null) {
                                try {
                                    Log.i("FAVORITE", "Post Favorites API Success : " + response.toString());
                                    JSONObject jobject = new JSONObject(response.toString());
                                    sCode = jobject.getInt("code") +"";

                                    // Failure here means a body that is not JSON or has no integer
                                    // code; any code value is accepted.
                                    if (response.length() <= 0) {
                                        throw new Exception(sCode);
                                    }
                                } catch (Exception e) {
                                    // remember the card so the deletion can be retried
                                    CommonUtility.addDeletedFavorite(context, card.getCardId());
                                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error also records the id in the deleted-favorites list and shows
                    // the toast.
                    CommonUtility.addDeletedFavorite(context, card.getCardId());
                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                    Log.i("FAVORITE", "Post Favorites API Failed :" + error.toString());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };

            cu.sendHttpRequest(stringRequest, this.context);

            // Returns as soon as the request is queued; the listeners above handle the result.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

}
