package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.VolleyManager;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

/**
 * This class is meant to build an ImageView inside a card with data
 * from XML into RAM and display it accordingly.
 * 
 * @see VolleyManager
 * @see CardUtility
 * 
 */
public class ImageViewContainer implements ViewContainer{

  /** The view's URL */
  protected String imageUrl;
  /**
   * Represents the Image Loader for getting Bitmap from network.
   * Static; only have one instance of it follows (and the thread with it).
   */
  protected static ImageLoader loader;
  
  /**
   * The click callback casts this to MainActivity. It is also used for resource lookups and bitmap
   * drawables.
   */
  protected Context context;
  
  protected String from;
  private String cardId;
  private String cardVariant;

  /**
   * A click asks the main activity's controller to remove its undo. A context of another type is
   * only logged.
   */
  private ClickCallback callback = new ClickCallback() {
    @Override
    public void onClick(MotionEvent e) {
      try{
        ((MainActivity)context).getFragment().getController().removeUndo();
      } catch (ClassCastException e1){
        Log.d("j.doe", "ImageViewContainer.java onClick "+ e1.getLocalizedMessage());
      }
    }
  };
  
  /**
   * 
   * @param imageUrl The view's URL to get its bitmap.
   */
  public ImageViewContainer(String imageUrl, String from, Context c, String cardId, String cardVariant) {
      super();
      this.from = from;
      this.cardId = cardId;
      this.cardVariant = cardVariant;
      // A null imageUrl stays null, and reinitView then hides the image. Preloaded cards keep the
      // URL as a drawable name; others get {res} replaced. cardId must not be null when imageUrl
      // is given.
      if(imageUrl != null)
      if(!cardId.contains("preloaded_"))
        this.imageUrl = reformatImageUrl(imageUrl, c);
      else this.imageUrl = imageUrl;
          
    
    context = c;
    
    // One loader and cache are shared by all instances, built with the first context seen.
    if(loader == null)
      loader = new ImageLoader(VolleyManager.getManager(context).getRequestQueue(), new ImageLoader.ImageCache() {
        // Holds at most 10 bitmaps, each counting as one entry.
        private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);
        @Override
        public void putBitmap(String key, Bitmap bitmap) {
          mCache.put(key, bitmap);
        }
        
        @Override
        public Bitmap getBitmap(String key) {
          return mCache.get(key);
        }
      });
  }
  
  
  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * This method will reformat the imageUrl by replacing
   * {res} with the correct screen density.
   * 
   * @param imageUrl 
   * @param c A Context helping to get resources from
   * @return A string of imageUrl which is reformatted [corresponding to 
   *          phone density].
   */
  private String reformatImageUrl(String imageUrl, Context c){
    // Only the first {res} is replaced by the density string.
    StringBuffer tmp = new StringBuffer(imageUrl);
    int start = tmp.indexOf("{res}", 0);
    int end = start + "{res}".length();
    tmp.replace(start, end , CardUtility.getDensity(c));
    return tmp.toString();
  }


  @Override
  public View createView(Context c, ViewGroup parent) {
    // Inflates without a parent, then adds root to parent. Returns the image view, not the root.
    LinearLayout root = (LinearLayout) View.inflate(c, R.layout.viewcontainer_image, null);
    ClickableImageView view = (ClickableImageView) root.findViewById(R.id.iv_viewcontainer_image);
    reinitView(view);
    parent.addView(root);
    return view;
  }

  @Override
  public void reinitView(View v) {
    // Views of any other type are ignored.
    if(!(v instanceof ClickableImageView)) return;
    ClickableImageView iv = (ClickableImageView)v;
    iv.setCallback(callback);
    System.out.println("John Image URL " + imageUrl); 
    // Any failure while binding is printed, and the view keeps its current state.
    try {
      // check if imageurl is null
      if(imageUrl == null) iv.setVisibility(View.GONE);
      // check if the image is preloaded image 
      else if (cardId.contains("preloaded_")){
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(context.getResources().getIdentifier(imageUrl, "drawable",
            context.getPackageName()));
        iv.setCallback(callback);
      }
      // else download the image from network
      else {
        iv.setVisibility(View.VISIBLE);
        // The listener skips null bitmaps, such as the immediate callback before the download
        // completes.
        loader.get(app.common.util.CommonUtility.serverUrl(context, imageUrl), new Listener(iv));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private class Listener implements ImageLoader.ImageListener{
    ImageView view;

    public Listener(ImageView view) {
      this.view = view;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      error.printStackTrace();
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
      if (response.getBitmap() != null) {
        BitmapDrawable bt = new BitmapDrawable( context.getResources(), response.getBitmap());
        view.setImageDrawable( bt);
      }
    }
    
  }

}
