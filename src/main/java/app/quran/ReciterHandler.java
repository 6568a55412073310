/*
 * Handles reciter-dialog messages for ReciterDialogFragment: message 1 stores the selected reciter
 * id, message 0 builds a ReciterListAdapter from the sent list and scrolls to arg1, and message 2
 * dismisses the dialog found by tag. The adapter captures selectedReciter when it is built, so
 * message 1 must come before message 0, matching ReciterDialogFragment calling sendReciterSetting
 * before sendReciterList.
 */
package app.quran;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import logging.Logger;

import java.util.ArrayList;

/**
 * This class handles the messages sent for the reciter dialog.
 * 
 */
public class ReciterHandler extends Handler
{
	/**
	 * Stays null until a message with what 1 arrives.
	 */
	private String selectedReciter;
	private ReciterDialogFragment fragment;
	ArrayList reciters;
	/**
	 * List position to scroll to, taken from arg1 of the list message.
	 */
	private int selection = 0;


	/**
	 * @param fragment
	 */
	public ReciterHandler(ReciterDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	/**
	 * Display and select reciters in the list view
	 * 
	 * @param reciters
	 */
	private void displayReciters(ArrayList reciters)
	{
		Logger.log("displayReciterList()", this);

		// Passes the fragment's SettingsPresenter, so row clicks save through it.
		ReciterListAdapter adapter =  ReciterListAdapter.create(this
				.fragment.getActivity(), reciters, this.fragment.getReciterAdapter(), this.selectedReciter);
		this.fragment.getReciterListView().setAdapter(adapter);
		this.fragment.getReciterListView().setSelection(this.selection);

	}

	/**
	 * Handle messages
	 * 
	 * @param msg
	 */
	@Override
	public void handleMessage(Message msg)
	{

		switch (msg.what)
		{
			case 0:

				this.reciters = (ArrayList) msg.obj;
				this.selection = msg.arg1;
				this.displayReciters(this.reciters);
				break;

			case 1:

				this.selectedReciter = (String) msg.obj;
				break;

			case 2:

				// Looks the dialog up by tag and dismisses it only when the lookup finds one, so
				// dismiss is never called on null.
				if(this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_RECITERS")!=null)
					((DialogFragment)this.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_RECITERS")).dismiss();

				break;
		}
	}
}
