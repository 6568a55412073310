/*
 * Shows a list of image files as pages, one item per file. The file's bitmap is decoded on each
 * bind, and a spacer view separates an item from the one after it.
 */
package app.hajj.ui

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.samsung.msci.aceh.R
import java.io.File

class ArticleDetailAdapter(private val localDataSet: Array<File>) : RecyclerView.Adapter<ArticleDetailAdapter.ImageViewHolder>() {

    override fun onBindViewHolder(viewHolder: ImageViewHolder, position: Int) {
        bindImage(viewHolder, position)
    }

    fun bindImage(viewHolder: ImageViewHolder, position: Int) {
        // The file is decoded from its absolute path every time the row is bound, whether new or
        // recycled. No bitmap is cached between binds.
        val bitmap = BitmapFactory.decodeFile(localDataSet[position].absolutePath)
        viewHolder.photoView.setImageBitmap(bitmap)
        // The spacer shows after every item except the last. With 3 files, positions 0 and 1 show
        // it and position 2 hides it.
        viewHolder.setSpacerVisible(position < itemCount - 1)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.hajj_article_detail_item, viewGroup, false))
    }

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoView: PhotoView = view.findViewById(R.id.iv_image_detail)
        private val spacer: View = view.findViewById(R.id.v_spacer)
        fun setSpacerVisible(visible: Boolean) {
            spacer.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount() = localDataSet.size

}
