/*
 * Loads the city list JSON in the background from the first URL passed to execute, then delivers
 * it to a Handler on the main thread. If the download returns an empty string, a bundled asset is
 * read instead. The handler gets two messages in order: what 2 first, then what 3 carrying the
 * JSON in obj and its source in arg1.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.features.prayertime.data.utils.NetworkHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CityListTask extends AsyncTask<String, Void, String> {

    private Handler handler;
    private FragmentActivity context;

    private CityListTask(FragmentActivity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Each call builds a new task, since an AsyncTask instance can execute only once.
     */
    public static CityListTask getInstance(FragmentActivity context, Handler handler) {
        return new CityListTask(context, handler);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.ilog("onPreExecute", this);
    }

    @Override
    protected String doInBackground(String... urls) {
        Logger.ilog("doInBackground", this);
        // Only urls[0] is fetched, and its result reaches onPostExecute on the main thread.
        return NetworkHelper.getInstance().fetchJsonSync(context, urls[0]);
    }

    // onPostExecute hands the city list to the handler, falling back to the bundled asset.
    @Override
    protected void onPostExecute(String result) {
        Logger.ilog("onPostExecute", this);
        super.onPostExecute(result);
        Log.d("DEBUG", " onPostExecute citylistTAsk "+result);
        int jsonSource = 0;
        // An empty response counts as failure and is replaced with the asset at
        // cities/IDN/en.json.
        if(!result.equals("")){
            jsonSource = 1;
        }else{
            result = readFromfile("cities/IDN/en.json");
            jsonSource = 0;
        }

        // end of list reload
        Message idListMessage = new Message();
        idListMessage.what = 2;
        // Both messages go to the same handler, so it receives what 2 before what 3.
        handler.sendMessage(idListMessage);
        // city list response; arg1 is 1 for the server, 0 for the local asset
        Message idList = new Message();
        idList.what = 3;
        idList.arg1 = jsonSource;
        idList.obj = result;
        handler.sendMessage(idList);


    }



    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, which keeps JSON intact. Any
     * exception is swallowed, and whatever was read so far, possibly an empty string, is returned.
     */
    public String readFromfile(String filePath) {

        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(filePath, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(fIn,"UTF-8");
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each reader or stream that was opened is closed here, even when reading failed
            // partway.
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }
}
