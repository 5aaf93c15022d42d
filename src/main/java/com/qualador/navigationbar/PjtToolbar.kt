/*
 * Builds a navigation bar as a FrameLayout around an inflated layout whose left, center and right
 * LinearLayouts hold a back button, a centered title and text-or-icon action slots, while the
 * close button, progress bar and sku level badge are inflated from ViewStubs only when first used.
 * The init block reads the styled attributes into the m-prefixed fields and then calls bindViews,
 * which uses those values to set defaults and installs callbacks on the inner RealToolbar that
 * apply title, colour, visibility, navigation and background to this view. Menus added through
 * addMenu fill the right slots in order, and the last slot becomes a more button whose popup lists
 * the remaining menus. onMeasure gives the left and right containers the same width, at most half
 * the bar, so the title stays centered.
 */
package com.qualador.navigationbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.menu.popup.MenuAdapter
import app.menu.MenuAction

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

/**
 * 导航栏组件
 */
class PjtToolbar @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    private lateinit var backButton: AppCompatImageButton
    /**
     * Stays null until inflateCloseButton replaces the close-button ViewStub; every close-button
     * setter goes through that method first.
     */
    private var ivCloseButton: AppCompatImageButton? = null

    /**
     * Inner toolbar; bindViews assigns callbacks on it whose bodies apply title, title colour,
     * visibility, navigation and background values to this view instead.
     */
    private lateinit var toolbar: RealToolbar

    /**
     * After bindViews this holds mRightCollapsedCount slots inflated from nb_action_text; addMenu
     * and setColorTint cast every child to TextView.
     */
    private lateinit var llRightContent: LinearLayout
    private lateinit var llLeftContent: LinearLayout
    private lateinit var llCenterContent: LinearLayout

    /** 标题 */
    private lateinit var tvCenterTitle: TextView

    /**
     * Each stub is inflated at most once; the matching nullable field is the inflated view and
     * also serves as the already-inflated flag.
     */
    private lateinit var closeButtonViewStub: ViewStub
    private lateinit var progressViewStub: ViewStub
    private var pbProgress: ProgressBar? = null
    private lateinit var skuLevelViewStub: ViewStub
    private var skuLevelLayout: FrameLayout? = null
    /**
     * Looked up by inflateSkuLevel after the badge stub is inflated; null until then.
     */
    private var skuLevelName: TextView? = null

    /**
     * Closer Icon 资源ID.
     */
    private var mCloseIconResId = R.drawable.toolbar_ic_close_black

    /** Navigation Icon 资源ID **/
    private var mNavigationIconResId = -1

    /**
     * 是否显示关闭按钮
     */
    private var mShowCloseIcon = false

    /** Menu Item Text Style */
    private var mRightActionTextAppearance = R.style.NavigationMenuText

    /**
     * Number of collapsed right action
     */
    private var mRightCollapsedCount = 2

    /**
     * Collapsed More Icon
     */
    private var mCollapsedMoreIconResId = R.drawable.toolbar_ic_more_black

    /**
     * 如果文本长度超出一行被省略，则使用此小号字体
     */
    private var mEllipseTextSize = 16f

    /**
     * 如果文本能放入控件中，则使用此大号字体
     */
    private var mTextSize = 18f

    /**
     * Max Progress.
     */
    private var mProgressMax = 100

    /**
     * Title Color; transparent stands for none given, so an explicit white stays white.
     */
    private var mTitleColor = Color.TRANSPARENT

    /**
     * Dark Mode, When true will be using white icons.
     */
    private var mDarkMode = false

    /**
     * Indicate that main title will be set from Activity.
     */
    private var mTitleFromActivity = true


    /**
     * Source Menu
     */
    private val mMenus = mutableListOf<MenuAction>()

    /**
     * Title Text 主标题
     */
    private var mMainTitle: CharSequence? = null

    // Progress Drawable
    private var mProgressDrawableResId = 0

    /**
     * Exposes the center container, whose width onMeasure overwrites on passes where the two sides
     * differ.
     */
    val centerLayout: LinearLayout
        get() = llCenterContent

    /**
     * Returns the inner RealToolbar typed as Toolbar, so callers get the platform Toolbar API
     * while the callbacks from bindViews route its effects to this view.
     */
    fun getToolbar(): Toolbar = toolbar

    /**
     * Appends the menu and rebinds every slot from index 0, so earlier menus are bound again on
     * each call. Indices below mRightCollapsedCount - 1 get their own slot, index
     * mRightCollapsedCount - 1 turns its slot into the more button, and later menus reach only the
     * popup. Example with the default count 2 and menus a, b, c: a fills slot 0, slot 1 shows the
     * more icon, and the popup lists b and c.
     */
    fun addMenu(menu: MenuAction) {
        this.mMenus.add(menu)

        val size = this.mMenus.size

        for (i in 0 until size) {
            if (i < this.mRightCollapsedCount - 1) {
                val menuItem = this.llRightContent.getChildAt(i) as TextView
                bindMenuItem(menuItem, this.mMenus[i])
            } else {
                // Indices past the more slot get no view here; showMorePopup reads them straight
                // from mMenus.
                if (i == this.mRightCollapsedCount - 1) {
                    // 最后一个显示 More Action Menu
                    val menuMore = this.llRightContent.getChildAt(i) as TextView
                    // The resource-id form places the more icon at its intrinsic size on the left
                    // of the slot.
                    menuMore.setCompoundDrawablesWithIntrinsicBounds(
                        this.mCollapsedMoreIconResId,
                        0,
                        0,
                        0
                    )
                    menuMore.visibility = View.VISIBLE
                    // The wrapper opens the popup first and then reports the click to
                    // SensorsDataAutoTrackHelper; the other listeners in this class follow the
                    // same pattern.
                    menuMore.setOnClickListener(object : OnClickListener {
                        private fun click(v: View) {
                            // 显示 PopupMenu
                            showMorePopup(v)
                        }

                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            click(v)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }

                    })
                }
            }
        }
    }

    /**
     * Adds in argument order, after any menus already added.
     */
    fun setActionMenu(vararg menus: MenuAction) {
        for (menu in menus) {
            addMenu(menu)
        }
    }

    /**
     * Tints the current icons only; drawables set later are not tinted. For each right slot, a
     * left compound drawable is tinted if present, otherwise the text colour changes, so icon
     * menus and text menus both follow the colour.
     */
    fun setColorTint(tintColor: Int) {
        // Each drawable is mutated first, so other uses of the same icon resources keep their colour.
        backButton.drawable?.mutate()?.setTint(tintColor)
        ivCloseButton?.drawable?.mutate()?.setTint(tintColor)

        this.toolbar.overflowIcon?.mutate()?.setTint(tintColor)

        val size = this.llRightContent.childCount
        for (i in 0 until size) {
            val v = this.llRightContent.getChildAt(i) as TextView
            val left = v.compoundDrawables[0]

            if (left != null) {
                left.mutate().setTint(tintColor)
            } else {
                v.setTextColor(tintColor)
            }
        }
    }

    /**
     * Wraps the listener so the click is tracked after it runs; the listener always receives
     * backButton as its view. A null listener still installs a wrapper that only tracks the click.
     */
    fun setNavigationOnClickListener(listener: OnClickListener?) {
        backButton.setOnClickListener(object : OnClickListener {
            private fun click(v: View) {
                listener?.onClick(backButton)
            }

            @SensorsDataInstrumented
            override fun onClick(v: View) {
                click(v)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

        })
    }

    /**
     * Inflates the close button on first use; when mShowCloseIcon is false, this call or
     * setCloseOnClickListener is what makes the button appear.
     */
    fun setCloseButtonIcon(icon: Drawable?) {
        inflateCloseButton()
        ivCloseButton?.setImageDrawable(icon)
    }

    /**
     * Resolves through AppCompatResources, which loads vector drawables on older API levels too.
     */
    fun setCloseButtonIcon(@DrawableRes icon: Int) {
        setCloseButtonIcon(AppCompatResources.getDrawable(context, icon))
    }

    fun setNavigationIcon(icon: Drawable?) {
        backButton.setImageDrawable(icon)
    }

    fun setNavigationIcon(@DrawableRes icon: Int) {
        setNavigationIcon(ContextCompat.getDrawable(this.context, icon))
    }

    /**
     * Inflating here shows the close button with the mCloseIconResId icon even if no icon setter
     * was called.
     */
    fun setCloseOnClickListener(onClickListener: OnClickListener?) {
        inflateCloseButton()

        ivCloseButton?.setOnClickListener(onClickListener)
    }

    fun setTitleAlpha(alpha: Float) {
        tvCenterTitle.alpha = alpha
    }

    fun setOnTitleClickListener(onClickListener: OnClickListener?) {
        tvCenterTitle.setOnClickListener(onClickListener)
    }

    /**
     * The badge is inflated on the first call even for an empty name; it is hidden whenever the
     * name is null or empty, and the text is updated either way.
     */
    fun setSkuLevelName(skuLevelName: String?) {
        inflateSkuLevel()
        skuLevelLayout?.let { layout ->
            layout.isVisible = !skuLevelName.isNullOrEmpty()
        }
        this.skuLevelName?.text = skuLevelName
    }

    /** Toolbar Base Layout */
    private val contentView: View

    /** 主标题 **/
    private var mTitle: CharSequence? = null

    /** Progress 当前进度值 */
    private var mProgress = 0


    /**
     * mCloseIconResId is applied only at inflation; later icons come from setCloseButtonIcon.
     */
    private fun inflateCloseButton() {
        if (ivCloseButton == null) {
            ivCloseButton = closeButtonViewStub.inflate() as AppCompatImageButton
            ivCloseButton?.setImageResource(mCloseIconResId)
        }
    }

    /**
     * Called only from the progress setter, so showProgressBar and hideProgressBar do nothing
     * until progress has been set once. The max is copied at inflation time, and init always
     * leaves a positive drawable id, falling back to nb_progress_drawable.
     */
    private fun inflateProgressBar() {
        if (pbProgress == null) {
            pbProgress = progressViewStub.inflate() as ProgressBar
            pbProgress?.max = this.mProgressMax
            if (mProgressDrawableResId > 0) {
                pbProgress?.progressDrawable =
                    ContextCompat.getDrawable(context, mProgressDrawableResId)
            }
        }
    }

    /**
     * The name view is searched for by id across this whole view tree once the stub has been
     * replaced.
     */
    private fun inflateSkuLevel() {
        if (skuLevelLayout == null) {
            skuLevelLayout = skuLevelViewStub.inflate() as FrameLayout
            skuLevelName = findViewById(R.id.tv_sku_level_name)
        }
    }

    fun hideProgressBar() {
        pbProgress?.isVisible = false
    }

    /**
     * Must run after mRightCollapsedCount is final, because addMenu and showMorePopup index the
     * slots by that count; each inflated slot is attached to llRightContent.
     */
    private fun inflateRightActions() {
        for (i in 0 until this.mRightCollapsedCount) {
            LayoutInflater
                .from(context)
                .inflate(R.layout.nb_action_text, llRightContent, true)
        }
    }

    /**
     * Runs once from init after all attributes are read, since every default chosen below depends
     * on those fields.
     */
    private fun bindViews(context: Context) {
        // find views
        toolbar = contentView.findViewById(R.id.real_toolbar)
        llLeftContent = contentView.findViewById(R.id.ll_left_content)
        llCenterContent = contentView.findViewById(R.id.ll_center_content)
        llRightContent = contentView.findViewById(R.id.ll_right_content)
        tvCenterTitle = contentView.findViewById(R.id.tv_center_title)
        backButton = contentView.findViewById(R.id.iv_left_back_icon)
        closeButtonViewStub = contentView.findViewById(R.id.viewstub_close_button)
        progressViewStub = contentView.findViewById(R.id.viewstub_progress)
        skuLevelViewStub = contentView.findViewById(R.id.viewstub_sku_level)

        // set default param
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the title auto-sizes between mEllipseTextSize and mTextSize in 1
            // sp steps; updateTitleSize handles older levels.
            tvCenterTitle.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            tvCenterTitle.setAutoSizeTextTypeUniformWithConfiguration(
                mEllipseTextSize.toInt(),
                mTextSize.toInt(),
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
        }

        // Each callback applies its value to this view: the title goes through the title property,
        // so it reaches tvCenterTitle and gets the size check.
        toolbar.onTitleSetCallback = {
            this.title = it
        }
        toolbar.onTitleTextColorSetCallback = {
            tvCenterTitle
                .setTextColor(it)
        }
        toolbar.onVisibleChangeCallback = {
            visibility = it
        }
        toolbar.onNavigationClickSetCallback = {
            setNavigationOnClickListener(it)
        }
        toolbar.onNavigationSetCallback = {
            setNavigationIcon(it)
        }
        toolbar.onBackgroundSetCallback = {
            background = it
        }

        // Set Overflow Collapsed Icon
        toolbar.overflowIcon = ContextCompat.getDrawable(context, mCollapsedMoreIconResId)

        // Set Main Title
        if (mTitleColor == Color.TRANSPARENT) {
            // Transparent means no colour was given: dark mode falls back to white, otherwise to a
            // dark grey.
            mTitleColor = if (mDarkMode) Color.WHITE else Color.parseColor("#333333")
        }
        tvCenterTitle.setTextColor(mTitleColor)

        // An XML title takes precedence; otherwise the Activity title is copied once, here, when
        // the flag allows it and the context is an Activity.
        if (mMainTitle != null) title = mMainTitle
        else if (mTitleFromActivity && context is Activity) {
            title = context.title
        }

        // Set Close Icon
        if (mShowCloseIcon) {
            // An attribute id of 0 falls back to the black close icon.
            setCloseButtonIcon(if (mCloseIconResId == 0) R.drawable.toolbar_ic_close_black else mCloseIconResId)
        }

        // Set Navigation Icon
        if (mNavigationIconResId == -1) {
            // -1 marks a missing attribute; dark mode picks the white back arrow, otherwise the
            // black one.
            mNavigationIconResId =
                if (mDarkMode) R.drawable.toolbar_ic_back_white else R.drawable.toolbar_ic_back_black
        }
        setNavigationIcon(mNavigationIconResId)


        inflateRightActions()
    }

    /**
     * The icon takes precedence: with an icon only the left drawable is set and the text is left
     * untouched; without one the action name becomes the text. The slot is made visible and its
     * clicks go to the menu's own callback.
     */
    private fun bindMenuItem(menuItem: TextView, source: MenuAction) {
        // 有 Icon，则使用 Icon
        val icon = source.loadIcon(this.context)
        if (icon != null) {
            menuItem.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        } else {  // 否则使用文字
            menuItem.text = source.actionName
        }

        menuItem.visibility = VISIBLE
        menuItem.setOnClickListener(MenuItemClickListener(source))
    }

    /**
     * Before API 26 there is no auto-size. After layout, a title whose last line is ellipsized
     * switches to the smaller size.
     */
    private fun updateTitleSize() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Posting defers the check until after the next layout; a null layout means the text
            // has not been laid out yet, so the size is left as it is.
            post {
                if (tvCenterTitle.layout == null) return@post

                if (tvCenterTitle.layout.getEllipsisCount(tvCenterTitle.lineCount - 1) <= 0) {
                    tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mTextSize)
                } else {
                    tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.mEllipseTextSize)
                }
            }
        }
    }

    /**
     * Builds the popup from mMenus starting at index mRightCollapsedCount - 1, the same index
     * whose slot shows the more icon, and anchors it under that slot.
     */
    private fun showMorePopup(view: View) {
        val source = mutableListOf<MenuAction>()
        val size = this.mMenus.size
        for (i in mRightCollapsedCount - 1 until size) {
            source.add(this@PjtToolbar.mMenus[i])
        }

        // PopupMenu
        val menuView = LayoutInflater
            .from(context)
            .inflate(R.layout.nb_action_popup, FrameLayout(context), false)
        // The true flag makes the popup focusable; together with isOutsideTouchable and a non-null
        // background, a touch outside dismisses it.
        val popupWindow = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val rvMenus = menuView.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter receives a listener that dismisses this popup when clicked.
        val moreMenuAdapter =
            MenuAdapter(
                source,
                PopupDismissClickListener(popupWindow)
            )
        rvMenus.layoutManager = LinearLayoutManager(context)
        rvMenus.adapter = moreMenuAdapter
        // Measure & show
        menuView.measure(0, 0)
        // measure(0, 0) passes UNSPECIFIED specs, so this is the popup content's natural width.
        val menuViewWidth = menuView.measuredWidth
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Shifts the popup left so its right edge lines up with the anchor's right edge, then 10
        // px further. Example: a 300 px popup under a 96 px anchor gives x = -(300 - 96) - 10 =
        // -214.
        val x = -(menuViewWidth - view.width) - 10
        // isTouchable and outside 点击外部取消弹窗
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true
        // Background 透明背景
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        PopupWindowCompat.showAsDropDown(
            popupWindow, view, x, 0, Gravity.TOP or Gravity.START
        )
    }

    /**
     * Measures every child with the parent's own specs, then takes the wider of the left container
     * and either the action menu or the right container, capped at half the width. Both sides get
     * that width so the center is exactly centered. Example: width 1080, left 120, right 300 gives
     * 300 per side and 480 for the center.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 1. Calculate Measure Width
        val contentWidth = View.MeasureSpec.getSize(widthMeasureSpec)

        // 2. Measure Children
        val childrenCount = childCount
        for (i in 0 until childrenCount) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec)
        }

        // 计算左右的区域宽度，取更大的值
        val leftContainerWidth = this.llLeftContent.measuredWidth
        val rightContainerWidth = this.llRightContent.measuredWidth
        // When the inner toolbar returns an action menu view, its width replaces the right
        // container's in the comparison.
        val actionMenu = this.toolbar.getActionMenuView()
        val measuredWidth = actionMenu?.let { menu ->
            this.llLeftContent.measuredWidth.coerceAtLeast(menu.measuredWidth)
        } ?: run {
            this.llLeftContent.measuredWidth.coerceAtLeast(this.llRightContent.measuredWidth)
        }
        // 此处做一个保护，只能占用一半的宽度。
        val realMeasuredWidth =
            if (measuredWidth > contentWidth / 2) contentWidth / 2 else measuredWidth

        // 首次或者左右两部分不相同了，需要强制刷新
        if (leftContainerWidth == rightContainerWidth && leftContainerWidth >= realMeasuredWidth) {
            // Both sides are already equal and wide enough, so the layout params are left alone.
            // Setting them again would request yet another layout pass. The height is the one
            // measured above, so a wrap-content toolbar keeps its content height.
            setMeasuredDimension(contentWidth, measuredHeight)
            return
        }

        // 3. 强制计算各组件的宽度，因为标题居中，必须强制指定LinearLayout的宽度
        var layoutParams = this.llLeftContent.layoutParams
        // Assigning layoutParams requests another layout pass, so the new widths take effect on
        // that pass.
        layoutParams.width = realMeasuredWidth
        this.llLeftContent.layoutParams = layoutParams

        layoutParams = this.llRightContent.layoutParams
        layoutParams.width = realMeasuredWidth
        this.llRightContent.layoutParams = layoutParams

        layoutParams = this.llCenterContent.layoutParams
        // The center gets what remains; because of the half-width cap this is never negative.
        layoutParams.width = contentWidth - realMeasuredWidth * 2
        this.llCenterContent.layoutParams = layoutParams

        // Keeps the height that super.onMeasure computed.
        setMeasuredDimension(contentWidth, measuredHeight)
    }

    fun showProgressBar() {
        pbProgress?.isVisible = true
    }

    /**
     * PopupMenu Click Listener
     */
    class PopupDismissClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
        /**
         * Dismisses the popup this listener was built with; onClick then tracks the click.
         */
        private fun click(view: View) {
            this.popupWindow.dismiss()
        }

        @SensorsDataInstrumented
        override fun onClick(view: View) {
            click(view)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    /**
     * Default Menu Item Click Listener
     */
    class MenuItemClickListener(private val source: MenuAction) : View.OnClickListener {
        /**
         * The menu's callback is invoked only when it is set; the click is tracked either way.
         */
        private fun click(v: View) {
            source.onActionClickListener?.invoke()
        }

        @SensorsDataInstrumented
        override fun onClick(v: View) {
            click(v)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * Setting the title also schedules the pre-API-26 size check; the getter returns the stored
     * value, not the view's current text.
     */
    var title: CharSequence?
        get() = mTitle
        set(value) {
            mTitle = value
            tvCenterTitle.text = value
            updateTitleSize()
        }

    /**
     * Only the upper bound is clamped: values above mProgressMax become the max. The first
     * assignment inflates the bar, and reaching the max hides it; smaller values set later do not
     * show it again unless showProgressBar is called. Example: with max 100, setting 150 stores
     * 100 and hides the bar.
     */
    var progress: Int
        get() = this.mProgress
        set(progress) {
            this.mProgress = if (progress > this.mProgressMax) {
                this.mProgressMax
            } else {
                progress
            }

            this.inflateProgressBar()

            // Update Progress
            this.pbProgress?.progress = this.mProgress

            // Hide If Less Max
            if (this.mProgress >= mProgressMax) {
                this.hideProgressBar()
            }
        }

    /**
     * The property initializers above run before this block, so each attribute read falls back to
     * the field's initial value.
     */
    init {
        // 1. Inflate content layout.
        contentView =
            LayoutInflater.from(mContext).inflate(R.layout.nb_toolbar_content, this, true)

        // 2. Get param and setup.
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PjtToolbar)

        this.mCloseIconResId =
            typedArray.getResourceId(R.styleable.PjtToolbar_pjt_toolbar_close_icon, mCloseIconResId)
        this.mRightActionTextAppearance = typedArray.getResourceId(
            R.styleable.PjtToolbar_pjt_toolbar_right_action_text_appearance,
            mRightActionTextAppearance
        )
        this.mRightCollapsedCount =
            typedArray.getInteger(
                R.styleable.PjtToolbar_pjt_toolbar_right_action_collapsed_count,
                mRightCollapsedCount
            )
        this.mCollapsedMoreIconResId = typedArray.getResourceId(
            R.styleable.PjtToolbar_pjt_toolbar_right_collapsed_more_icon,
            mCollapsedMoreIconResId
        )
        // Dimensions given in XML are read in pixels and kept in sp, the unit the title sizes are
        // applied in; the defaults are sp already.
        val scaledDensity = resources.displayMetrics.scaledDensity
        // A default of -1 marks a missing attribute; a given value is converted from px to sp.
        // Example: 48 px at a scaledDensity of 3 becomes 16 sp.
        this.mEllipseTextSize = typedArray.getDimension(
            R.styleable.PjtToolbar_pjt_toolbar_main_title_ellipse_text_size,
            -1f
        ).takeIf { it >= 0 }?.div(scaledDensity) ?: mEllipseTextSize
        this.mTextSize = typedArray.getDimension(
            R.styleable.PjtToolbar_pjt_toolbar_main_title_text_size,
            -1f
        ).takeIf { it >= 0 }?.div(scaledDensity) ?: mTextSize
        // Null when the attribute is absent, which lets bindViews fall back to the Activity title.
        this.mMainTitle = typedArray.getString(R.styleable.PjtToolbar_pjt_toolbar_main_title)
        this.mTitleFromActivity = typedArray.getBoolean(
            R.styleable.PjtToolbar_pjt_toolbar_main_title_from_activity,
            mTitleFromActivity
        )
        this.mShowCloseIcon =
            typedArray.getBoolean(R.styleable.PjtToolbar_pjt_toolbar_show_close_icon, mShowCloseIcon)
        this.mProgressDrawableResId =
            typedArray.getResourceId(R.styleable.PjtToolbar_pjt_toolbar_progress_drawable, 0)
        if (this.mProgressDrawableResId <= 0) {
            mProgressDrawableResId =
                R.drawable.nb_progress_drawable
        }

        this.mProgressMax =
            typedArray.getInteger(R.styleable.PjtToolbar_pjt_toolbar_progress_max, mProgressMax)
        this.mNavigationIconResId =
            typedArray.getResourceId(R.styleable.PjtToolbar_pjt_toolbar_navigation_icon, mNavigationIconResId)
        this.mDarkMode = typedArray.getBoolean(R.styleable.PjtToolbar_pjt_toolbar_dark_mode, mDarkMode)
        this.mTitleColor =
            typedArray.getColor(R.styleable.PjtToolbar_pjt_toolbar_main_title_color, mTitleColor)
        // A count of zero or less falls back to the default 2 before the slots are inflated.
        if (mRightCollapsedCount <= 0) {
            mRightCollapsedCount = 2
        }

        // Recycled before bindViews, which only uses the values already copied into fields.
        typedArray.recycle()

        this.bindViews(mContext)
    }
}
