/*
 * Binds Reciter objects to setting rows: each row shows a name, and the row whose id equals
 * selectedReciter gets selected state, blue text and a check icon. Tapping a row passes that
 * reciter's id to SettingsPresenter.saveSetting under "setting_reciter". Instances come from
 * create. The list and the selected id are fixed at construction, so moving the highlight requires
 * a new adapter.
 */
package app.quran;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

import app.model.Reciter;

import java.util.ArrayList;

/**
 * This class is responsible for displaying reciters to ListView
 * 
 */
public class ReciterListAdapter extends BaseAdapter 
{
	private Activity activity;
	private ArrayList reciters;
	private SettingsPresenter  listener;
	private String selectedReciter;


	
	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param reciters
	 * @param listener
	 * @param selectedReciter
	 */
	private ReciterListAdapter(Activity activity,
			ArrayList reciters, SettingsPresenter  listener, String selectedReciter)
	{
		this.activity = activity;
		this.reciters = reciters;
		this.listener = listener;
		this.selectedReciter = selectedReciter;
	}
	

	/**
	 * create adapter
	 * 
	 * @param activity
	 * @param reciters
	 * @param listener
	 * @param selectedReciter
	 * @return ReciterListAdapter
	 */
	public static ReciterListAdapter create(Activity activity,
			ArrayList reciters , SettingsPresenter  listener, String selectedReciter)
	{
		return new ReciterListAdapter(activity, reciters, listener, selectedReciter);
	}

	public int getCount()
	{

		return this.reciters.size();
	}

	public Object getItem(int position)
	{

		return this.reciters.get(position);
	}

	/**
	 * Always 0; rows are addressed by position only.
	 */
	public long getItemId(int position)
	{

		return 0;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		final Reciter reciter = (Reciter) this.reciters.get(position);

		// Inflation and subview lookup happen only for new views; recycled views reuse the holder
		// stored in their tag.
		if (convertView == null)
		{
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.row_quran_setting_item, null);

			final ReciterRowHolder reciterRowHolder = new ReciterRowHolder();
			reciterRowHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_quran_setting_item);
			reciterRowHolder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_quran_setting_row_item);
			reciterRowHolder.checkedIcon = (ImageView) convertView
					.findViewById(R.id.iv_checked);
			convertView.setTag(reciterRowHolder);
		}

		final ReciterRowHolder holder = (ReciterRowHolder) convertView
				.getTag();
		holder.nameView.setText(reciter.name);

		// The name's parent view is marked focusable and selected, and it is the view that
		// receives clicks.
		View parent =(View) holder.nameView.getParent();
		parent.setFocusable(true);
		parent.setSelected(true);

		// With an empty selectedReciter, the selected-row styling block is skipped entirely.
		if (!this.selectedReciter.equals(""))
		{
			if (this.selectedReciter.equals(reciter.id))
			{
				holder.rowLayout.setSelected(true);
				holder.nameView.setTextColor(this.activity.getResources()
						.getColor(R.color.text_settings_blue));
				holder.checkedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.rowLayout.setSelected(false);
				holder.nameView.setTextColor(this.activity.getResources()
						.getColor(R.color.black));
				holder.checkedIcon.setVisibility(View.GONE);
			}
		}

		// Reattached on every bind, so a recycled row saves the id of the reciter now at its
		// position.
		parent.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Only saves the setting; this adapter does not refresh its own rows.
				ReciterListAdapter.this.listener.saveSetting("setting_reciter", reciter.id);

			}
		});

		return convertView;
	}

	/**
	 * Holds a row's subviews and is stored as the row's tag, so the lookups run only once per
	 * inflated view.
	 */
	protected static class ReciterRowHolder
	{
		TextView nameView = null;
		ImageView checkedIcon = null;
		RelativeLayout rowLayout = null;
	}
}
