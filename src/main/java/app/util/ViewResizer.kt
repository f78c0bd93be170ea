/*
 * Animates a view's size, vertical margins and vertical padding from their current values toward
 * targets. createBuilder captures the view's measured size and margins as default targets, and the
 * setters override them. start reads the live values at that moment and, on each frame,
 * interpolates toward the targets through lerpInt, then writes the layout params and padding back
 * to the view. The returned Animator can be cancelled, and the optional end action runs when the
 * animation finishes.
 */
package app.util

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 动态缩放控件类
 */
class ViewResizer{

    companion object{
        /**
         * 实数线性插值。
         * 取出 首值 与 尾值 间的第 fraction 个插值, fraction 的取值范围是 0-1.
         * 公式:(尾值-首值)*fraction + 首值
         */
        fun lerpFloat( fraction:Float, oldValue:Float, newValue:Float):Float{
            // For example, fraction 0.25 from 10f to 30f gives 10 + 20 × 0.25 = 15.
            return oldValue + (newValue - oldValue) * fraction
        }


        /**
         * 整数线性插值。
         * 取出 首值 与 尾值 间的第 fraction 个插值, fraction 的取值范围是 0-1.
         * 公式:(尾值-首值)*fraction + 首值
         */
        fun lerpInt( fraction:Float, oldValue:Int, newValue:Int):Int{
            if (newValue != oldValue) {
                // The result is truncated toward zero: fraction 0.5 from 100 to 201 gives 150.5,
                // stored as 150. When both ends are equal, the math is skipped and oldValue is
                // returned exactly.
                return (oldValue + (newValue - oldValue) * fraction).toInt()
            } else {
                return oldValue
            }
        }

        /**
         * 创建一个建造者
         */
        public fun createBuilder(view: View): ResizeBuilder{
            // Build after the view has been measured, since the default targets come from its
            // measured size.
            return ResizeBuilder(view)
        }

    }
    /**
     * 动态缩放控件建造者类
     */
    public class ResizeBuilder {


        private val view: View
        /**
         * @return 被缩放的控件
         */
        fun getView(): View {
            return view
        }

        /**
         * In milliseconds; stays 300 unless setDuration is called.
         */
        private var duration: Long = 300
        /**
         * If this stays null, ValueAnimator uses linear timing.
         */
        private var interpolator: TimeInterpolator? = null

        private var endAction: (() -> Unit)? = null
        private var marginBottom: Int
        private var marginTop: Int
        /**
         * Padding targets default to 0, so without setPaddingTop or setPaddingBottom the vertical
         * padding animates to zero.
         */
        private var paddingBottom: Int = 0
        private var paddingTop: Int = 0
        private var height: Int
        private var width: Int


        constructor(
            view: View
        ) {
            // Width and height targets default to the measured size at construction, so a
            // dimension that is never set returns to that size.
            this.width = view.getMeasuredWidth()//初始化时就获取控件宽度
            this.height = view.getMeasuredHeight()//初始化时就获取控件高度
            val view_params = view.getLayoutParams()
            // Only MarginLayoutParams carry margins. Other params leave the margin targets at 0.
            if(view_params is ViewGroup.MarginLayoutParams)
            {
                val lp : ViewGroup.MarginLayoutParams = view_params
                this.marginTop = lp.topMargin
                this.marginBottom = lp.bottomMargin
            }
            else{
                this.marginTop = 0
                this.marginBottom = 0
            }
            this.view = view
        }

        fun setDuration(duration: Long): ResizeBuilder {
            this.duration = duration
            return this
        }


        fun setWidth(width: Int): ResizeBuilder {
            this.width = width
            return this
        }

        fun setHeight(height: Int): ResizeBuilder {
            this.height = height
            return this
        }

        fun setMarginTop(marginTop: Int): ResizeBuilder {
            this.marginTop = marginTop
            return this
        }

        fun setMarginBottom(marginBottom: Int): ResizeBuilder {
            this.marginBottom = marginBottom
            return this
        }

        fun setPaddingTop(paddingTop: Int): ResizeBuilder {
            this.paddingTop = paddingTop
            return this
        }

        fun setPaddingBottom(paddingBottom: Int): ResizeBuilder {
            this.paddingBottom = paddingBottom
            return this
        }

        fun setInterpolator(interpolator: TimeInterpolator): ResizeBuilder {
            this.interpolator = interpolator
            return this
        }

        /**
         * 设置缩放结束后回调。
         */
        fun setEndAction(endAction: () -> Unit): ResizeBuilder {
            this.endAction = endAction
            return this
        }


        /**
         * Starts the animation at once and returns it. Start values are read here, not at
         * construction, so changes made to the view after building become the starting point.
         */
        fun start(): Animator {
            val oldWidth: Int = view.getMeasuredWidth()
            val oldHeight: Int = view.getMeasuredHeight()
            val view_params = view.getLayoutParams()
            var oldMarginTop = 0
            var oldMarginBottom = 0
            var lp : ViewGroup.MarginLayoutParams? = null
            if(view_params is ViewGroup.MarginLayoutParams)
            {
                lp = view_params
                oldMarginTop = lp.topMargin
                oldMarginBottom = lp.bottomMargin
            }else{
                oldMarginTop = 0
                oldMarginBottom = 0
            }
            val oldPaddingTop: Int = view.getPaddingTop()
            val oldPaddingBottom: Int = view.getPaddingBottom()
            // The animator runs from 0 to 1, and every property is interpolated against that
            // fraction.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.setInterpolator(this.interpolator)
            valueAnimator.duration = duration
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                /**
                 * 缩放结束后执行回调
                 */
                override fun onAnimationEnd(animator: Animator) {
                    // On a ValueAnimator, onAnimationEnd also runs after cancel, so the end action
                    // fires in that case too.
                    if(this@ResizeBuilder.endAction!=null){
                        this@ResizeBuilder.endAction?.invoke()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            })

            valueAnimator.addUpdateListener { animation: ValueAnimator ->
                val fraction: Float = animation.getAnimatedFraction()

                // 按进度缩放外边距
                lp?.bottomMargin = (marginBottom * fraction).toInt()
                lp?.topMargin = (marginTop * fraction).toInt()

                // 计算各属性的插值
                val lerpWidth: Int = lerpInt(fraction, oldWidth, width)
                val lerpHeight: Int = lerpInt(fraction, oldHeight, height)
                val lerpMarginTop: Int = lerpInt(
                    fraction,
                    oldMarginTop,
                    marginTop
                )
                val lerpMarginBottom: Int = lerpInt(
                    fraction,
                    oldMarginBottom,
                    marginBottom
                )
                val lpPaddingTop: Int = lerpInt(
                    fraction,
                    oldPaddingTop,
                    paddingTop
                )
                val lpPaddingBottom: Int = lerpInt(
                    fraction,
                    oldPaddingBottom,
                    paddingBottom
                )
                // ConstraintLayout.LayoutParams is a MarginLayoutParams, so the first two branches
                // apply width, height and margins in the same way.
                if(view_params is ConstraintLayout.LayoutParams)
                {
                    val lp_ = view_params
                    lp_.width = lerpWidth
                    lp_.height = lerpHeight
                    lp_.topMargin = lerpMarginTop
                    lp_.bottomMargin = lerpMarginBottom
                    // Assigning the params object again makes the view request a layout with the
                    // changed values.
                    view.setLayoutParams(lp_)
                }else if(view_params is ViewGroup.MarginLayoutParams){
                    val lp_ = view_params
                    lp_.width = lerpWidth
                    lp_.height = lerpHeight
                    lp_.topMargin = lerpMarginTop
                    lp_.bottomMargin = lerpMarginBottom
                    view.setLayoutParams(lp_)
                }else{
                    // Without margin support, only width and height change, and the margin targets
                    // are ignored.
                    view_params.width = lerpWidth
                    view_params.height = lerpHeight
                    view.setLayoutParams(view_params)
                }


                // Left and right padding are read again on each frame and kept unchanged.
                val rightPaddingSize: Int = view.getPaddingRight()
                val leftPaddingSize: Int = view.getPaddingLeft()
                view.setPadding(leftPaddingSize, lpPaddingTop, rightPaddingSize, lpPaddingBottom)
            }

            valueAnimator.start()

            return valueAnimator
        }


    }





}
