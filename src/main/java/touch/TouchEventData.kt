/*
 * Pairs a raw MotionEvent with its pointer type and its down and event times.
 */
package touch

import android.view.MotionEvent

class TouchEventData(
    override val downTime: Long,
    override val eventTime: Long,
    val pointerType: PointerType,
    val motionEvent: MotionEvent
) : TouchEvent {

}
