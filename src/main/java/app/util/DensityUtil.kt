package app.util

import android.content.Context

object DensityUtil {
    /**
     * dp 转成 px
     *
     * @param context [Context]
     * @param dp      单位 dp
     *
     * @return dp -> px
     */
    fun dpToPx(context: Context, dp: Int): Float
    {
        // Density is the dp-to-px scale factor, so at density 2.0, 10 dp gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density
    }
    /**
     * px 转成 dp
     *
     * @return px -> dp
     */
    fun pxToDp(context: Context, px: Int): Float
    {
        return px / context.getResources().getDisplayMetrics().density
    }
}
