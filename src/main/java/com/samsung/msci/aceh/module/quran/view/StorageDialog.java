/*
 * Builds a themed dialog without a title that has a title text and two item texts, each set in a
 * Roboto font from assets. Callers fill in or wire up the items through the two getters.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;

public class StorageDialog extends Dialog
{

    private TextView title, item1, item2;
    private Context context;
    

    public StorageDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quran_storage_dialog);

        this.context = context;

        title = (TextView)findViewById(R.id.tv_storage_dialog_title);
        // Typeface.createFromAsset throws a RuntimeException if the font file is not found in
        // assets.
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));

        item1 = (TextView)findViewById(R.id.tv_storage_item_1);
        item1.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));

        item2 = (TextView)findViewById(R.id.tv_storage_item_2);
        item2.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    public TextView getItem1() {
        return item1;
    }

    public TextView getItem2() {
        return item2;
    }


}
