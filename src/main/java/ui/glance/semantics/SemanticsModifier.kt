/*
 * Wraps a Glance semantics configuration as a modifier element compared by value.
 */
package ui.glance.semantics

import androidx.glance.GlanceModifier
import androidx.glance.semantics.SemanticsConfiguration

data class SemanticsModifier(val configuration: SemanticsConfiguration) : GlanceModifier.Element
