package qurandialog;

import android.content.Context;

import com.samsung.msci.aceh.features.quran.data.model.AudioItem;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainFragment;

/**
 * Loads what the Quran models share once per run: the language, the screen's image resolution
 * and the surahs bundled in the assets (AudioItem.preload). The context must be an Activity, whose
 * display gives the resolution.
 */
public class QuranModelLoader {

    private final Context context;

    public QuranModelLoader(Context context) {
        this.context = context;
    }

    public void load(QuranMainFragment fragment) {
        AudioItem.preload(context);
    }
}
