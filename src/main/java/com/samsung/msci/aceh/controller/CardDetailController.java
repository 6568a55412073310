/*
 * Drives the card detail screen's favorite toggle and initial view. UI work is posted as Message
 * objects to a Handler supplied by the caller. The favorite flag is flipped on the Card, stored
 * through ArchiveDataStore and, for a logged-in user, sent to the server by one of two AsyncTasks.
 * Each task reads profile id, social media kind and token from preferences and builds a JSON body
 * holding the card id in a favorites array. It then encrypts the body through CryptoHelper and
 * posts it with Volley via NetworkUtility. A failed call adjusts the deleted-favorites bookkeeping
 * in CommonUtility and shows a connection error toast.
 */
package com.samsung.msci.aceh.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.constant.Constant;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.FavoriteRequest;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.utility.ArchiveDataStore;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.CryptoHelper;
import com.samsung.msci.aceh.utility.NetworkUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.view.CardDetailFragment;
import com.samsung.msci.aceh.view.CardDetailHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardDetailController {
    /**
     * Set by the constructor and exposed only through the getter; no method here calls into the
     * fragment.
     */
    private CardDetailFragment fragment;
    /**
     * Every visible change from this controller goes through this handler as a Message, so it must
     * be set before any public method runs.
     */
    private Handler handler;
    public CardDetailController(Handler Handler,CardDetailFragment cardFragment){
        setFragment(cardFragment);
        setHandler(Handler);
    }

    /**
     * Posts WHAT_INIT_VIEW with the Card as msg.obj; the handler builds the screen from that card.
     */
    public void initView(String content, String title, boolean isMusicAvailable, Card card) {
        ArrayList<Object> listObj = new ArrayList<Object>();
        listObj.add(content);
        listObj.add(title);

        Message msg = new Message();
        msg.what = CardDetailHandler.WHAT_INIT_VIEW;
        msg.obj = card;
        getHandler().sendMessage(msg);
    }

    /**
     * Order matters: the flag is flipped first, so the stored value, the icon, the toast message
     * and the choice of network task all see the new state.
     */
    public void toggleFavorite(Context context,Card card,ImageView cardFavorite) {
        // For example, a favorited card becomes unfavorited here, and that later selects
        // ClickUnfavoriteTask.
        card.setFavorited(!card.isFavorited());
        // The new flag is stored locally before any network call, so the local state changes even
        // when the user is logged out or the request fails.
        ArchiveDataStore.getDatastore(context).setCardFavorite(card.getCardId(), card.isFavorited());
        updateCardFavoriteIcon(card,cardFavorite);

        Message msg = new Message();
        msg.what = CardDetailHandler.WHAT_SET_FAVORITE_TOAST;
        msg.obj = card;
        getHandler().sendMessage(msg);
        // A card that becomes favorited again has its id passed to removeDeletedFavorite.
        if (card.isFavorited()) {
            CommonUtility.removeDeletedFavorite(context, card.getCardId());
        }

        // API CALL
        if (QuranVerseController.isLogedIn(context)) {
            if (card.isFavorited()) {
                // The new flag picks the endpoint: true posts to SAVE_FAVORITE_API, and false
                // posts to DELETE_FAVORITE_API.
                new CardDetailController.ClickFavoriteTask(context, card, cardFavorite).execute();
            } else {
                new CardDetailController.ClickUnfavoriteTask(context, card, cardFavorite).execute();
            }

        }


    }

    /**
     * Asks the handler to refresh the favorite icon.
     */
    public void updateCardFavoriteIcon(Card cardModel,ImageView cardFavorite) {
        // The payload is a two-item list, card first and image view second, which the handler must
        // read by position.
        ArrayList<Object> listObj = new ArrayList<Object>();
        listObj.add(cardModel);
        listObj.add(cardFavorite);

        Message msg = new Message();
        msg.what = CardDetailHandler.WHAT_SET_FAVORITE;
        msg.obj = listObj;
        getHandler().sendMessage(msg);
    }

    public Handler getHandler() {
        return handler;
    }
    /**
     * Click favorite box async task
     */
    public static class ClickFavoriteTask extends AsyncTask<Integer, String, String> {

        /**
         * Static task that holds its own context, card and view; the request and its callbacks use
         * only context and card.
         */
        Context context;
        Card card;
        ImageView view;
        long createdOn = System.currentTimeMillis();


        public ClickFavoriteTask(Context context, Card card, ImageView view) {
            this.card = card;
            this.context = context;
            this.view = view;

        }


        /**
         * Runs on the AsyncTask worker thread and only queues the request. It returns an empty
         * string at once, and the server's answer arrives later in the Volley listeners, not in
         * onPostExecute.
         */
        protected String doInBackground(Integer... progress) {

            // Profile id, social media kind and token come from preferences under the keys
            // profile_id, socmed and token.
            String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");
            String socMed = PreferenceUtility.getInstance().getPreferenceString(context, "socmed");
            String token = PreferenceUtility.getInstance().getPreferenceString(context, "token");
            NetworkUtility networkUtility = new NetworkUtility();
            // The favorites array always holds exactly one FavoriteRequest, for this card only.
            List<FavoriteRequest> favoriteRequests = new ArrayList<FavoriteRequest>();
            FavoriteRequest request = new FavoriteRequest();
            request.setCardId(card.getCardId());
            favoriteRequests.add(request);

            // These four values become top-level JSON fields, and the favorites array is added
            // beside them below.
            Map<String, String> params = new HashMap<String, String>();
            params.put("profile_id", profileId);
            params.put("religion_code", Constant.RELIGION_CODE);
            params.put("token", token);
            params.put("socmed", socMed);



            JSONObject jsonObj = new JSONObject(params);
            ObjectMapper mapper = new ObjectMapper();

            try {
                // Jackson writes the list as a JSON array string, which is re-parsed into an
                // org.json JSONArray so it can nest inside jsonObj. If that fails, the body is
                // sent without a favorites key.
                jsonObj.put("favorites", new JSONArray(mapper.writeValueAsString(favoriteRequests)));
            } catch (Exception e) {
            }

            // The whole JSON text is encrypted, and this encrypted string is what getBody sends.
            final String requestBody = CryptoHelper.AESEncrypt(jsonObj.toString(), "");

            // BASEURL plus SAVE_FAVORITE_API is passed through serverUrl with the context before
            // it is used as the endpoint.
            String url = app.common.util.CommonUtility.serverUrl(context, Constant.BASEURL + Constant.SAVE_FAVORITE_API);
            StringRequest jsObjAuthRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {


                    // A null response is ignored: no toast, no flag change.
                    if (response != null) {

                        try {
                            Log.i("FAVORITE", "Post Favorites API Success : " + response.toString());

                            // Success needs a JSON body whose integer code is 200. A body of
                            // {"code":500} throws Exception("500"), and non-JSON text or a missing
                            // code throws JSONException; both go to the same catch.
                            JSONObject obj = new JSONObject(response.toString());
                            int statusCode = obj.getInt("code");
                            if (response.length() > 0 && statusCode == HttpURLConnection.HTTP_OK) {
                            } else {
                                throw new Exception("" + statusCode);
                            }
                        } catch (Exception e) {
                            // On failure the id is kept off the deleted-favorites list and a full
                            // favorites sync is flagged.
                            CommonUtility.removeDeletedFavorite(context, card.getCardId());
                            CommonUtility.setIsSyncAllFavorites(context, true);
                            Toast.makeText(context, context.getResources().getString(R.string.download_error_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                // Transport and HTTP errors reported by Volley take the same recovery as a bad
                // status code, and they are also logged.
                @Override
                public void onErrorResponse(VolleyError error) {
                    CommonUtility.removeDeletedFavorite(context, card.getCardId());
                    CommonUtility.setIsSyncAllFavorites(context, true);
                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection),
                            Toast.LENGTH_LONG).show();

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
            // The request is handed to NetworkUtility; the listeners above keep the captured
            // context and card until the response comes back.
            networkUtility.sendHttpRequest(jsObjAuthRequest, context);
            return "";
        }

        /**
         * No result handling happens here, because the work finishes in the Volley callbacks.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Click unfavvorite async task
     */
    public static class ClickUnfavoriteTask extends AsyncTask<Integer, String, String> {

        /**
         * Mirrors ClickFavoriteTask field for field; the request body is built the same way, and
         * only the endpoint and failure handling differ.
         */
        Context context;
        Card card;
        ImageView view;

        public ClickUnfavoriteTask(Context context, Card card, ImageView view) {
            this.card = card;
            this.context = context;
            this.view = view;

        }


        /**
         * Same body construction as the favorite task: the preference values and a single-card
         * favorites array, encrypted before sending.
         */
        protected String doInBackground(Integer... progress) {
            String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");
            String socMed = PreferenceUtility.getInstance().getPreferenceString(context, "socmed");
            String token = PreferenceUtility.getInstance().getPreferenceString(context, "token");
            NetworkUtility networkUtility = new NetworkUtility();
            List<FavoriteRequest> favoriteRequests = new ArrayList<FavoriteRequest>();
            FavoriteRequest request = new FavoriteRequest();
            request.setCardId(card.getCardId());
            favoriteRequests.add(request);

            Map<String, String> params = new HashMap<String, String>();
            params.put("profile_id", profileId);
            params.put("religion_code", Constant.RELIGION_CODE);
            params.put("token", token);
            params.put("socmed", socMed);


            JSONObject jsonObj = new JSONObject(params);
            ObjectMapper mapper = new ObjectMapper();

            try {
                jsonObj.put("favorites", new JSONArray(mapper.writeValueAsString(favoriteRequests)));
            } catch (Exception e) {
            }

            final String requestBody = CryptoHelper.AESEncrypt(jsonObj.toString(), "");

            // Posts to BASEURL plus DELETE_FAVORITE_API after passing it through serverUrl.
            String url = app.common.util.CommonUtility.serverUrl(context, Constant.BASEURL + Constant.DELETE_FAVORITE_API);
            StringRequest jsObjAuthRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {


                    if (response != null) {

                        try {
                            Log.i("FAVORITE", "Delete Favorites API Success : " + response.toString());

                            JSONObject obj = new JSONObject(response.toString());
                            int statusCode = obj.getInt("code");
                            if (response.length() > 0 && statusCode == HttpURLConnection.HTTP_OK) {
                            } else {
                                throw new Exception("" + statusCode);
                            }
                        } catch (Exception e) {
                            // On a bad status the card id is passed to addDeletedFavorite; unlike
                            // the favorite task, the sync-all flag is not set.
                            CommonUtility.addDeletedFavorite(context, card.getCardId());
                            Toast.makeText(context, context.getResources().getString(R.string.download_error_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A Volley error takes the same path as a bad status: the id is added to
                    // deleted favorites and a toast is shown.
                    CommonUtility.addDeletedFavorite(context, card.getCardId());
                    Toast.makeText(context, context.getResources().getString(R.string.download_error_connection),
                            Toast.LENGTH_LONG).show();

                    Log.i("FAVORITE", "Delete Favorites API Failed :" + error.toString());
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
            networkUtility.sendHttpRequest(jsObjAuthRequest, context);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }
    /**
     * Replacing the handler redirects all later messages, including ones from toggleFavorite and
     * updateCardFavoriteIcon.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public CardDetailFragment getFragment() {
        return fragment;
    }

    public void setFragment(CardDetailFragment fragment) {
        this.fragment = fragment;
    }

}
