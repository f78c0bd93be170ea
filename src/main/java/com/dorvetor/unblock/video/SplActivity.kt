/*
 * Full-screen splash that hides the system bars, waits 1500 ms, opens MainActivity and finishes
 * itself with a fade transition.
 */
package com.dorvetor.unblock.video

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.base.BaseActivity

class SplActivity : BaseActivity() {
    override val subLayoutId: Int get() {
        return R.layout.activity_spl
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(android.R.color.transparent)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    override fun onContentSet() {
        openMainDelayed()
    }

    fun openMainDelayed() {
        // Runs in lifecycleScope, so if the splash is destroyed during the delay the coroutine is
        // cancelled and MainActivity is not opened.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(1500)
            val intent = Intent(this@SplActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Applied inside finish, so every finish of this activity, including the one after
        // MainActivity opens, uses the fade animations.
        overridePendingTransition(R.anim.ani_alpha_in, R.anim.ani_alpha_out)
    }
}
