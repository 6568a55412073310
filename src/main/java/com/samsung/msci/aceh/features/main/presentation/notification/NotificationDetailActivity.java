/*
 * Displays one stored notification. It looks up the record by the "id" intent extra in the
 * notification database, loads that record's URL into a WebView, sets the action bar title and
 * marks the record read. A loading indicator and an error panel are switched by the WebView client
 * callbacks, and a reload button repeats the lookup. onCreate must bind every view and read the
 * intent extras before the first loadNotification call, because that method uses all of them.
 */
package com.samsung.msci.aceh.features.main.presentation.notification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.database.NotificationDatabase;

import app.common.util.CommonUtility;

import dao.NotificationDao;

import model.Notification2;

public class NotificationDetailActivity extends AppCompatActivity {

    /**
     * Intent extras captured in onCreate; loadNotification reads "id" from them on each call,
     * including reloads.
     */
    private Bundle extras;
    private WebView webView;
    private View errorView;
    private View loadingView;
    private TextView errorCodeText;
    private Button reloadButton;

    /**
     * Pads the view by the combined system-bar and display-cutout insets and consumes them so
     * children are not padded again; for example, a 24 px status bar and a 48 px navigation bar
     * give top padding 24 and bottom padding 48.
     */
    private static WindowInsetsCompat applySystemBarInsets(View v, WindowInsetsCompat insets) {
        Insets bars =
                insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    private void onReloadClicked(View view) {loadNotification();}
    /**
     * Queries the DAO directly for the row. If the bundle has no "id", getLong returns 0 and id 0
     * is looked up. When no row is found, the spinner is hidden and the error panel shown;
     * otherwise a page load starts and the WebView callbacks manage both views from then on.
     */
    private void loadNotification() {
        long id = extras.getLong("id");

        NotificationDao ndao = NotificationDatabase.getDatabase(this).getNotificationDao();
        Notification2 n = ndao.getById(id);
        if (n != null) {
            // The stored URL is passed through CommonUtility.serverUrl before loading, and the
            // title switches from the generic notification string to the record's own title.
            webView.loadUrl(CommonUtility.serverUrl(this, n.getUrl()));
            getSupportActionBar().setTitle(n.getTitle());

            // Mark as read and update
            n.setRead(true);
            // The read flag is written back on every successful lookup, so each reload updates the
            // row again.
            ndao.update(n);
        } else {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        // Apply layout
        setContentView(R.layout.activity_notification_detail);

        Toolbar toolbar;
        // action bar
        if ((toolbar = (Toolbar) findViewById(R.id.custom_toolbar)) != null) {
            // set toolbar as action bar
            setSupportActionBar(toolbar);

            // Pad the layout by the system bar and display cutout insets
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_notification), NotificationDetailActivity::applySystemBarInsets);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Render title
        getSupportActionBar().setTitle(R.string.notification);

        // Hide error screen by default
        errorView = findViewById(R.id.ll_error);
        errorView.setVisibility(View.GONE);

        errorCodeText = findViewById(R.id.tv_error_code);
        loadingView = findViewById(R.id.pi_loading);

        reloadButton = findViewById(R.id.btn_reload);
        // Reload only reruns the database lookup and page load; the extras captured in onCreate
        // are reused.
        reloadButton.setOnClickListener(this::onReloadClicked);

        webView = findViewById(R.id.wv_notification_detail);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links clicked inside the page stay in this WebView. The error panel is cleared
                // and the spinner shown before the new URL is loaded.
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // Load the URL that the user clicked
                view.loadUrl(url);
                // Return true to consume the event
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hide loading indicator after page finished
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // hide error first
                errorView.setVisibility(View.GONE);
                // show loading spinner when page started
                loadingView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The error panel shows the WebView's error description inside the
                // notification_load_failed_error_code string; the next onPageStarted hides it
                // again.
                super.onReceivedError(view, request, error);
                errorView.setVisibility(View.VISIBLE);
                errorCodeText.setText(getResources().getString(R.string.notification_load_failed_error_code, error.getDescription()));
            }
        });
        webView.setBackgroundColor(getResources().getColor(R.color.tbm_grey3));
        // Extras are read after the WebViewClient is set, so the first load below already runs
        // through its callbacks.
        extras = getIntent().getExtras();

        loadNotification();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow finishes the activity, the same as on the notification list screen.
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
