/*
 * Single-method listener that passes a possibly null string back to the caller.
 */
package app.navbar

interface TextCallback {
    fun onText(text: String?)
}
