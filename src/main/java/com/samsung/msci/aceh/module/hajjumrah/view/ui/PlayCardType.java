/*
 * Defines a card action that, when invoked, asks the owning BaseActionActivity to play audio for
 * the stored text. It passes itself along so the activity knows which card made the request.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.BaseActionActivity;

public class PlayCardType extends BaseCardType{
	
	private BaseActionActivity mContext;
	private String text;

	public PlayCardType(BaseActionActivity mBaseActionActivity, String content) {
		super(R.drawable.selector_hajj_play , R.string.play);
		this.mContext = (BaseActionActivity) mBaseActionActivity;
		setText(content);
	}

	@Override
	protected void invokeAction() {
		// The activity does the playback; this class only supplies the text and itself.
		mContext.audioPlay(this.getText(), this);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		CommonUtility.throwNullMessage(text);
		this.text = text;
	}

}
