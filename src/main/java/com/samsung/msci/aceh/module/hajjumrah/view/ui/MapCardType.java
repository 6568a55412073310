package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;

/**
 * This class is used to display Map on the HajjCard information.
 * MapCardType is used as the RHS for all those cards which require map view
 *
 */
public class MapCardType extends BaseCardType {
	private static final String DEBUG_TAG = "com.samsung.msci.aceh.module.hajjumrah.view.ui.MapCardType";
	
	/**
	 * Google maps url string
	 */
	public static final String GOOGLE_MAPS = "https://maps.google.com/maps?q=%s,%s";
    public static final String mapURl ="kosong";
    
	/* 
	 * This string holds the value of the url that is received by HajjCard,
	 * with the <b>MAP:</b> header removed
	 */
	private String url;
	
	/**
	 * <b>MAP:</b> that will get replaced by an empty string
	 */
	private String header_ = "MAP:";
	private String replace_header = "";
	private String delimiter = ";";
	/* Defaults are set ot Kaaba in case longitude or latitude information is not provided */
	private double latitude = 21.422609;
	/**
	 * These defaults stay in place until coordinates are set.
	 */
	private double longitude = 39.826168;
	
	private Context mContext;
	public MapCardType(Context context){
		super(R.drawable.selector_hajj_open, R.string.buka);
		mContext= context;
	}
	
	/**
	 * The int arguments widen to double, so this constructor can only give whole degrees.
	 */
	public MapCardType(Context context, int lat, int lang){
		super(R.drawable.selector_hajj_open, R.string.buka);
		 mContext= context;
		 setLang(lang);
		 setLat(lat);
	}
	
	public MapCardType(Context context, String url) {
		super(R.drawable.selector_hajj_open, R.string.buka);
		mContext = context;
		setUrl(url);
	}

	/**
	 *Launches the GoogleMaps activity to display the location 
	 */
	@Override
	protected void invokeAction() {
		try {
			String uri = String.format(GOOGLE_MAPS, latitude,longitude);
			Intent loadMap = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			mContext.startActivity(loadMap);
		} catch (NullPointerException e) {
			Log.d(DEBUG_TAG, "MapCardType invokeAction : "+e.getLocalizedMessage());
		}
	}
	
	public String getUrl() { 
		return url;
	}
	/**
	 * Stores the url without its header and reads latitude and longitude
	 * from the delimited values.
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		try {
			CommonUtility.throwNullMessage(url);
			// Every "MAP:" is removed, not only a leading one. For example, "MAP:21.4;39.8"
			// becomes "21.4;39.8", which gives latitude 21.4 and longitude 39.8.
			this.url = url.replace(header_, replace_header);
			String squal[] = this.url.split(delimiter);
			// If the longitude fails to parse, the latitude has already been updated. A url
			// without ";" throws an ArrayIndexOutOfBoundsException, which is not caught here.
			setLat(Double.parseDouble(squal[0]));
			setLang(Double.parseDouble(squal[1]));
		} catch (NumberFormatException e) {
			Log.d(DEBUG_TAG, "MapCardType setUrl : "+e.getLocalizedMessage());
		}
	}
	
	public double getLat() {
		return latitude;
	}

	public void setLat(double lat) {
		CommonUtility.throwNullMessage(lat);
		this.latitude = lat;
	}

	public double getLang() {
		return longitude;
	}

	public void setLang(double lang) {
		CommonUtility.throwNullMessage(lang);
		this.longitude = lang;
	}
}
