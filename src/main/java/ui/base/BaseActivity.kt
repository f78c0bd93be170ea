/*
 * Sets up the status bar in onCreate, inflates subLayoutId and then calls initViews, onDataReady
 * and onContentSet in that order. On each touch-down outside the focused EditText it hides the
 * keyboard and clears focus. Data-binding subclasses set dataBindingEnabled before onCreate so
 * this class skips inflation. awaitActivityResult turns an activity-result launch into a
 * suspending call by registering under a fresh key with a short-lived lifecycle owner.
 */
package ui.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import app.navbar.NavigationCallback
import app.util.KeyboardUtils
import com.gyf.immersionbar.ImmersionBar
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Activity基类
 *
 * 1, 统一沉浸式状态栏
 *
 * 2, 简化setContentView调用
 *
 * 3, 增加软键盘操作
 *
 */
abstract class BaseActivity : AppCompatActivity(),
    NavigationCallback {

    abstract val subLayoutId: Int

    private var dataBindingEnabled = false

    /**
     * Gives each awaitActivityResult call its own registry key ("0", "1", ...), so overlapping
     * requests on one activity use distinct keys.
     */
    private val sessionCounter = AtomicInteger()


    open val contentRoot: ViewGroup?
        get() = findViewById(android.R.id.content)

    open fun onContentSet() {}

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(isStatusBarFitEnabled())
            .statusBarDarkFont(true)
            .statusBarColor(statusBarColorRes)
            .init()
    }

    open fun onViewsReady() {}

    /**
     * 初始化控件(e.g. 事件, Recycler.adpater...)
     */
    open fun initViews() = onViewsReady()

    fun isDataBindingEnabled() = dataBindingEnabled

    open fun onDataReady() {}

    fun hideSoftInput(isTouchInEditText: Boolean, v: View) {
        if (!isTouchInEditText) {
            KeyboardUtils.hideKeyboard(v)
            v.clearFocus()
        }
    }

    fun setDataBindingEnabled(enabled: Boolean) {
        dataBindingEnabled = enabled
    }

    open val statusBarColorRes: Int
        @ColorRes get() = android.R.color.transparent


    open fun isStatusBarFitEnabled(): Boolean = false

    /**
     * 判断手指触摸的范围，如果在范围外则关闭键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                // The comparisons are strict, so the edge counts as outside. For a field at window
                // (100, 200) sized 300 by 50, a down at x 100 hides the keyboard, and one at (250,
                // 220) does not.
                val point = intArrayOf(0, 0)
                v.getLocationInWindow(point)
                val left = point[0]
                val top = point[1]
                val right = left + v.width
                val bottom = top + v.height
                hideSoftInput(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom, v)
            }
        }
        // The event reaches super in every case, so hiding the keyboard does not consume the
        // touch.
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersionBar()
        // When binding is on, BindingActivity inflates the layout and runs these hooks itself
        // after super.onCreate returns.
        if (!dataBindingEnabled) {
            setContentView(subLayoutId)
            initViews()
            onDataReady()
            onContentSet()
        }
    }

    override fun onBackClick() {
        onBackPressed()
    }

    override fun onRightNavClick() {}

    suspend fun <I, O> awaitActivityResult(contract: ActivityResultContract<I, O>, input: I): O =
        withContext(Dispatchers.Main) {
            val key = sessionCounter
                .getAndIncrement()
                .toString()

            // register runs while the temporary owner is only CREATED, because the registry
            // rejects owners that are already STARTED. controller() then moves the owner to
            // RESUMED before launch, and runWhileStarted destroys it afterwards.
            LifecycleRegistryOwner().runWhileStarted { controller ->
                suspendCoroutine<O> { continuation ->
                    // 回调
                    val launcher = activityResultRegistry.register(key, this, contract) { continuation.resume(it) }
                    // Start
                    controller()
                    // 开始调用
                    launcher.launch(input)
                }
            }
        }


}
