/*
 * Hosts the Hajj and Umrah guide screen, which holds a HajjUmrahFragment declared in the layout.
 * The toolbar carries a search action. Every query change or submit is passed to the fragment's
 * controller.filterTopics. Expanding the search hides the fragment's product block. Collapsing it
 * hides the result count and shows the products again. All of these listeners call into
 * `fragment`, which onCreate looks up once.
 */
package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.samsung.msci.aceh.R

class HajjUmrahActivity : AppCompatActivity() {

    /**
     * Assigned at the end of onCreate; the search and expand listeners dereference it, so it must
     * be set before they fire.
     */
    lateinit var fragment: HajjUmrahFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_hajj_umrah)

        // The title is only set when custom_toolbar exists; the up-button settings below apply to
        // any action bar.
        findViewById<Toolbar>(R.id.custom_toolbar)?.also { toolbar ->
            setSupportActionBar(toolbar)

            ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.activity_hajj_umrah),
                ::applyWindowInsets)


            supportActionBar?.apply {
                setDisplayShowTitleEnabled(true)
                setTitle(R.string.main_left_menu_hajj)
            }
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Throws if the layout has no fragment with this id or it is another type.
        fragment = supportFragmentManager.findFragmentById(R.id.fg_hajj_umrah_fragment) as HajjUmrahFragment
    }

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

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_hajj_umrah, menu)

        val menuItem = menu.findItem(R.id.action_search)
        val searchView = menuItem.actionView as SearchView
        // Int.MAX_VALUE lets the expanded search field take the full toolbar width instead of the
        // default capped width.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.queryHint = "Cari topik..."

        // search_src_text is the androidx SearchView's inner text field; SearchAutoComplete is a
        // TextView subclass, so the font and colour calls apply to it.
        val textView: TextView =
            searchView.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete

        // The typeface is loaded from assets again on every menu creation; a missing font file
        // makes createFromAsset throw.
        val typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf")
        textView.setTypeface(typeface)

        val color = getResources().getColor(R.color.darkerGray)
        textView.setHintTextColor(color)

        val black = getResources().getColor(R.color.black)
        textView.setTextColor(black)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves SearchView's default submit handling in place, while the same
            // text is still filtered.
            override fun onQueryTextSubmit(query: String): Boolean {
                fragment.controller.filterTopics(query)
                return false
            }

            // Filters on every keystroke; true marks the change as handled.
            override fun onQueryTextChange(newText: String): Boolean {
                fragment.controller.filterTopics(newText)
                return true
            }
        })


        menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Resets the count label to "Hasil (0)" and hides it, shows the detail text and source
            // icon again, then restores the products.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                fragment.updateSearchResult(false, 0)
                fragment.setProductsVisible(true)
                return true
            }

            // Returning true in both callbacks lets the expand or collapse go ahead.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                fragment.setProductsVisible(false)
                return true
            }
        })

        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true consumes the up press after closing the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
