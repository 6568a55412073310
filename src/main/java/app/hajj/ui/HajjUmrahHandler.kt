/*
 * Fills a HajjUmrahFragment's lists when messages arrive. what 0 builds an endless product
 * carousel from a string array whose ';'-separated entries carry an asset image name in the third
 * field. what 1 builds the topic list with ids numbered from 1, attaches it, and then starts the
 * fragment controller's observeAllWork. Resources come through the fragment's activity as captured
 * at construction.
 */
package app.hajj.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import app.hajj.model.SamsungProduct
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.hajj_umroh.data.model.HajjArticle
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjUmrahFragment
import java.io.IOException

/**
 * The no-argument Handler constructor binds this handler to the looper of the constructing thread,
 * so messages are handled on that thread.
 */
internal class HajjUmrahHandler(fragment: Fragment) : Handler() {

    /**
     * A fragment of any other type leaves this null, and the list setup that goes through it is
     * skipped.
     */
    private val fragment: HajjUmrahFragment? = fragment as? HajjUmrahFragment

    private val activity: ComponentActivity? = fragment.activity

    /**
     * Returns null when the asset cannot be opened or when decoding yields no bitmap.
     */
    private fun loadBitmap(imageName: String): Bitmap? {
        val assetManager = activity!!.assets
        var bitmap: Bitmap? = null
        try {
            assetManager.open(imageName).use { `is` ->
                bitmap = BitmapFactory.decodeStream(`is`)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    private fun buildHajjArticles(): List<HajjArticle> {
        var counter = 1
        return activity!!.resources.getStringArray(R.array.hajj_article_topics).map {
            HajjArticle(counter++, it)
        }
    }

    private fun buildSamsungProducts(): List<SamsungProduct> {
        var counter = 0
        return activity!!.resources.getStringArray(R.array.samsung_products).map {
            parseProduct(counter++, it)
        }
    }

    private fun parseProduct(id: Int, str: String): SamsungProduct {
        // Trailing empty fields are dropped first, and at least three fields are expected.
        val raw = str.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return SamsungProduct(id, raw[0], raw[1], loadBitmap(raw[2]))
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            0 -> {
                val productList = buildSamsungProducts()
                if (activity != null) {
                    val productList2 = buildSamsungProducts()

                    val adapter = SamsungProductAdapter(activity, productList2)
                    // Stable ids must be turned on before the adapter is attached, because
                    // RecyclerView rejects the change once observers are registered.
                    adapter.setHasStableIds(true)
                    fragment?.products?.setHasFixedSize(true)
                    fragment?.products?.adapter = adapter
                    fragment?.products?.setItemViewCacheSize(10)

                    // Start at a multiple of the list size near the middle so the carousel can scroll both ways
                    val positionInMiddle = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % productList.size

                    // With 4 products, MAX_VALUE / 2 = 1073741823 and 1073741823 % 4 = 3, so the
                    // start is 1073741820. Under the adapter's modulo mapping that position shows
                    // item 0.
                    fragment?.products?.scrollToPosition(positionInMiddle)
                }
            }
            1 -> {
                fragment?.let { fragment1 ->
                    val hajjArticles = buildHajjArticles()
                    val adapter = HajjUmrahAdapter(
                        activity!!,
                        hajjArticles.toMutableList(),
                        fragment1,
                        fragment1.controller
                    )
                    adapter.setHasStableIds(true)
                    fragment1.topicList.adapter = adapter
                    fragment1.controller.observeAllWork()
                }
            }
        }
    }

    companion object {
        const val ITEM_CACHE_SPAN = 8
    }
}
