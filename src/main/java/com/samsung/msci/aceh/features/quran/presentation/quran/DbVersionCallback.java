/*
 * Turns the answer to QuranFragment's database version request into UI steps and a download,
 * running on the HTTP client's background thread. Every UI change is posted to the UI thread and
 * guarded by isAdded, since requireActivity throws once the fragment is detached. The field
 * dbVersionDate is the timestamp stored when the request was sent; the posted runnables read it to
 * tell a first download (0) from an update check.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import app.common.util.CommonPrefs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DbVersionCallback implements Callback {
    final QuranFragment fragment;
    final long dbVersionDate;

    DbVersionCallback(QuranFragment fragment, long dbVersionDate) {
        this.fragment = fragment;
        this.dbVersionDate = dbVersionDate;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful() && response.body() != null) {
                JSONObject json = new JSONObject(response.body().string());

                String urlString = json.optString("url");
                // This local shadows the field: it is the server's date, while this.dbVersionDate
                // is the local one. A missing key gives 0.
                long dbVersionDate = json.optLong("versionDate", 0);

                if (urlString.equals("")) {
                    if (fragment.isAdded()) {
                        fragment.requireActivity().runOnUiThread(new EmptyUrlRunnable(this));
                    }
                } else {
                    if (fragment.getContext() != null) {
                        if (dbVersionDate != CommonPrefs.getInstance().getLong2(fragment.requireContext(), "SP_QURAN_DB_TIMESTAMP")) {
                            // Example: stored 100 and server 200 marks an update; stored 0 (no
                            // database yet) only downloads. When the server date equals the stored
                            // pref, this whole branch is skipped.
                            if (this.dbVersionDate > 0 && this.dbVersionDate != dbVersionDate) {
                                CommonPrefs.getInstance().putBoolean(fragment.requireContext(), "SP_QURAN_DB_UPDATE", true);
                            }

                            if (fragment.isAdded()) {
                                fragment.requireActivity().runOnUiThread(new VersionSuccessRunnable(this));
                            }

                            fragment.enqueueDownload(urlString, dbVersionDate);
                        }
                    }
                }
            } else {
                if (fragment.isAdded()) {
                    fragment.requireActivity().runOnUiThread(new ResponseErrorRunnable(this));
                }
            }
        } catch (JSONException e) {
            if (fragment.isAdded()) {
                fragment.requireActivity().runOnUiThread(new ParseErrorRunnable(this));
            }
        } finally {
            // Runs on every path, including a JSON error, so the body is always released.
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (fragment.isAdded()) {
            fragment.requireActivity().runOnUiThread(new RequestFailedRunnable(this));
        }
    }
}
