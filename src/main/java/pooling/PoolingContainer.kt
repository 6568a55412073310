/*
 * Keeps per-view data in view tags: a ListenerRegistry under one tag, created on first access, and
 * a Boolean pooling flag under another. A missing or non-Boolean flag reads as false, and
 * hasPooledParent checks every ancestor for a true flag.
 */
package pooling

import android.view.View

import androidx.core.view.ancestors
import androidx.customview.poolingcontainer.PoolingContainerListener
import androidx.customview.poolingcontainer.R

private val listenerHolderTag = R.id.pooling_container_listener_holder_tag
private val isPoolingContainerTag = R.id.is_pooling_container_tag
fun View.addPoolingContainerListener(listener: PoolingContainerListener) {
    getHolder(this).addListener(listener)
}

private fun getHolder(view: View): ListenerRegistry {
    var holder = view.getTag(listenerHolderTag) as ListenerRegistry?
    if (holder == null) {
        holder = ListenerRegistry()
        view.setTag(listenerHolderTag, holder)
    }
    return holder
}

fun View.isPooled(): Boolean {
    return getTag(isPoolingContainerTag) as? Boolean? ?: false
}

fun View.hasPooledParent(): Boolean {
    return ancestors.any { (it as? View)?.isPooled() == true }
}

fun View.removePoolingContainerListener(listener: PoolingContainerListener) {
    // Removing a listener also creates and stores an empty holder when the view had none.
    getHolder(this).removeListener(listener)
}
