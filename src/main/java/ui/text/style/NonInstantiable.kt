/*
 * Declares an empty sealed class, which cannot be constructed directly.
 */
package ui.text.style

sealed class NonInstantiable
