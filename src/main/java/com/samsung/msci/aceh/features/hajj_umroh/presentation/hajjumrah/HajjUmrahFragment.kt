/*
 * Builds the guide's topic list screen. It creates a HajjUmrahHandler bound to this fragment and a
 * HajjDownloadController that gets that handler, the fragment and the activity. It then calls
 * notifySongsChanged once every view field is assigned. The hosting activity drives the search
 * state through setProductsVisible and updateSearchResult, and reaches the controller through the
 * public field.
 */
package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import com.samsung.msci.aceh.R
import app.hajj.ui.HajjDownloadController
import app.hajj.ui.HajjUmrahHandler

class HajjUmrahFragment : Fragment() {

    /**
     * Readable from outside but only assigned here.
     */
    lateinit var topicList: RecyclerView
        private set

    lateinit var products: RecyclerView

    private lateinit var productContainer: View

    private var handler: Handler? = null

    /**
     * Public so HajjUmrahActivity can forward search text to filterTopics.
     */
    lateinit var controller: HajjDownloadController

    private lateinit var searchResultCount: TextView

    private lateinit var detailText: TextView

    private lateinit var sourceIcon: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_hajj_umrah, container, false)
        topicList = view.findViewById(R.id.hajj_umrah_topic_list)
        topicList.setVisibility(View.VISIBLE)

        handler = HajjUmrahHandler(this)
        controller = HajjDownloadController(handler, this, requireActivity())
        searchResultCount = view.findViewById(R.id.tv_search_result_count)
        detailText = view.findViewById(R.id.hajiUmrahDetail)
        sourceIcon = view.findViewById(R.id.hajj_umrah_source_icon)
        // Opens a fixed web address with ACTION_VIEW; startActivity throws if no installed app can
        // handle it.
        sourceIcon.setOnClickListener { view1: View? ->
            val i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://guide.example/links/hajj"))
            startActivity(i)
        }

        products = view.findViewById(R.id.rv_products)
        productContainer = view.findViewById(R.id.cv_samsung_products)

        // Called after every lateinit view above is assigned, so anything reached through this
        // fragment is initialised.
        controller.notifySongsChanged()
        AnalyticsLogger.logEvent("HAJJ_GUIDE_PAGE", context)

        return view
    }

    fun setProductsVisible(isVisible: Boolean) {
        productContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * updateSearchResult(true, 3) shows "Hasil (3)" and hides the detail text and source icon;
     * (false, 0) reverses that.
     */
    fun updateSearchResult(isSearching: Boolean, resultCount: Int) {
        searchResultCount.text = "Hasil ($resultCount)"
        searchResultCount.visibility = if (isSearching) View.VISIBLE else View.GONE
        detailText.visibility = if (isSearching) View.GONE else View.VISIBLE
        sourceIcon.visibility = if (isSearching) View.GONE else View.VISIBLE
    }
}
