/*
 * Lists surahs as tappable rows showing the number, the name with its translation, a place line
 * and a description, and opens the verse screen for the tapped surah. A tap first checks whether
 * the data root is accessible. When it is, only a toast appears. Otherwise, unless a download is
 * flagged as running, the verse screen opens if the database exists, and a download dialog appears
 * if it does not.
 */
package app.quran;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainFragment;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;

import java.util.List;

import app.common.util.CommonPrefs;
import app.quran.audio.AppFactory;
import app.quran.audio.QuranUtils;

public class SurahListAdapter2 extends BaseAdapter {

    private QuranMainFragment fragment;
    /**
     * Raw list whose elements are cast to QuranModel in getView; setSurahs replaces it and
     * redraws.
     */
    private List surahs;



    public SurahListAdapter2(QuranMainFragment fragment, List surahs) {
        this.fragment = fragment;
        this.surahs = surahs;
    }

    public void setSurahs(List surahs){
        this.surahs = surahs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return surahs.size();
    }

    @Override
    public Object getItem(int position) {
        return surahs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        QuranModel item = (QuranModel) this.getItem(position);
        final SurahViewHolder holder;

        if (rowView == null) {

            // Inflated with no parent, so the root's XML layout params are dropped and the list
            // applies its defaults; recycled rows reuse the holder in their tag.
            rowView = fragment.getActivity().getLayoutInflater().inflate(R.layout.quran_surah_listitem_v2, null);
            holder = new SurahViewHolder();
            holder.selectedLayout=(RelativeLayout) rowView.findViewById(R.id.rl_quran_selected_layout);
            holder.info=(TextView) rowView.findViewById(R.id.latin_surah_info);
            holder.unavailableLayout=(RelativeLayout) rowView.findViewById(R.id.vw_surah_notavailable);
            holder.verseNumber = (TextView) rowView.findViewById(R.id.tv_quran_number_v3);
            holder.latinName = (TextView) rowView.findViewById(R.id.latin_surah);
            holder.arabicName = (TextView) rowView.findViewById(R.id.arabic_surah);
            holder.itemContainer = (LinearLayout) rowView.findViewById(R.id.ll_surah_container);
            rowView.setTag(holder);
        } else {
            holder = (SurahViewHolder) rowView.getTag();
        }

        holder.verseNumber.setText(String.valueOf(item.getSuraNumber()));
        holder.latinName.setText(item.getSuraName()+" ("+item.getSuraTranslation()+")");

        // Hyphens become bullets and runs of whitespace collapse to one space, so "A -  B" becomes
        // "A • B".
        holder.info.setText(item.getRevelationPlace().replace('-', "\u2022".charAt(0)).replaceAll("\\s+", " "));
        holder.arabicName.setText(item.getDescription());


        //Set Enable style for row item
        holder.unavailableLayout.setBackgroundResource(R.drawable.selector_background_available_quran_item);
        // Set on every bind, so every row, recycled or new, uses the available styling.
        holder.itemContainer.setBackgroundResource(R.drawable.ayat_card_enabled_background);

        holder.selectedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Jika salaam belum di unzip
                if (!QuranUtils.isSalaamRootAccessible(fragment.getActivity())) {

                    // While SP_QURAN_IS_DOWNLOADING is set, a tap does nothing at all: no screen,
                    // no dialog and no toast.
                    if (!CommonPrefs.getInstance().getBoolean3(item.getAppContext(), "SP_QURAN_IS_DOWNLOADING")) {
                        if (QuranUtils.hasDatabase(fragment.requireContext())) {
                            Intent intentVerse = AppFactory.getInstance().createIntent(fragment.requireContext(), QuranVerseActivity.class);
                            // The tapped surah's number travels to the verse screen as the
                            // quran_surah extra.
                            intentVerse.putExtra("quran_surah", item.getSuraNumber());
                            fragment.requireContext().startActivity(intentVerse);
                        } else {
                            QuranUtils.showDownloadDialog(fragment.getActivity(), R.string.dialog_quran_data_not_found);
                        }
                    }

                } else {
                    // Reached only when the data root is accessible; no screen is opened in that
                    // case.
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.toast_migration), Toast.LENGTH_SHORT).show();
                }


            }
        });

        return rowView;
    }

    /**
     * Holds a row's child views in the row's tag between binds.
     */
    protected static class SurahViewHolder {
        TextView verseNumber = null;
        TextView arabicName = null;
        TextView latinName = null;
        LinearLayout itemContainer = null;
        RelativeLayout selectedLayout=null;
        RelativeLayout unavailableLayout=null;
        TextView info=null;

    }
}
