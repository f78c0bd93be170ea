/*
 * Sets the binding flag before super.onCreate so BaseActivity skips inflation. It then inflates
 * subLayoutId through DataBindingUtil and runs the same three hooks in order.
 */
package ui.base

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

abstract class BindingActivity<T : ViewDataBinding> : BaseActivity() {

    lateinit var mDataBinding: T


    override fun onCreate(savedInstanceState: Bundle?) {
        setDataBindingEnabled(true)
        super.onCreate(savedInstanceState)

        mDataBinding = DataBindingUtil.setContentView<T>(this, subLayoutId)

        initViews()
        onDataReady()

        onContentSet()
    }
}
