/*
 * Fills QuranMainFragment's surah list. Each row shows a QuranModel's number, Latin name and info,
 * an Arabic-name image resolved by drawable name, and availability and audio indicators. Row views
 * are recycled through a ViewHolder tag and fully rebound on every getView call. A tap starts a
 * path check for that surah through a new QuranDownloadUtility. If a migration is reported, a
 * toast appears instead. refreshSurah swaps the backing list and redraws.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;

import java.util.List;

public class QuranSurahAdapter extends BaseAdapter {

    private QuranMainFragment fragment;

    /**
     * Used by reference; refreshSurah replaces it.
     */
    private List<QuranModel> filteredQuranAvailable;

    private String surah = "";

    /**
     * Kept between calls, so a failed lookup leaves the previous row's image id. Before any lookup
     * succeeds it holds 0, which clears the background.
     */
    private int id_2;
    
    /**
     * Created on first use and shared by all rows.
     */
    private Typeface roboto;

    public QuranSurahAdapter(QuranMainFragment surahMainFragment,
            List<QuranModel> filteredQuranAvailable) {
        this.fragment = surahMainFragment;
        this.filteredQuranAvailable = filteredQuranAvailable;
    }

    @Override
    public int getCount() {
        return filteredQuranAvailable.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredQuranAvailable.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * Loads the font once from the fragment's activity assets and caches it, so the fragment must
     * be attached on the first call.
     */
    private Typeface getRoboto(){
        if(roboto == null){
            roboto = Typeface.createFromAsset(fragment.getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        }
        return roboto;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        final QuranModel mQuran = (QuranModel) getItem(position);
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.quran_surah_listitem_v2, null);
            vh = new ViewHolder();
            vh.rlQuranSelected = (RelativeLayout) convertView
                    .findViewById(R.id.rl_quran_selected_layout);
            vh.latinSurahInfo = (TextView) convertView.findViewById(R.id.latin_surah_info);
            vh.vwQuranSurahDisable = (RelativeLayout) convertView
                    .findViewById(R.id.vw_surah_notavailable);
            vh.surahNumber = (TextView) convertView.findViewById(R.id.tv_quran_number);
            vh.latinSurah = (TextView) convertView.findViewById(R.id.latin_surah);
            vh.arabicSurah = (ImageView) convertView.findViewById(R.id.arabic_surah);
            vh.audioSurah = (ImageView) convertView.findViewById(R.id.audio_surah);
            vh.latinSurah.setTypeface(Typeface.createFromAsset(fragment.getActivity().getAssets(), "font/Times__0.TTF"));

            vh.latinSurahInfo.setTypeface(getRoboto());
            vh.surahNumber.setTypeface(getRoboto());
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Example: surahId 36 shows "36" and looks up the drawable named "s36".
        vh.surahNumber.setText(String.valueOf(mQuran.getSurahId()));
        vh.latinSurah.setText(mQuran.getSurahName());
        vh.latinSurahInfo.setText(mQuran.getSurahInfo());
        // Arabic surah name image is looked up by drawable name "s<number>"
        surah = "s" + mQuran.getSurahId();
        try {
            // The name comes from getSurahId(), so a filtered row still gets its own surah's
            // image. Failed lookups are only printed.
            id_2 = R.drawable.class.getField(surah).getInt(null);
        } catch (IllegalArgumentException e1) {
           e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        vh.arabicSurah.setBackgroundResource(id_2);

        // Both branches set a background, so a recycled row never keeps the previous row's
        // availability look.
        if (mQuran.isAvailable()) {
            vh.vwQuranSurahDisable
                .setBackgroundResource(R.drawable.selector_background_available_quran_item);
        } else {
            vh.vwQuranSurahDisable
                    .setBackgroundResource(R.drawable.selector_background_unavailable_quran_item);
        }

        // The audio icon needs both the surah and its audio to be available. Otherwise the icon is
        // set transparent, which also clears an icon left on a recycled view.
        if (mQuran.isAvailable() && mQuran.isAudioAvailable()) {
            vh.audioSurah.setBackgroundResource(R.drawable.selector_audio_icon);
        } else {
            vh.audioSurah.setBackgroundResource(android.R.color.transparent);
        }
        // A new listener per bind captures this row's model, so a recycled view acts for the surah
        // it now shows.
        vh.rlQuranSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtility.isMigrating(fragment.getActivity())) {
                    QuranDownloadUtility downloadUtility = new QuranDownloadUtility(
                            fragment.getActivity());
                    downloadUtility.setOfferToDownloadAll(false);
                    // Offer-to-download-all is switched off first; validatePath gets the surah id
                    // and -1.
                    downloadUtility.validatePath(mQuran.getSurahId(), -1);
                } else {
                    Toast.makeText(fragment.getActivity(),
                            fragment.getString(R.string.toast_migration), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        return convertView;
    }

    public void refreshSurah(List<QuranModel> filteredQuranAvailable) {
        this.filteredQuranAvailable = filteredQuranAvailable;
        notifyDataSetChanged();
    }

    @Deprecated
    public void setClicked(boolean value) {
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs once per inflated row.
     */
    protected static class ViewHolder {
        TextView surahNumber = null;

        TextView latinSurah = null;

        TextView latinSurahInfo = null;

        ImageView arabicSurah = null;

        ImageView audioSurah = null;

        RelativeLayout rlQuranSelected = null;

        RelativeLayout vwQuranSurahDisable = null;

    }

}
