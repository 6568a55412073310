/*
 * Shows one card in full. When the arguments carry a "category", it inflates a fixed greeting or
 * partner layout with static text and does nothing else. Otherwise it reads urlDetail, title,
 * isFavorited and cardId from the arguments and loads the Card by id. It then creates a handler
 * and a CardDetailController through Factory, wires the WebView and favorite icon, and has the
 * controller initialise the view. Favorite clicks go to the controller's toggleFavorite. Getters
 * and setters expose the fields and views.
 */
package com.samsung.msci.aceh.view;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.CardDetailController;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardComposer;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.view.ui.CardDisplay;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class CardDetailFragment extends Fragment {

	private final static String OPENSOURCE_ASSET = "file:///android_asset/preload/";

	private boolean isFavorited;
	private String urlDetail;
	private WebView wvCardDetail;
	private String title;
	private String cardId;
	private Card card;
	private TextView rtvCardDetailTitle;
	private CardDetailHandler cardDetailHandler;
	private CardDetailController controller;
	private View rlCardDetail;
	/**
	 * Cleared by onReceivedError and read in onLoadResource. It starts true, so only a reported
	 * error or a missing connection hides the content.
	 */
	private boolean isSuccess = true;
	/**
	 * Set once the no-connection toast has been shown, so the toast appears at most once per
	 * fragment instance.
	 */
	private boolean isNoConnectionShown = false;
	private ImageView ivCardDetailFavorite;

	private CardUtility cardUtil = new CardUtility();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		// Any non-null "category" other than GREETING_CARD gets the partner layout. In both of
		// these cases, the fields set in the else branch stay unset.
		if(getArguments().getString("category") != null){
			if(getArguments().getString("category").equals("GREETING_CARD")){
				v = inflater.inflate(R.layout.viewcontainer_card_greeting_detail, container, false);
				RobotoTextView tv = (RobotoTextView) v.findViewById(R.id.tv_viewcontainer_content);
				tv.setText( R.string.asalam_complete_content);
			} else {
				v = inflater.inflate(R.layout.viewcontainer_card_partner_info_detail, container, false);
				RobotoTextView tv = (RobotoTextView) v.findViewById(R.id.tv_viewcontainer_partner_content);
				tv.setText( R.string.partner_complete_content);
				
			}
		}  else {
			
			v = inflater.inflate(R.layout.card_detail_fragment, container,
					false);

			// The handler is created first because the controller takes it as an argument.
			cardDetailHandler = Factory.getInstance()
					.createCardDetailHandler(CardDetailFragment.this);
			setController(Factory.getInstance().createCardDetailController(
					cardDetailHandler, CardDetailFragment.this));
	
			urlDetail = getArguments().getString("urlDetail");
			Log.d("DEBUG", "urlDetail " + urlDetail);
			title = getArguments().getString("title");
			isFavorited = getArguments().getBoolean("isFavorited");
			cardId = getArguments().getString("cardId");
			card = cardUtil.getCardById(cardId,getActivity());
			
			rtvCardDetailTitle = (TextView) v.findViewById(R.id.rtvCardDetailTitle);
			rlCardDetail = (View) v.findViewById(R.id.rlCardDetail);
			wvCardDetail = (WebView) v.findViewById(R.id.wvCardDetail);
			wvCardDetail.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			wvCardDetail.setBackgroundColor(Color.parseColor("#f5f5f5")); // #f5f5f5
	
			setIvCardDetailFavorite((ImageView) v.findViewById(R.id.iv_detail_favorite));
			
			// Favorited cards show icon_fav_unfocus; other cards show the selector drawable.
			if(isFavorited){
				getIvCardDetailFavorite().setImageResource(R.drawable.icon_fav_unfocus);
			} else {
				getIvCardDetailFavorite().setImageResource(R.drawable.selector_favorite);
			}
			
			
			WebViewClient webViewClient = new WebViewClient();
			// cardId must not be null here. Ids without "preloaded_" get a client that tracks
			// errors, hides content when offline and blocks link navigation. Preloaded ids open a
			// bundled asset page instead.
			if (!cardId.contains("preloaded_")) {
				webViewClient = new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						 Log.e("tag","onPageFinished URL: " + url);
						super.onPageFinished(view, url);
					}
					  @Override
					  public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					            // Handle the error
						    Log.e("tag","onReceivedError " + description +" # " + errorCode);
					            // Recorded so that the next onLoadResource call hides the content
					            // and shows the toast.
					            isSuccess = false;
					            super.onReceivedError(view, errorCode, description, failingUrl);
					  }
					  @Override
					  public void onLoadResource(WebView view, String url) {
						    super.onLoadResource(view, url);
						    // Checked on every resource load; the toast is shown only once while an
						    // error persists or the device is offline.
						    if(!isNoConnectionShown && (!isSuccess
									|| (getActivity() != null && !CommonUtility
											.checkInternetConnection(getActivity())))) {
								isNoConnectionShown = true;
								rlCardDetail.setVisibility(View.GONE);
								Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
						    }
					  }
	
					// links inside the detail page are not followed
					 @Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return true;
					 }
					
				};
				wvCardDetail.setWebViewClient(webViewClient);
				controller.initView(title, urlDetail, isFavorited, card);
			} else {
				String urlToOpen = OPENSOURCE_ASSET +urlDetail+ ".html";
				if(card!=null){
					// The card carries the same asset URL that is passed to initView.
					card.setDetailUrl(urlToOpen);
				}
				controller.initView(title,urlToOpen, isFavorited, card);
			}
			
			
			// Returning true consumes long presses, so the WebView's default long-press handling
			// does not run.
			wvCardDetail.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					return true;
				}
			});
			
			ivCardDetailFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					controller.toggleFavorite(getActivity(), card, ivCardDetailFavorite);
				}
			});

			// The CardDisplay is composed only to attach its behaviour to the inflated view and to
			// log CARD_SEE_DETAIL with the card id, category and whether the variant contains
			// "M_". A parse failure is printed and skips both.
			CardComposer composer = CardComposer.getComposer();

			try {
				CardDisplay cardDisplay = composer.compose(card, inflater,
						getActivity());
				if (cardDisplay != null) {
					cardDisplay.initBehavour(v);
					HashMap<String, String> value = new HashMap<String, String>();
					value.put("CARD_ID", cardDisplay.getCard().getCardId());
					value.put("CARD_CATEGORY", cardDisplay.getCard()
							.getCategoryId());
					value.put("SPECIAL", cardDisplay.getCard().getVariant()
							.contains("M_") ? "YES" : "NO");
					AnalyticUtility.logAnalytics(
							"CARD_SEE_DETAIL", value, getActivity()
									.getApplicationContext());
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs on every branch and sets the JVM-wide default Locale to the "in" language code.
		Locale.setDefault(new Locale("in"));
		return v;
	}

	public WebView getWvCardDetail() {
		return wvCardDetail;
	}

	public void setWvCardDetail(WebView wvCardDetail) {
		this.wvCardDetail = wvCardDetail;
	}

	public String getUrlDetail() {
		return urlDetail;
	}

	public void setUrlDetail(String urlDetail) {
		this.urlDetail = urlDetail;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TextView getRtvCardDetailTitle() {
		return rtvCardDetailTitle;
	}

	public void setRtvCardDetailTitle(TextView rtvCardDetailTitle) {
		this.rtvCardDetailTitle = rtvCardDetailTitle;
	}

	public CardDetailController getController() {
		return controller;
	}

	public void setController(CardDetailController controller) {
		this.controller = controller;
	}

	public boolean isFavorited() {
		return isFavorited;
	}

	public void setFavorited(boolean isFavorited) {
		this.isFavorited = isFavorited;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public ImageView getIvCardDetailFavorite() {
		return ivCardDetailFavorite;
	}

	public void setIvCardDetailFavorite(ImageView ivCardDetailFavorite) {
		this.ivCardDetailFavorite = ivCardDetailFavorite;
	}

}
