package app.hajj.model

import android.graphics.Bitmap

/**
 * One entry of the product carousel: its name, the link suffix after the products link prefix,
 * and the image read from the assets. The id is given as the position in the string-array.
 */
class SamsungProduct(id: Int, val name: String, val url: String, val bitmap: Bitmap?) {
    val id: Long = id.toLong()
}
