// Stand-in for the Roboto typeface library's typeface lookup (RobotoTypefaces.obtainTypeface): not
// served by the registry here; loads the Roboto fonts the app bundles under assets/fonts, by the
// value of the RobotoTextView typeface attribute (attrs_oldprayer.xml).
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TypefaceProvider {

    private static final String[] FONT_FILES = {
            "fonts/Roboto-Regular.ttf",
            "fonts/Roboto-Medium.ttf",
            "fonts/RobotoCondensed-Regular.ttf"
    };

    private static final SparseArray<Typeface> TYPEFACES = new SparseArray<>();

    public static Typeface getTypeface(Context context, int typefaceValue) {
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(typefaceValue);
            if (typeface == null) {
                if (typefaceValue < 0 || typefaceValue >= FONT_FILES.length) {
                    throw new IllegalArgumentException("Unknown typeface attribute value " + typefaceValue);
                }
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_FILES[typefaceValue]);
                TYPEFACES.put(typefaceValue, typeface);
            }
            return typeface;
        }
    }
}
