// Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh): not served by the
// registry here; the header shown above the content while a refresh runs: a text (id ptr_text
// of the app's resources) and a progress bar whose colour can be set.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DefaultHeaderTransformer {

    private LinearLayout headerView;
    private ProgressBar progressBar;

    View createHeaderView(Context context) {
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setId(context.getResources().getIdentifier("ptr_text", "id", context.getPackageName()));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        headerView.addView(text);
        headerView.addView(progressBar);
        headerView.setVisibility(View.GONE);
        return headerView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setProgressBarColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
