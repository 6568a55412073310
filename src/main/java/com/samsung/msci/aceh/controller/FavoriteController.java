/*
 * Drives the favorites screen: it flips a card's favorite flag in the local ArchiveDataStore and,
 * when the user is logged in, sends the same change to the backend on an AsyncTask through Volley.
 * It never touches views directly; each action posts a numbered Message to the Handler it was
 * given, and that handler reacts on its own looper. Search callbacks rebuild or clear the
 * FavoriteCardFilter, pass it to the fragment, then post message 1. undo relies on unfavoriteCard
 * having stored the card first through setUndo, because undo reads it back with getRecentCard.
 */
package com.samsung.msci.aceh.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.model.FavoriteRequest;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.utility.ArchiveDataStore;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.CryptoHelper;
import com.samsung.msci.aceh.utility.FavoriteCardFilter;
import com.samsung.msci.aceh.utility.NetworkUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.view.DrawerListener;
import com.samsung.msci.aceh.view.FavoriteActivity;
import com.samsung.msci.aceh.view.FavoriteFragment;
import com.samsung.msci.aceh.view.SeachListener;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteController implements DrawerListener,FavoriteCallBack,SeachListener {
    private Handler handler;
    private FavoriteFragment favoriteFragment = null;
    private Context context;
    private FavoriteCardFilter favoriteFilter = null;
    private FragmentActivity activity = null;

    /**
     * Context and activity both come from the fragment's activity, so the fragment must already be
     * attached. The controller registers itself for search events only when that activity is a
     * FavoriteActivity.
     */
    public FavoriteController(Handler handler,FavoriteFragment favoriteFragment){
        this.handler = handler;
        this.favoriteFragment = favoriteFragment;
        this.context = favoriteFragment.getActivity();
        activity = favoriteFragment.getActivity();
        if (activity instanceof FavoriteActivity) {
            ((FavoriteActivity) activity).setSeachListener(this);
        }
    }

    /**
     * Reverses the last unfavorite. It sets the local flag back to true, posts message 4, and
     * drops the card ID from the deleted-favorite record, so that record no longer holds a card
     * that is a favorite again. When logged in, it re-sends the card to the save endpoint.
     */
    public void undo(){
        CardDisplay cardDisplay = favoriteFragment.getRecentCard();
        ArchiveDataStore.getDatastore(context).setCardFavorite(cardDisplay.getCard().getCardId(), true);
        Message msg=new Message();
        msg.what = 4;
        handler.sendMessage(msg);
        CommonUtility.removeDeletedFavorite(context,cardDisplay.getCard().getCardId());
        if(QuranVerseController.isLogedIn(context)){
            new ClickFavoriteTask(cardDisplay.getCard()).execute();
        }

    }

    /**
     * Builds a category-scoped filter with no keyword and asks the handler side to reload through
     * message 1.
     */
    public void initCards(String categoryId) {
        favoriteFilter = new FavoriteCardFilter(context,categoryId);
        favoriteFragment.setFilter(favoriteFilter);
        Message msg=new Message();
        msg.what = 1;
        handler.sendMessage(msg);

    }

    /**
     * Posts message 2 so the pending undo state is cleared on the handler's thread.
     */
    public void clearUndo(CardDisplay cardDisplay){
        Message msg=new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }


    @Override
    public void onDrawerOpened() {
        // Opening the drawer ends a pending undo, but only when the fragment is present and holds
        // a recent card.
        if(favoriteFragment!=null&&favoriteFragment.getRecentCard()!=null) clearUndo(favoriteFragment.getRecentCard());
    }


    /**
     * With a null card nothing happens, locally or remotely.
     */
    public void unfavoriteCard(CardDisplay cardDisplay,int position) {
        if(cardDisplay!=null){
            // setUndo must run before the flag changes, because undo later reads this card and
            // position back from the fragment.
            favoriteFragment.setUndo(cardDisplay,position);
            ArchiveDataStore.getDatastore(context).setCardFavorite(cardDisplay.getCard().getCardId(), false);
            Message msg=new Message();
            msg.what = 3;
            handler.sendMessage(msg);

        }
        // The server call happens only for logged-in users. Otherwise the change stays local.
        if(cardDisplay!=null&&QuranVerseController.isLogedIn(context)){
            new ClickUnfavoriteTask(cardDisplay,position).execute();
        }

    }



    /**
     * Sends one card to the save-favorites endpoint. The request is built in doInBackground, but
     * Volley delivers the reply later to the listeners.
     */
    public class ClickFavoriteTask extends AsyncTask<Integer, String, String> {
        Card card;
        long createdOn =System.currentTimeMillis();
        public  ClickFavoriteTask(Card card){
            this.card = card;
        }
        @Override
        protected String doInBackground(Integer... ints) {
            // Profile ID, social-media type and token come from stored preferences and are sent
            // with the request.
            String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");
            String socmed =PreferenceUtility.getInstance().getPreferenceString(context,"socmed");
            String header =PreferenceUtility.getInstance().getPreferenceString(context,"token");
            NetworkUtility networkUtility = new NetworkUtility();
            List<FavoriteRequest> favoriteRequests = new ArrayList<>();
            FavoriteRequest favoriteRequest = new FavoriteRequest();
            favoriteRequest.setCardId(card.getCardId());
            favoriteRequests.add(favoriteRequest);

            // The body ends up as an object with profile_id, religion_code "is", token, socmed and
            // a "favorites" array that holds one serialized FavoriteRequest.
            HashMap<String, Object> map = new HashMap<>();
            map.put("profile_id", profileId);
            map.put("religion_code", "is");
            map.put("token", header);
            map.put("socmed", socmed);
            JSONObject postJson = new JSONObject(map);
            ObjectMapper mapperObj = new ObjectMapper();
            try {
                // Jackson turns the list into a JSON string. Re-parsing that string as a JSONArray
                // nests it as a real array instead of a quoted string.
                String favoriteList = mapperObj.writeValueAsString(favoriteRequests);
                JSONArray j = new JSONArray(favoriteList);
                postJson.put("favorites",j);
            } catch (Exception e) {
            }
            // The whole JSON text is encrypted, and that encrypted string becomes the request
            // body.
            final  String mRequestBody =  CryptoHelper.AESEncrypt(postJson.toString(),"");
            StringRequest postFavorites = new StringRequest(Request.Method.POST,app.common.util.CommonUtility.serverUrl(context, "https://api.backend.example/1.4/saveFavoriteList"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // A reply counts as success only when it parses and its "code" is 200. Any
                    // other code, or a body that does not parse, falls into the catch block.
                    if (response != null) {

                        try {
                            Log.i("FAVORITE", "Post Favorites API Success : " + response.toString());
                            JSONObject jsonObject = new JSONObject(response.toString());
                            int code = jsonObject.getInt("code");
                            if (response.length() > 0&& code==200) {

                            }
                            else{
                                throw  new Exception(code+"");
                            }
                        }
                        catch ( Exception e){
                            // On failure it sets the sync-all-favorites flag and shows a
                            // connection-error toast.
                            CommonUtility.setIsSyncAllFavorites(context, true);
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport errors take the same path as a non-200 reply: set the sync flag,
                    // then show the toast.
                    CommonUtility.setIsSyncAllFavorites(context, true);
                    Toast.makeText(context, context.getResources().
                            getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                    Log.i("FAVORITE", "Post Favorites API Failed :" + error.toString());
                }
            }) {


                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Volley calls this when it sends the request and writes the encrypted
                        // string as UTF-8 bytes.
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // Queuing the request returns at once, so the empty string returned here says nothing
            // about whether the save succeeded.
            networkUtility.sendHttpRequest(postFavorites,context);
            return "";
        }
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Same request shape as ClickFavoriteTask, sent to the delete endpoint. It keeps the
     * CardDisplay and position and reads the card ID through it.
     */
    public class ClickUnfavoriteTask extends AsyncTask<Integer, String, String> {
        CardDisplay card;
        int position;
        long createdOn =System.currentTimeMillis();
        public  ClickUnfavoriteTask(CardDisplay card,int position){
            this.card = card;
            this.position = position;
        }
        @Override
        protected String doInBackground(Integer... ints) {
            String profileId = PreferenceUtility.getInstance().getPreferenceString(context, "profile_id");
            String socmed =PreferenceUtility.getInstance().getPreferenceString(context,"socmed");
            String header =PreferenceUtility.getInstance().getPreferenceString(context,"token");
            NetworkUtility networkUtility = new NetworkUtility();
            List<FavoriteRequest> favoriteRequests = new ArrayList<>();
            FavoriteRequest favoriteRequest = new FavoriteRequest();
            favoriteRequest.setCardId(card.getCard().getCardId());
            favoriteRequests.add(favoriteRequest);

            HashMap<String, Object> map = new HashMap<>();
            map.put("profile_id", profileId);
            map.put("religion_code", "is");
            map.put("token", header);
            map.put("socmed", socmed);
            JSONObject postJson = new JSONObject(map);
            ObjectMapper mapperObj = new ObjectMapper();
            try {
                String favoriteList = mapperObj.writeValueAsString(favoriteRequests);
                JSONArray j = new JSONArray(favoriteList);
                postJson.put("favorites",j);
            } catch (Exception e) {
            }
            final  String mRequestBody =  CryptoHelper.AESEncrypt(postJson.toString(),"");
            StringRequest deleteFavorites = new StringRequest(Request.Method.POST,app.common.util.CommonUtility.serverUrl(context, "https://api.backend.example/1.4/deleteFavoriteList"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            Log.i("FAVORITE", "Delete Favorites API Success : " + response.toString());
                            JSONObject jsonObject = new JSONObject(response.toString());
                            int code = jsonObject.getInt("code");
                            if (response.length() > 0&& code==200) {
                            }
                            else{
                                throw  new Exception(code+"");
                            }
                        }
                        catch ( Exception e){
                            // When a delete fails, the card ID is recorded as a deleted favorite.
                            // undo removes it from that record again.
                            CommonUtility.addDeletedFavorite(context,card.getCard().getCardId());
                            Toast.makeText(context, context.getResources().
                                    getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors record the same deleted-favorite entry as a rejected reply
                    // does.
                    CommonUtility.addDeletedFavorite(context,card.getCard().getCardId());
                    Toast.makeText(context, context.getResources().
                            getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
                    Log.i("FAVORITE", "Delete Favorites API Failed :" + error.toString());
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            networkUtility.sendHttpRequest(deleteFavorites,context);
            return "";
        }
        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    @Override
    public void onSearch(String query) {
        // Creates the filter lazily, for a search that starts before initCards has run.
        if (favoriteFilter == null) {
            favoriteFilter = new FavoriteCardFilter(context, favoriteFragment.getCategoryId());
        }
        // The trimmed query is wrapped in percent wildcards, for example " dua " becomes "%dua%".
        // A null or blank query instead drops the filter, so the fragment receives null.
        if (query != null && query.trim().length() != 0) {
            favoriteFilter.setKeyword("%" + query.trim() + "%");
        } else {
            favoriteFilter = null;
        }
        favoriteFragment.setFilter(favoriteFilter);
        Message msg=new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onClose() {

    }

    @Override
    public void onSearchClosed() {
        // Closing the search installs a fresh category filter with a null keyword, not a null
        // filter, so the category restriction is kept.
        favoriteFilter = new FavoriteCardFilter(context, favoriteFragment.getCategoryId());
        favoriteFilter.setKeyword(null);
        favoriteFragment.setFilter(favoriteFilter);
        Message msg=new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onInitSearch() {
        // Starting a search clears the filter entirely and reloads through message 1.
        favoriteFilter=null;
        favoriteFragment.setFilter(null);
        Message msg=new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onDrawerClosed() {

    }

    @Override
    public void markAsFavorite(Card card, ImageView favoriteIcon) {

    }

    @Override
    public void updateCardFavoriteIcon(Card card, ImageView imageView) {

    }
}
