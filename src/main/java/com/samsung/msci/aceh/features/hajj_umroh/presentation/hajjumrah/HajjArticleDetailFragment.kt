/*
 * Shows a topic's article as a list of image files, driven entirely by the hosting activity's
 * intent extras. When the view is created it logs a read event with the topic title. On each
 * resume it puts the title into HajjArticleDetailActivity's toolbar and loads the images for
 * extra_topic_index. Images come from a folder under the app's files directory that is named after
 * the index. If that folder is missing or has no entries, a failed-state view replaces the list.
 */
package com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import com.samsung.msci.aceh.R
import app.hajj.ui.ArticleDetailAdapter
import java.io.File
import java.util.Arrays
import java.util.Comparator
import java.util.Locale

/**
 * Fragment for viewing Hajj articles with RecyclerView.
 *
 */
class HajjArticleDetailFragment : Fragment() {

    private var imageList: RecyclerView? = null
    private var failedStateView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        containter: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_hajj_article_detail, containter, false)
        imageList = view.findViewById(R.id.rv_article_images)
        failedStateView = view.findViewById(R.id.ll_failed_state)
        // Sets the process-wide default locale, not just this fragment's, each time the view is
        // created.
        Locale.setDefault(Locale("id"))

        // Get topic data from the hosting activity's intent extras
        val arguments = if (activity != null) requireActivity().intent.extras else null
        if (arguments != null && arguments.containsKey("extra_topic_title")) {
            val topicTitle: String? = arguments.getString("extra_topic_title")
            // A present key with a null value is logged as an empty article name.
            val params = mapOf("article_name" to (topicTitle ?: ""))
            AnalyticsLogger.logEventWithParameters("HAJJ_ARTICLE_READ", context, params)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val arguments = if (activity != null) requireActivity().intent.extras else null
        if (arguments != null && arguments.containsKey("extra_topic_title")) {
            val topicTitle: String? = arguments.getString("extra_topic_title")
            // The cast requires HajjArticleDetailActivity as host. titleView is already set
            // because the activity's onCreate runs before this onResume.
            val hajjActivity = activity as HajjArticleDetailActivity
            hajjActivity.titleView!!.text = topicTitle
        }
        if (arguments != null && arguments.containsKey("extra_topic_index")) {
            val index = arguments.getInt("extra_topic_index")
            loadArticleImages(index)
        }
    }

    /**
     * Index 3 reads filesDir/3. listFiles returns null when the path is not a readable directory,
     * and that also leads to the failed state.
     */
    private fun loadArticleImages(Index: Int) {
        val topicDir = File(requireActivity().filesDir, Index.toString())
        if (topicDir.exists()) {
            val articleImages = topicDir.listFiles()
            if (articleImages != null && articleImages.size > 0) {
                // Plain string order, so "10.jpg" sorts before "2.jpg".
                Arrays.sort(articleImages, Comparator.comparing { obj: File -> obj.name })
                imageList!!.adapter = ArticleDetailAdapter(articleImages)
                setFailedStateVisible(false)
            } else {
                setFailedStateVisible(true)
            }
        } else {
            setFailedStateVisible(true)
        }
    }

    /**
     * The failed state and the image list are always shown one at a time, never both.
     */
    private fun setFailedStateVisible(visible: Boolean) {
        failedStateView!!.visibility = if (visible) View.VISIBLE else View.GONE
        imageList!!.visibility = if (visible) View.GONE else View.VISIBLE
    }

    companion object
}
