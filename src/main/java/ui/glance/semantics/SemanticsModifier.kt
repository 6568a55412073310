package ui.glance.semantics

import androidx.glance.u_2
import ui.glance.semantics.b_2

/**
 * Being a data class, two modifiers with equal configuration compare and hash equal.
 */
data class SemanticsModifier(val configuration: b_2) : u_2.b_2
