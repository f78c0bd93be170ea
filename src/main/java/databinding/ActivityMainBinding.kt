/*
 * Holds the main screen's WebView, looked up once from the root view when constructed.
 */
package databinding

import android.view.View
import android.webkit.WebView
import androidx.databinding.ViewDataBinding
import com.dorvetor.unblock.video.R

// Binding of activity_main.
class ActivityMainBinding(root: View) : ViewDataBinding(root) {
    val webView: WebView = root.requireViewById(R.id.webView)
}
