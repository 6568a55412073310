package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class is meant to build an Map View inside a card with data
 * from XML into RAM(static image) and display it accordingly.
 * 
 */
public class MapViewContainer extends ImageViewContainer {
  /**
   * Passed unchanged into the maps query text.
   */
  private String lat, lon;
  /**
   * 
   * @param imageUrl The view's URL to get its bitmap.
   */
  public MapViewContainer(String imageUrl, String from, Context context, String lat, String lon) {
    // The empty card id means a non-null URL always gets the density replacement.
    super(imageUrl, from, context, "", "");
    this.lat = lat;
    this.lon = lon;
  }

  @Override
  public void reinitView(View v) {
    super.reinitView(v);
    // Must follow super.reinitView, so the map callback replaces the undo callback set there.
    if(!(v instanceof ClickableImageView)) return;
    ((ClickableImageView)v).setCallback(callback);
  }

  // Opens the location in Google Maps
  private ClickCallback callback = new ClickCallback() {
    
    @Override
    public void onClick(MotionEvent e) {
      String uri = String.format("https://maps.google.com/maps?q=%s,%s", lat,lon);
      Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(uri.toString()) );
      context.startActivity(intent);
    }
  };
  
}
