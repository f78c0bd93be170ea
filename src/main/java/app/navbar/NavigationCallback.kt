/*
 * Receives the bar's left-arrow clicks and its right icon or text clicks.
 */
package app.navbar

interface NavigationCallback {
    fun onBackClick()
    fun onRightNavClick()
}
