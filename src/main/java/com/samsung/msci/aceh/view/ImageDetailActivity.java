/*
 * Full-screen, title-less host for ImageDetailFragment: the launching intent's extras become the
 * fragment's arguments, and the fragment is placed into the fl_image_detail container.
 */
package com.samsung.msci.aceh.view;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.Factory;

public class ImageDetailActivity extends FragmentActivity {

	private Bundle extras;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // making the window fullscreen
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        setContentView(R.layout.image_detail_activity);

        extras = getIntent().getExtras();
        
        init();
    }

	private void init(){
		FragmentTransaction ft = Factory.getInstance().createFragmentTransaction(this);
		
		ImageDetailFragment frag = new ImageDetailFragment();
		// The fragment reads imageUrl, from and cardId from these extras in onCreateView, so the
		// intent must carry all three.
		frag.setArguments(extras);
		
		ft.replace(R.id.fl_image_detail, frag);
		ft.commit();
	}
	
}
