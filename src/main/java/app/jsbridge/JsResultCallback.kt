package app.jsbridge

import android.webkit.ValueCallback

// For page calls whose result nobody reads.
class JsResultCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {}
}
