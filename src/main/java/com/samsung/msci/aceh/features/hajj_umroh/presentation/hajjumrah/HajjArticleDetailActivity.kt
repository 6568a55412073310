/*
 * Shows one article's detail screen with a custom toolbar that has its own title text and back
 * arrow, in place of the action bar's built-in title and home button. onCreate wires the toolbar,
 * the window-inset padding and the back click. titleView is left public so the hosted article
 * fragment can set the topic title in its onResume. onNewIntent replaces the stored intent, so a
 * later onResume reads the new extras.
 */
package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.samsung.msci.aceh.R

class HajjArticleDetailActivity : AppCompatActivity() {

    var titleView: TextView? = null
        private set

    private var backButton: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_hajj_article_detail)

        val customToolbar = findViewById<Toolbar>(R.id.custom_toolbar)
        customToolbar?.let {
            setSupportActionBar(it)
            ViewCompat.setOnApplyWindowInsetsListener(
                findViewById<View>(R.id.activity_hajj_article_detail),
                ::applyWindowInsets
            )
        }

        // The !! needs either the layout's custom_toolbar or a theme action bar; with neither,
        // supportActionBar is null and this throws.
        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setHomeButtonEnabled(false)
        }

        titleView = findViewById(R.id.tv_toolbar_title)

        backButton = findViewById(R.id.iv_toolbar_back)
        backButton?.setOnClickListener { onBackClicked(it) }

        titleView?.setText(R.string.hajj_actionbar_title)
    }

    /**
     * Pads the root by the union of system-bar and cutout insets: a 24px status bar and 48px
     * navigation bar give padding (0, 24, 0, 48). Returning CONSUMED stops child views from
     * applying the same insets again.
     */
    private fun applyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.displayCutout()
        )

        v.setPadding(
            insets.left,
            insets.top,
            insets.right,
            insets.bottom
        )

        return WindowInsetsCompat.CONSUMED
    }

    /**
     * The clicked view is ignored; the back arrow only closes this screen.
     */
    private fun onBackClicked(view: View) {
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The fragment reads its extras from the activity intent in onResume, which runs after
        // this, so the title and images follow the newest intent.
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
