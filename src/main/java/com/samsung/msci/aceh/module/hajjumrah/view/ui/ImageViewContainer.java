package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.msci.aceh.basecardadapter.view.ViewContainer;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;

/**
 * This class is used to initialize a ViewContainer for ImageView.
 * Shows the downloaded card asset corresponding to url. If no url then hides the ImageView 
 */
public class ImageViewContainer implements ViewContainer {

	private static final int THUMBNAIL_SIZE = 2028;
	/* 
	 * Url of the image to be loaded
	 */
	protected String imageUrl;
	/*
	 * The associated activity context at the time of initilization
	 */
	protected Context context;
	/* 
	 * The id of the ImageView were initial display was created
	 */
	private int viewId;

	public ImageViewContainer(Context context, String imageUrl, int viewId) {
		// A null url leaves imageUrl null, which makes reinitView hide the image.
		if(imageUrl != null){
			this.imageUrl = imageUrl;
		}
		this.context = context;
		this.viewId = viewId;
	}
	
	/**
	 * @return Url corresponding to the image
	 */
	public String getImageUrl(){
		return imageUrl;
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		// If viewId is missing or is not an ImageView, reinitView does nothing and this returns
		// what findViewById gave.
		ImageView imageView = (ImageView) parent.findViewById(viewId);
		reinitView(imageView);
		return imageView;
	}

	@Override
	public void reinitView(View view) {
		if (!(view instanceof ImageView)) {
			return;
		}
		ImageView imageView = (ImageView) view;
		// Any exception is printed and swallowed, leaving the view in whatever state it had
		// reached.
		try {
			if (imageUrl == null) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(ImageView.VISIBLE);
				Log.d("DEBUG", "warning check image url : "+imageUrl);
				// A zero-length url keeps the view visible without loading anything, so its
				// previous image stays.
				if (imageUrl.length() > 0) {
					// Load image from the downloaded card asset path
					Uri uri = Uri.fromFile(DownloadUtility.getCardAssetPath(imageUrl));
					if (uri != null) {
						// generate thumbnail to preserve memory
						Bitmap bitmap = CommonUtility.getThumbnail(context, uri, THUMBNAIL_SIZE);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							// No thumbnail available: show a transparent image instead
							imageView.setImageResource(android.R.color.transparent);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		
}
