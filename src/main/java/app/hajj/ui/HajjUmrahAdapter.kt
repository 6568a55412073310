/*
 * Binds download topics to rows that show a title, a download or cancel control and circular
 * progress. Each row acts based on the topic's DownloadState and whether its images are already
 * stored. The adapter keeps two lists. topics holds the rows currently displayed and is rewritten
 * by the filter. filteredTopics is a copy made at construction and serves as the full source for
 * filtering. Both lists refer to the same HajjArticle objects, so state changes made through
 * either list show in both. The controller drives state and progress changes through updateState
 * and updateProgress, which also refresh the affected row.
 */
package app.hajj.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mivadex.HajjDownloadNotifier
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.hajj_umroh.data.model.HajjArticle
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjUmrahFragment
import java.util.ArrayList
import java.util.Locale

class HajjUmrahAdapter(
    private val context: Context,
    private val topics: MutableList<HajjArticle>,
    private val fragment: HajjUmrahFragment,
    private val controller: HajjDownloadController
) :
    RecyclerView.Adapter<HajjUmrahAdapter.TopicViewHolder>() {
    /**
     * Copied once from the constructor list and never changed afterwards. Search always filters
     * from this full set.
     */
    private val filteredTopics: MutableList<HajjArticle> = ArrayList(topics)

    override fun getItemId(position: Int): Long {
        return topics[position].id.toLong()
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        bindHolder(holder, position, ArrayList())
    }

    fun bindHolder(holder: TopicViewHolder, position: Int, payloads: MutableList<Any>) {
        val topic = topics[position]
        // A payload comes only from updateProgress, and its first element is the progress Int. A
        // full bind without payloads resets the indicator to 0.
        if (payloads.isNotEmpty()) {
            val progress = payloads[0] as Int
            holder.progressIndicator.progress = progress
        } else {
            holder.progressIndicator.progress = 0
        }
        if (position == itemCount - 1) holder.divider.visibility = View.GONE
        else holder.divider.visibility = View.VISIBLE
        holder.partText.text = topic.name
        // Topics whose images are already on disk hide the download info and are forced to IDLE,
        // whatever state they held before.
        if (HajjDownloadNotifier.hasDownloadedImages(context, topic.id)) {
            holder.downloadInfo.visibility = View.GONE
            topic.state = HajjArticle.DownloadState.IDLE
        } else holder.downloadInfo.visibility = View.VISIBLE
        // In IDLE the row is tappable. In DOWNLOADING the row is locked and cancel is enabled. In
        // CANCELLING both are disabled and the indeterminate spinner shows.
        when (topic.state) {
            HajjArticle.DownloadState.IDLE -> {
                holder.root.isEnabled = true
                holder.downloadIcon.visibility = View.VISIBLE
                holder.cancelButton.visibility = View.GONE
                holder.cancelButton.isEnabled = false
                holder.indeterminateProgress.visibility = View.INVISIBLE
            }
            HajjArticle.DownloadState.DOWNLOADING -> {
                holder.root.isEnabled = false
                holder.downloadIcon.visibility = View.GONE
                holder.cancelButton.visibility = View.VISIBLE
                holder.cancelButton.isEnabled = true
                holder.indeterminateProgress.visibility = View.INVISIBLE
            }
            HajjArticle.DownloadState.CANCELLING -> {
                holder.root.isEnabled = false
                holder.downloadIcon.visibility = View.GONE
                holder.cancelButton.visibility = View.VISIBLE
                holder.cancelButton.isEnabled = false
                holder.indeterminateProgress.visibility = View.VISIBLE
            }
        }
        holder.cancelButton.setOnClickListener {
            controller.cancelTopic(topic.id)
        }
        // Taps act only in IDLE. A downloaded topic opens the detail screen, and any other topic
        // starts a download.
        holder.root.setOnClickListener {
            if (topic.state == HajjArticle.DownloadState.IDLE) {
                if (HajjDownloadNotifier.hasDownloadedImages(context, topic.id)) {
                    controller.openDetail(topic.id, topic.name)
                } else controller.startDownload(topic.id, topic.name)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.hajj_umrah_item, viewGroup, false))
    }

    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android's Filter runs this step off the UI thread and then delivers the results
             * through publishResults.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterList: MutableList<HajjArticle> = ArrayList()
                if (charSequence == null || charSequence.isEmpty()) {
                    filterList.addAll(filteredTopics)
                } else {
                    // The query is lowercased in the default locale and trimmed of characters up
                    // to space. For example, " Ihram " becomes "ihram" and matches a topic named
                    // "Ihram Rules".
                    val filterPattern = charSequence.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
                    for (article in filteredTopics) {
                        if (article.name.lowercase(Locale.getDefault()).contains(filterPattern)) {
                            filterList.add(article)
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filterList
                filterResults.count = filterList.size
                return filterResults
            }

            /**
             * The visible list is replaced with the matches and fully rebound. The fragment is
             * told whether a search is active and how many topics matched.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                topics.clear()
                topics.addAll(filterResults.values as MutableList<HajjArticle>)
                notifyDataSetChanged()
                if (charSequence == null || charSequence.isEmpty()) fragment.updateSearchResult(false, 0)
                 else fragment.updateSearchResult(true, filterResults.count)
            }
        }
    }

    fun updateState(topicId: Int, state: HajjArticle.DownloadState) {
        // The lookup runs over the full list, so state is set even on a topic the filter hides. In
        // that case topics.indexOf returns -1.
        for (song in filteredTopics) {
            if (song.id == topicId) {
                song.state = state
                val index = topics.indexOf(song)
                notifyItemChanged(index)
                break
            }
        }
    }

    fun updateProgress(topicId: Int, progress: Int) {
        for (topic in topics) {
            if (topic.id == topicId) {
                // Progress that arrives after a cancel request is ignored, so the row keeps its
                // CANCELLING look.
                if (topic.state == HajjArticle.DownloadState.CANCELLING) return
                topic.downloadProgress = progress
                topic.state = HajjArticle.DownloadState.DOWNLOADING
                val index = topics.indexOf(topic)
                // The progress is sent as a payload, so bindHolder sets the indicator to this
                // value and does not reset it to 0.
                notifyItemChanged(index, progress)
                break
            }
        }
    }

    class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is read when the holder is created, before the item view has a parent, so rootView
         * is the inflated item view itself.
         */
        val root: View = view.rootView
        val partText: TextView = view.findViewById(R.id.hajj_umrah_part)
        val downloadInfo: View = view.findViewById(R.id.ll_download_info)
        val cancelButton: View = view.findViewById(R.id.cl_cancel_download)
        val downloadIcon: View = view.findViewById(R.id.iv_download)
        val divider: View = view.findViewById(R.id.v_divider_line)
        val progressIndicator: CircularProgressIndicator = view.findViewById(R.id.cpi_progress)
        val indeterminateProgress: CircularProgressIndicator = view.findViewById(R.id.cpi_progress_indeterminate)
    }

    override fun getItemCount(): Int {
        return topics.size
    }
}
