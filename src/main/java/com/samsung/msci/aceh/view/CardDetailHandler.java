/*
 * Shows one card in the detail fragment, driven by messages posted to this handler, so the work
 * runs on the thread whose looper the handler was made on. WHAT_INIT_VIEW fills the title, the
 * favorite icon and the web view. For remote pages a GetHtmlTask fetches the HTML off that thread,
 * then loads it into the web view. The detailUrl field carries the image URL from parseThumbUrl in
 * initView to onPostExecute in the task. So initView must set it before the fetch finishes.
 */
package com.samsung.msci.aceh.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.Card;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class CardDetailHandler extends Handler {

	public static final int WHAT_INIT_VIEW = 0;
	public static final int WHAT_SET_FAVORITE_TOAST = 1;
	public static final int WHAT_SET_FAVORITE = 2;
	
	private CardDetailFragment cardDetailFragment;
	/**
	 * One static mapper serves every handler instance for parsing card content JSON.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private String detailUrl;
	
	public CardDetailHandler(CardDetailFragment cardDetailFragment) {
		
		this.cardDetailFragment = cardDetailFragment;
		
	}
	
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
		
		case WHAT_INIT_VIEW:
			
			initView( (Card) msg.obj);
			break;
			
		case WHAT_SET_FAVORITE_TOAST:
			
			showToastOnFavorite( (Card) msg.obj);
			break;
			
		case WHAT_SET_FAVORITE:
			
			// The list must hold the Card at index 0 and the ImageView to update at index 1, as
			// setAsFavorite reads them.
			setAsFavorite( (ArrayList<Object>) msg.obj);
			break;
			
		}
		
	}
	
	private void setAsFavorite(ArrayList<Object> objs) {

		Card card = (Card) objs.get(0); 
		ImageView imageView = (ImageView) objs.get(1);
		
		if(card.isFavorited()) {
			
			imageView.setImageResource(R.drawable.icon_fav_unfocus);
			
		} else {
			
			imageView.setImageResource(R.drawable.selector_favorite);
			
		}
		
	}
	
	private void showToastOnFavorite(Card card) {
		
		if(card.isFavorited()) {
			
			Toast.makeText(cardDetailFragment.getActivity(), cardDetailFragment.getResources().getString(R.string.main_favorited), Toast.LENGTH_SHORT).show();
			
		} else {
			
			Toast.makeText(cardDetailFragment.getActivity(), cardDetailFragment.getResources().getString(R.string.main_unfavorited), Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	private void initView(Card card) {
		
		if(card != null) {

			String cardTitle = card.getTitle();
						
			// Only the text before the first '#' is shown, e.g. "Title#tag" shows "Title".
			if(cardTitle.contains("#")) {
				
				String[] cardTitleArr = cardTitle.split("#");
				
				cardDetailFragment.getRtvCardDetailTitle().setText(cardTitleArr[0]);
				
			} else {
				
				cardDetailFragment.getRtvCardDetailTitle().setText(card.getTitle());
			}
			
			if(card.getContent() != null) {
				
				// Computed before the fetch starts, so the task's onPostExecute sees it; content
				// that is null leaves detailUrl unchanged.
				this.detailUrl = parseThumbUrl(card.getContent());
				
			}
			
			
			GetHtmlTask getHtmlTask = new GetHtmlTask();
			
			// Detail URLs containing "http" are fetched and rewritten; anything else, null
			// included, goes straight to the web view.
			if(card.getDetailUrl() != null && card.getDetailUrl().contains("http")) {
				
				getHtmlTask.execute(app.common.util.CommonUtility.serverUrl(cardDetailFragment.getActivity(), card.getDetailUrl()));
				
			} else {
				
				cardDetailFragment.getWvCardDetail().loadUrl(card.getDetailUrl());
				
			}
			
			if(card.isFavorited()) {
				
				cardDetailFragment.getIvCardDetailFavorite().setImageResource(R.drawable.icon_fav_unfocus);
				
			} else {
				
				cardDetailFragment.getIvCardDetailFavorite().setImageResource(R.drawable.selector_favorite);
				
			}
			
		}
		
	}
	
	// Turns the "urlThumb" entry of the card content into the detail image URL.
	private String parseThumbUrl(String mediaList) {
		
		// Content that is absent or the literal text "null" yields null, as do parse errors and
		// thumbs without a '.'.
		if (mediaList !=null && !mediaList.equals("null")) {
			try {
				Map<String, Object> pro = mapper.readValue(mediaList, mapper.getTypeFactory()
						.constructMapType(HashMap.class, String.class, Object.class));

				if (pro != null && pro.containsKey("urlThumb") && pro.get("urlThumb") != null) {
					String urlThumb = (String) pro.get("urlThumb");

					if (urlThumb.contains(".")) {
						// For "a/thumb-{res}.jpg" the key is "thumb-{res}.jpg" and the result
						// "a/detail".
						String key = "thumb-{res}" + urlThumb.substring(urlThumb.lastIndexOf("."));
						return urlThumb.replace(key, "detail");
					}
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String getHtml(String url) throws IOException {
	    // Build and set timeout values for the request.
	    URLConnection connection = (new URL(url)).openConnection();
	    // Both connecting and each read give up after 5 seconds, throwing an IOException.
	    connection.setConnectTimeout(5000);
	    connection.setReadTimeout(5000);
	    connection.connect();

	    // Read and store the result line by line then return the entire string.
	    try (InputStream in = connection.getInputStream();) {
	        StringBuilder html = new StringBuilder();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	        // readLine strips line breaks, so the lines are joined without them.
	        for (String line; (line = reader.readLine()) != null;) {
	            html.append(line);
	        }

	        return html.toString();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    // Read failures end here with an empty string, which onPostExecute treats as nothing to
	    // show.
	    return "";
	}
	
	
	class GetHtmlTask extends AsyncTask<String, Void, String> {
		 
		 protected void onPreExecute() {}
	    
	    protected String doInBackground(String... params) {
	        
	    	try {

	    		return getHtml(params[0]);
	    		
	    	}catch (Exception ex){ 
	    	    // Connection failures thrown by getHtml also become an empty string.
	    	    return "";
	    	}
	         
	        
	    }
	    
	    protected void onPostExecute(String result) {
	    	
	       if(result != null && !"".equals(result)) {

	    	   if(detailUrl != null) {
	    		   
	    		   // Every occurrence of "detail" in the page is swapped for the parsed image URL.
	    		   result = result.replace("detail", detailUrl);
	    		   
	    	   }
				

	    	   // The prepended style scales images down to the view width and justifies
	    	   // paragraphs.
	    	   // loadData reads its data as a URL, so '%' and '#' are escaped.
	    	   String html = "<style>img{display: inline;height: auto;max-width: 100%;} p {text-align: justify;}</style>" + result;
	    	   cardDetailFragment.getWvCardDetail().loadData(html.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);


			}

	    }
	}

}
