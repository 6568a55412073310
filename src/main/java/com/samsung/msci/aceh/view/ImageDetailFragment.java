/*
 * Shows one card image full size with pinch-zoom, and for cards opened from "wal" adds download
 * and share controls. onCreateView reads imageUrl, from and cardId from the arguments and looks up
 * the Card. It then either loads the image from the server through a Volley ImageLoader or, for
 * ids containing "preloaded_", uses imageUrl as the name of a drawable resource. The loader and
 * JSON mapper are static, so every instance shares one request path and one ten-entry bitmap
 * cache. The zoom listener hides the share bar while zoomed and shows it again at scale 1.
 */
package com.samsung.msci.aceh.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.VolleyManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

	private LinearLayout llImageDetailShareBar;
	private RelativeLayout rlImageDetailShare;
	private RelativeLayout rlImageDetailDownload;
	private String imageUrl;
	private static ImageLoader loader;
	private PhotoViewAttacher mAttacher;
	private String cardId;
	private String from;
	private Card card;

	private static ObjectMapper mapper = new ObjectMapper();
	private CardUtility cardUtil = new CardUtility();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		// Must run before the loader.get call below, which needs the static loader to exist.
		initImageLoader();
			
		ImageView iv = (ImageView) view.findViewById(R.id.iv_imagedetail);
		mAttacher = new PhotoViewAttacher(iv);
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());

		imageUrl = (String) getArguments().getString("imageUrl");
		from = (String) getArguments().getString("from");
		cardId = (String) getArguments().getString("cardId");
		card = cardUtil.getCardById(cardId, getActivity());
		
		if(!cardId.contains("preloaded_")){
		loader.get(app.common.util.CommonUtility.serverUrl(getActivity(), imageUrl), new Listener(iv));
		} else {
			iv.setImageResource(getActivity().getResources().getIdentifier(imageUrl,"drawable", getActivity().getPackageName()));
		}
		
		llImageDetailShareBar = (LinearLayout)view.findViewById(R.id.llImageDetailBar);
		rlImageDetailShare = (RelativeLayout)view.findViewById(R.id.rl_imagedetail_share);
		rlImageDetailDownload = (RelativeLayout)view.findViewById(R.id.rl_imagedetail_download);

		// Opens the raw imageUrl with ACTION_VIEW, normally in a browser; if no app can handle it,
		// the exception is only printed.
		rlImageDetailDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Uri uriUrl = Uri.parse(imageUrl);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				try {
					getActivity().startActivity(launchBrowser);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		rlImageDetailShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The share text comes from parseAction and may be null when the card has no share
				// action.
				if(getActivity() != null) {
					Intent intent = Factory.createShareIntent(
							parseAction(getActivity()), getActivity());
					getActivity().startActivity(intent);
				}
			}
		});

		// Only "wal", matched ignoring case, shows the share bar and download button; the same
		// check gates the zoom listener.
		if(from.equalsIgnoreCase("wal")){
			
			toggleShareButton(View.VISIBLE);
			rlImageDetailDownload.setVisibility(View.VISIBLE);
		}else{
			
			toggleShareButton(View.GONE);
			rlImageDetailDownload.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Builds share text from the card's JSON content: it reads the "action" list and returns the
	 * title, a space and the value of the first entry with a "Share" key. For example, title "Doa"
	 * with content {"action":[{"Share":"read more"}]} gives "Doa read more". Null content, the
	 * text "null", bad JSON, no "action" key or no "Share" entry all give null.
	 */
	private String parseAction(Context context){

		String json = card.getContent();

		String text = null;
		if(json != null && !json.equals("null")){

			try {

				Map<String, List<Map<String, String>>> map = mapper.readValue(json, mapper.getTypeFactory().constructMapType(HashMap.class, String.class, Object.class));

				if(map != null && map.containsKey("action")){
					List<Map<String, String>> list = (List<Map<String, String>>) map.get("action");

					for(Map<String, String> listMap:list){

						if(listMap.containsKey("Share")){
							text = listMap.get("Share");
							return card.getTitle() + " " + text;
						}
					}
				}

			}catch (JsonParseException e) {
				e.printStackTrace();
			}catch (JsonMappingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}

		}
		return text;
	}

	/**
	 * The cache holds at most 10 bitmaps keyed by URL, because LruCache counts each entry as one
	 * when sizeOf is not overridden; it evicts the least recently used.
	 */
	private void initImageLoader() {

		if (loader == null) {
			loader = new ImageLoader(VolleyManager.getManager(getActivity())
					.getRequestQueue(), new ImageLoader.ImageCache() {
				private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
						10);

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					mCache.put(url, bitmap);
				}

				@Override
				public Bitmap getBitmap(String url) {
					return mCache.get(url);
				}
			});
		}
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}
	
	private void toggleShareButton(int visibility){
		
	   llImageDetailShareBar.setVisibility(visibility);	
	}

	/**
	 * Puts the loaded bitmap into the image view
	 * 
	 */
	private class Listener implements ImageLoader.ImageListener {

		ImageView view;

		public Listener(ImageView view) {
			this.view = view;
		}

		/**
		 * Errors show a no-connection toast only while the fragment is attached to an activity.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			if(getActivity() != null) {
				Toast.makeText(getActivity(), R.string.no_connection,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Volley can answer first with an immediate, empty container; a null bitmap is skipped
			// and the image is set when the real response arrives.
			if (response.getBitmap() != null) {
				if(getActivity() != null) {
					BitmapDrawable drawableBitmap = new BitmapDrawable(getActivity()
							.getResources(), response.getBitmap());
					view.setImageDrawable(drawableBitmap);
				}

			}
		}

	}
	
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener{
		@Override
		public void onMatrixChanged(RectF rect) {
			
			if(from.equalsIgnoreCase("wal")){
				// A scale within 1e-7 of 1.75 or 3 hides the share bar and a scale of exactly 1
				// shows it; any other scale keeps the current state, so the bar stays as it was
				// between these steps.
				if (Math.abs(mAttacher.getScale() - 1.75) < 0.0000001f || Math.abs(mAttacher.getScale() - 3) < 0.0000001f) 
				{
					toggleShareButton(View.GONE);
				}else if(mAttacher.getScale() == 1){
					toggleShareButton(View.VISIBLE);
				}
			}
		}
		
	}

}
