/*
 * Builds a title bar by inflating a fixed layout into this LinearLayout and looking up its child
 * views. When XML attributes are given, it applies the title, subtitle, colors, icons, background
 * and right-side text from them. Construction always inflates and reads attributes before binding
 * listeners, so the click listeners attach to views that already exist. Clicks on the left arrow
 * and on the right icon or text all go to one NavigationCallback, set later through
 * setNavigationBackCallBack; until then they do nothing. Callers can also add their own views to
 * the right-action and title containers.
 */
package app.navbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.app.kits.R
import androidx.annotation.LayoutRes

open class NavigationBar : LinearLayout {

    private var leftNavActionIcon : ImageView? = null
    /**
     * Open so subclasses can reach the containers; assigned in applyAttributes, and null only if
     * the inflated layout has no view with that id.
     */
    open var leftNavView: FrameLayout? = null
    open var rightNavAction : FrameLayout? = null
    private var titleView : TextView? = null
    private var subtitleView :TextView? = null
    private var titleIcon: ImageView? = null
    /**
     * Public so callers can change the right icon after construction; its clicks go to
     * onRightNavClick.
     */
    var mRightNavActionIv : ImageView? = null
    private var titleLayout: LinearLayout? = null
    private var rightNavActionText : TextView? = null
    private var titleViewContainer: FrameLayout? = null

    /**
     * Set from nav_showNavArrow; with no attributes it stays true and the arrow keeps whatever
     * visibility the layout gives it.
     */
    private var showNavArrow = true

    /**
     * Target of all three click listeners; it is null until setNavigationBackCallBack is called,
     * and the safe calls turn clicks into no-ops meanwhile.
     */
    private var navigationCallback: NavigationCallback? = null

    private var ready = true
    private var loaded = false

    /**
     * This code-only constructor has no attributes, so only inflation and listener binding run and
     * the layout's own defaults stay.
     */
    constructor(context: Context) : super(context, null) {
        setup(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs,0) {
        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }


    /**
     * Order matters: applyAttributes inflates and assigns the child views, and bindClickListeners
     * only finds non-null views after that.
     */
    private fun setup(attrs : AttributeSet?){
        applyAttributes(attrs)
        bindClickListeners()
    }

    /**
     * Listeners are set once here; views added later through addRightNavView or addTitleView get
     * none from this class.
     */
    private fun bindClickListeners(){
        leftNavActionIcon?.setOnClickListener {
            onLeftNavClick()
        }
        mRightNavActionIv?.setOnClickListener {
            onRightNavClick()
        }
        rightNavActionText?.setOnClickListener {
            onRightNavTextClick()
        }
    }

    private fun onLeftNavClick(){
        navigationCallback?.onBackClick()
    }

    private fun onRightNavClick(){
        navigationCallback?.onRightNavClick()


    }

    /**
     * The right text uses the same callback as the right icon, so a NavigationCallback cannot tell
     * which of the two was tapped.
     */
    private fun onRightNavTextClick(){
        navigationCallback?.onRightNavClick()
    }

    private fun applyAttributes(attrs : AttributeSet?){
        // Inflating with this as root attaches the layout's views straight to the bar, and the
        // returned view is the bar itself, so the lookups below search its children.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_navigation_bar, this)
        leftNavActionIcon = view.findViewById(R.id.leftNavActionIv)
        leftNavView = view.findViewById(R.id.leftNavView)
        rightNavAction = view.findViewById(R.id.rightNavAction)
        titleView = view.findViewById(R.id.nvaTitle)
        subtitleView =view.findViewById(R.id.nvaSubtitle)
        titleIcon = view.findViewById(R.id.titleIcon)
        mRightNavActionIv = view.findViewById(R.id.rightNavActionIv)
        titleLayout = view.findViewById(R.id.nav_title_layout)
        rightNavActionText= view.findViewById(R.id.rightNavActionTv)
        titleViewContainer = view.findViewById(R.id.layout_title_view)

        attrs?.let { attributeset->

            val typedArray = context.obtainStyledAttributes(attributeset, R.styleable.NavigationBar, 0, 0)

            // Resource ids default to -1 so the checks below can skip absent ones; colors default
            // to black, except the background, whose default of 0 is transparent.
            val title = typedArray.getString(R.styleable.NavigationBar_nav_title)
            val titleColor = typedArray.getColor(R.styleable.NavigationBar_nav_titleColor,Color.BLACK)
            val subTitle = typedArray.getString(R.styleable.NavigationBar_nav_subtitle)
            val subTitleColor = typedArray.getColor(R.styleable.NavigationBar_nav_subtitleColor,Color.BLACK)
            showNavArrow = typedArray.getBoolean(R.styleable.NavigationBar_nav_showNavArrow,true)
            val titleIconRes = typedArray.getResourceId(R.styleable.NavigationBar_nav_titleIcon,-1)
            val rightNavIcon = typedArray.getResourceId(R.styleable.NavigationBar_nav_rightNavIcon,-1)
            val leftNavIcon = typedArray.getResourceId(R.styleable.NavigationBar_nav_leftNavIcon,-1)
            val showTitleIcon = typedArray.getBoolean(R.styleable.NavigationBar_nav_showTitleIcon,false)
            val bg = typedArray.getColor(R.styleable.NavigationBar_nav_backgroundColor,0)
            val rightNavText = typedArray.getString(R.styleable.NavigationBar_nav_rightNavText)
            val rightNavTextColor = typedArray.getColor(R.styleable.NavigationBar_nav_rightNavTextColor,Color.BLACK)
            // getDimension already converts sp or dp to pixels, so the value is applied with
            // COMPLEX_UNIT_PX; 16sp at density 2 gives 32f, which is not scaled again.
            val textSize = typedArray.getDimension(R.styleable.NavigationBar_nav_rightNavTextSize,-1f)
            val titleViewRes = typedArray.getResourceId(R.styleable.NavigationBar_nav_titleViewRes,-1)
            // A custom title layout is inflated into titleViewContainer before the title texts are
            // set.
            if(titleViewRes!=-1){
                addTitleView(titleViewRes)
            }
            rightNavActionText?.apply {
                // Shown only for non-empty text, so a missing or empty nav_rightNavText hides the
                // view.
                isVisible = !rightNavText.isNullOrEmpty()
                text = rightNavText
                setTextColor(rightNavTextColor)
                if(textSize!=-1f){
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                }
            }

            // Always applied, so a bar without nav_backgroundColor gets color 0, which is
            // transparent and replaces any background set earlier.
            setBackgroundColor(bg)

            leftNavActionIcon?.visibility = if(showNavArrow) View.VISIBLE else View.GONE

            titleView?.setTextColor(titleColor)
            subtitleView?.setTextColor(subTitleColor)
            setTitle(title)
            setSubtitle(subTitle)

            // When showTitleIcon is false, the icon's visibility and image are left alone; when it
            // is true but no icon resource is given, the icon is shown with the layout's image.
            if(showTitleIcon){
                titleIcon?.visibility = View.VISIBLE
                if(titleIconRes!=-1) {
                    titleIcon?.setImageResource(titleIconRes)
                }
            }

            if(rightNavIcon!=-1){
                mRightNavActionIv?.setImageResource(rightNavIcon)
            }

            if(leftNavIcon!=-1){
                leftNavActionIcon?.setImageResource(leftNavIcon)
            }

            // Recycling hands the array back to the system, so it must come after the last read.
            typedArray.recycle()
        }
    }


    /**
     * Inflates with the bar as parent only to resolve layout params, then adds the view to
     * rightNavAction so it fills the container. Each call adds one more child and keeps the
     * earlier ones. The view is returned so callers can find its children; if rightNavAction is
     * null, the view is returned but never shown.
     */
    open fun addRightNavView(@LayoutRes view :Int):View{
        val view0 =  LayoutInflater.from(context).inflate(view,this, false)
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightNavAction?.addView(view0,params)
        return view0
    }

    /**
     * Works like addRightNavView but targets the title container; applyAttributes also calls it
     * for nav_titleViewRes.
     */
    open fun addTitleView(@LayoutRes view : Int):View{
        val view0 =  LayoutInflater.from(context).inflate(view,this, false)
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        titleViewContainer?.addView(view0,params)
        return view0
    }

    open fun setNavigationBackCallBack(callback: NavigationCallback){
        this.navigationCallback = callback
    }

    open fun setSubtitle(text :CharSequence?){
        subtitleView?.text = text
    }

    /**
     * Adds a view that is already built; Android throws IllegalStateException if the view already
     * has a parent.
     */
    open fun setTitleView(view : View){
        val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        titleViewContainer?.addView(view,params)
    }

    /**
     * Passing null leaves the title empty.
     */
    open fun setTitle(text: CharSequence?){
        titleView?.text = text
    }

}
