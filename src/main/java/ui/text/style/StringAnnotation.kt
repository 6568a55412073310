/*
 * Wraps a String in an inline value class whose text stays in a private property.
 */
package ui.text.style

@JvmInline
value class StringAnnotation(private val value: String)
