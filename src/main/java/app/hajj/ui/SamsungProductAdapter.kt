/*
 * Shows a finite product list as an effectively endless carousel. It reports Integer.MAX_VALUE
 * items and maps every position back with position modulo list size for ids, binding and clicks. A
 * click logs an analytics event with the product name and opens a link built from the product's
 * url.
 */
package app.hajj.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsLogger
import app.hajj.model.SamsungProduct
import com.samsung.msci.aceh.R

internal class SamsungProductAdapter(
    private val context: Context,
    private val localDataSet: List<SamsungProduct>
) : RecyclerView.Adapter<SamsungProductAdapter.ProductViewHolder>() {

    /**
     * Ids repeat every list-size positions; with 3 products, positions 1, 4 and 7 all report item
     * 1's id.
     */
    override fun getItemId(position: Int) = localDataSet[position % localDataSet.size].id

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(localDataSet[position % localDataSet.size])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.samsung_product_item, parent, false)
            .let { ProductViewHolder(it) }

    // Return a huge number to mimic unlimited items
    override fun getItemCount(): Int = Integer.MAX_VALUE

    internal inner class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_product_image)
        private val productTextView: TextView = itemView.findViewById(R.id.tv_product_name)

        init {
            // The listener is set once per holder and resolves the product only at click time,
            // because a recycled holder shows different items.
            view.setOnClickListener { onItemClick(this@SamsungProductAdapter, this@ProductViewHolder, it) }
        }

        private fun onItemClick(
            adapter: SamsungProductAdapter,
            viewHolder: ProductViewHolder,
            view: View
        ) {
            val position = viewHolder.bindingAdapterPosition
            // A holder being removed or not yet laid out has no position, and its click is
            // ignored.
            if (position == RecyclerView.NO_POSITION) return
            val product = adapter.localDataSet[position % adapter.localDataSet.size]

            val bundle = mapOf("product_name" to product.name)
            AnalyticsLogger.logEventWithParameters("HAJJ_PRODUCT_PLACEMENT", adapter.context, bundle)

            // product.url is appended as given after the fixed prefix.
            val url = "https://service.example/links/" + product.url

            adapter.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        fun bind(product: SamsungProduct) {
            productTextView.text = product.name
            imageView.setImageBitmap(product.bitmap)
        }
    }
}
