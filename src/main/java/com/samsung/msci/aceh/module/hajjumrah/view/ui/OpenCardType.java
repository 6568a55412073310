/*
 * Defines a card action that does one of two things. If a HajjCard was supplied, it opens
 * HajjCardDetailActivity with the card's title, detail URL and id. Otherwise it asks
 * QuranDownloadUtility to validate the path for a surah and ayah. The surah and ayah come from the
 * integer constructor, or from parsing a "QS:surah:ayah" string.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailActivity;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;

public class OpenCardType extends BaseCardType{

	/**
	 * These defaults apply only when no constructor or setter overrides them.
	 */
	int surahId = 1;
	int ayah = 1;
	String quranUrl = "QS:4:152";
	public static final String header_ = "QS:";
	private String delimiter = ":";
	private QuranDownloadUtility util;
	private Context mcontext;
	private HajjCard hajjCard;
	public OpenCardType() {
		super(R.drawable.selector_hajj_open , R.string.buka);
	}
	public OpenCardType(int surahId, int ayah, Context mcontext) {
		super(R.drawable.selector_hajj_open , R.string.buka);
		// util is created only by the surah/ayah and URL constructors, and invokeAction needs it
		// when no HajjCard is set.
		util = new QuranDownloadUtility(mcontext);
		this.surahId = surahId;
		this.ayah = ayah;
		this.mcontext = mcontext;
	}
	public OpenCardType(String quranUrl, Context mcontext) {
		super(R.drawable.selector_hajj_open , R.string.buka);
		util = new QuranDownloadUtility(mcontext);
		this.mcontext = mcontext;
		setQuranUrl(quranUrl);
	}
	/**
	 * The flag parameter is not read; the card is cast to HajjCard, so any other BaseCard subtype
	 * throws ClassCastException.
	 */
	public OpenCardType(Context mcontext, boolean isExtractHajjDetail, BaseCard baseCard) {
		super(R.drawable.selector_hajj_open , R.string.buka);
		this.mcontext = mcontext;
		setHajjCard((HajjCard) baseCard);
	}
	public OpenCardType(Context mcontext, boolean isExtractHajjDetail, HajjCard baseCard) {
		super(R.drawable.selector_hajj_open , R.string.buka);
		this.mcontext = mcontext;
		setHajjCard((HajjCard) baseCard);
	}

	@Override
	protected void invokeAction() {
		// A stored HajjCard takes priority over the surah and ayah values.
		if(getHajjCard() != null){
			Intent i = new Intent(mcontext, HajjCardDetailActivity.class);
			i.putExtra("title", getHajjCard().getTitle());
			i.putExtra("urlDetail", getHajjCard().getDetailUrl());
			i.putExtra("cardId", getHajjCard().getCardId());
			mcontext.startActivity(i);
		}
		else 
			util.validatePath(surahId, ayah);
	}
	
	public String getQuranUrl(){
		return quranUrl;
	}
	/**
	 * Splits on ":", so "QS:4:152" gives ["QS","4","152"], which makes surahId 4 and ayah 152.
	 * Fewer than three parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
	 * NumberFormatException.
	 */
	public void setQuranUrl(String value){
		CommonUtility.throwNullMessage(value);
		quranUrl = value;
		String[] splitUrl = value.split(this.delimiter);
		setSurahId(Integer.valueOf(splitUrl[1]));
		setAyah(Integer.valueOf(splitUrl[2]));
	}
	public int getSurahId() {
		return surahId;
	}
	public void setSurahId(int surahId) {
		CommonUtility.throwNullMessage(surahId);
		this.surahId = surahId;
	}
	public int getAyah() {
		return ayah;
	}
	public void setAyah(int ayah) {
		CommonUtility.throwNullMessage(ayah);
		this.ayah = ayah;
	}
	public void setHajjCard(HajjCard hajjCard) {
		Log.d("DEBUG","container insert HajjCard : "+(hajjCard != null));
		this.hajjCard = hajjCard;
	}
	public HajjCard getHajjCard() {
		return hajjCard;
	}

}
