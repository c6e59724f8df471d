package com.alsania.android.presentation.core.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.view.ext.setVisible
import com.dravovo.americafirst.R
import com.dravovo.americafirst.Styleable

/**
 * The [ConstraintLayout] ViewGroup to display receiver specified header information.
 */
class HeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private lateinit var iconView: ImageView
    private lateinit var iconTouchOverlayView: View
    private lateinit var titleView: TextView
    private lateinit var primaryActionItemView: View
    private lateinit var secondaryActionItemView: View
    private lateinit var tertiaryActionItemView: View
    private lateinit var pointsView: TextView

    private var primaryActionItemListener: PrimaryActionItemClickListener? = null
    private var secondaryActionItemListener: SecondaryActionItemClickListener? = null
    private var tertiaryActionItemListener: TertiaryActionItemClickListener? = null
    private var iconClickListener: IconClickListener? = null
    private var pointsActionItemListener: PointsActionItemClickListener? = null

    init {
        initViews(context, attrs)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_header, this)
        iconView = findViewById(R.id.ivHeaderLogo)
        iconTouchOverlayView = findViewById<View>(R.id.headerLogoTouchOverlay).apply {
            setOnClickListener {
                iconClickListener?.onClick()
            }
            // The overlay stays disabled until an icon marked clickable is bound, so the icon
            // listener cannot fire over an empty header.
            isEnabled = false
        }
        titleView = findViewById(R.id.tvHeaderTitle)
        primaryActionItemView = findViewById<View>(R.id.headerActionItemPrimary).apply {
            setOnClickListener {
                primaryActionItemListener?.onClick()
            }
            // Each action item stays disabled until bindActionItem finds a visible icon for it.
            isEnabled = false
        }
        secondaryActionItemView = findViewById<View>(R.id.headerActionItemSecondary).apply {
            setOnClickListener {
                secondaryActionItemListener?.onClick()
            }
            isEnabled = false
        }
        tertiaryActionItemView = findViewById<View>(R.id.headerActionItemTertiary).apply {
            setOnClickListener {
                tertiaryActionItemListener?.onClick()
            }
            isEnabled = false
        }
        pointsView = findViewById<TextView>(R.id.tvHeaderPoints).apply {
            setOnClickListener {
                pointsActionItemListener?.onClick()
            }
        }
        attrs?.let {
            // Indices into Styleable.HeaderView: 0 icon, 1 icon clickable, 2 icon tint, 3 icon height, 4 title.
            val array = context.obtainStyledAttributes(it, Styleable.HeaderView)
            // Tint, height and clickability from XML apply only when an icon drawable is declared.
            array.getDrawable(0)?.let { drawable ->
                iconView.setImageDrawable(drawable)
                iconView.isVisible = true
                // The overlay follows the icon's visibility so taps land only where an icon is
                // shown.
                iconTouchOverlayView.isVisible = iconView.isVisible
                array.getColor(2, Color.TRANSPARENT).also { color ->
                    if (color == Color.TRANSPARENT) {
                        iconView.clearColorFilter()
                    } else {
                        iconView.setColorFilter(color)
                    }
                }
                // A height of 0 or less keeps the height from the layout.
                array.getDimensionPixelSize(
                    3, 0
                ).takeIf { h ->
                    h > 0
                }?.let { height ->
                    iconView.layoutParams = iconView.layoutParams.apply {
                        this.height = height
                    }
                }
                // From XML the icon is not clickable unless stated, whereas an Icon model defaults
                // to clickable.
                iconTouchOverlayView.isEnabled = array.getBoolean(1, false)
            }
            array.getString(4)?.let { title ->
                titleView.bindText(title)
            }
            // The TypedArray must be recycled after obtainStyledAttributes. Any early exit before
            // this line would leak it.
            array.recycle()
        }
    }

    private fun View?.bindActionItem(model: ActionItem?) {
        if (this != null) {
            val iconView = findViewById<ImageView>(R.id.ivHeaderActionItemIcon)
            var visible = false
            iconView?.run {
                val icon = model?.icon
                // A resId of 0 or below hides the icon. The old image is not cleared, only hidden.
                visible = (icon?.resId ?: 0) > 0
                if (visible) {
                    setImageResource(icon?.resId ?: 0)
                }
                isVisible = visible
                // Tint is touched only when an icon is given. A transparent tint clears the
                // filter, and any other color replaces it.
                icon?.tintColor?.also { color ->
                    if (color == Color.TRANSPARENT) {
                        clearColorFilter()
                    } else {
                        setColorFilter(color)
                    }
                }
            }
            // An action item is enabled only when its icon is visible, and its title and color are
            // bound only in that case.
            if (iconView != null && iconView.visibility == View.VISIBLE) {
                isEnabled = true
                val textView = findViewById<TextView>(R.id.tvHeaderActionItemTitle)
                textView.apply {
                    bindText(model?.title)
                    // With no model the text color becomes transparent.
                    applyTextColor(model?.titleTextColor ?: Color.TRANSPARENT)
                }
            } else {
                isEnabled = false
            }
            // The item is shown whenever a model is given and marked visible, even when it stays
            // disabled because it has no icon.
            setItemVisible(model != null && model.visible)
        }
    }

    private fun View?.setItemVisible(visible: Boolean) {
        this?.setVisible(visible)
    }

    private fun TextView?.bindText(
        text: String?,
        invisibleWhenEmpty: Boolean = false
    ) {
        this?.apply {
            // Blank text changes only visibility. The previous text stays in the view while it is
            // hidden.
            visibility = if (!text.isNullOrBlank()) {
                setText(text)
                View.VISIBLE
            } else if (invisibleWhenEmpty) {
                View.INVISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun TextView?.applyTextColor(color: Int) {
        this?.setTextColor(color)
    }

    /**
     * Sets the model attributes to bind this [HeaderView] with dynamic data.
     */
    fun setAttributes(model: Attributes) {
        when {
            model.icon != null -> setIcon(model.icon)
            // With no icon in the model and no drawable yet, setIcon(null) still runs, so the icon
            // and its touch overlay become invisible while keeping their layout space.
            iconView.drawable == null -> setIcon(model.icon)
            else -> Unit
        }
        val title = model.title
        val currentTitle = titleView.text
        // A model without a title keeps the current title, so a title set from XML survives a
        // later setAttributes call.
        if (title.isNullOrEmpty() && !currentTitle.isNullOrEmpty()) {
            // Model does not have a title defined; keep the current title text unchanged.
        } else {
            // Apply the title text, even if null or empty.
            titleView.bindText(title, true)
        }
        // A null color leaves the current title color unchanged.
        model.titleTextColor?.run(::setTitleTextColor)
        setPrimaryActionItem(model.primaryActionItem)
        setSecondaryActionItem(model.secondaryActionItem)
        setTertiaryActionItem(model.tertiaryActionItem)
        setPoints(model.points)
        // pointsTextColor is always applied, so a default Attributes resets the points text to
        // black.
        setPointsTextColor(model.pointsTextColor)
    }

    /**
     * Sets the header icon; the icon becomes invisible if [icon] is null or has no resource id.
     */
    fun setIcon(icon: Icon?) {
        with(iconView) {
            val visible = (icon?.resId ?: 0) > 0
            if (visible) {
                setImageResource(icon?.resId ?: 0)
            }
            // isInvisible keeps the icon's layout space, so the title does not shift when the icon
            // hides.
            isInvisible = !visible
            iconTouchOverlayView.isInvisible = isInvisible
            // A null icon disables the overlay even if it was clickable before.
            iconTouchOverlayView.isEnabled = icon != null && icon.clickable
            icon?.tintColor?.also { color ->
                if (color == Color.TRANSPARENT) {
                    clearColorFilter()
                } else {
                    setColorFilter(color)
                }
            }
            icon?.run {
                // A height of 0 keeps the current layout height.
                if (height > 0) {
                    layoutParams = layoutParams.apply {
                        this.height = this@run.height
                    }
                }
            }
        }
    }

    /**
     * Sets receiver [IconClickListener] for receiver header icon.
     */
    fun setOnIconClickListener(listener: IconClickListener?) {
        iconClickListener = listener
    }

    /**
     * Sets receiver [PointsActionItemClickListener] for receiver points action item.
     */
    fun setOnPointsActionItemClickListener(listener: PointsActionItemClickListener?) {
        pointsActionItemListener = listener
    }

    /**
     * Sets receiver [PrimaryActionItemClickListener] for receiver primary action item.
     */
    fun setOnPrimaryActionItemClickListener(listener: PrimaryActionItemClickListener?) {
        primaryActionItemListener = listener
    }

    /**
     * Sets receiver [SecondaryActionItemClickListener] for receiver secondary action item.
     */
    fun setOnSecondaryActionItemClickListener(listener: SecondaryActionItemClickListener?) {
        secondaryActionItemListener = listener
    }

    /**
     * Sets receiver [TertiaryActionItemClickListener] for receiver tertiary action item.
     */
    fun setOnTertiaryActionItemClickListener(listener: TertiaryActionItemClickListener?) {
        tertiaryActionItemListener = listener
    }

    /**
     * Sets the points of receiver action item.
     */
    fun setPoints(points: String?) {
        pointsView.bindText(points)
    }

    /**
     * Sets the color of the text of the points action item.
     */
    fun setPointsTextColor(color: Int) {
        pointsView.applyTextColor(color)
    }

    /**
     * Sets given [ActionItem] for receiver primary action item.
     */
    fun setPrimaryActionItem(model: ActionItem?) {
        primaryActionItemView.bindActionItem(model)
    }

    /**
     * Sets visibility for primary action item.
     */
    fun setPrimaryActionItemVisible(visible: Boolean) {
        primaryActionItemView.setItemVisible(visible)
    }

    /**
     * Sets given [ActionItem] for receiver secondary action item.
     */
    fun setSecondaryActionItem(model: ActionItem?) {
        secondaryActionItemView.bindActionItem(model)
    }

    /**
     * Sets visibility for secondary action item.
     */
    fun setSecondaryActionItemVisible(visible: Boolean) {
        secondaryActionItemView.setItemVisible(visible)
    }

    /**
     * Sets given [ActionItem] for receiver tertiary action item.
     */
    fun setTertiaryActionItem(model: ActionItem?) {
        tertiaryActionItemView.bindActionItem(model)
    }

    /**
     * Sets visibility for tertiary action item.
     */
    fun setTertiaryActionItemVisible(visible: Boolean) {
        tertiaryActionItemView.setItemVisible(visible)
    }

    /**
     * Sets receiver title.
     */
    fun setTitle(title: String?) {
        titleView.bindText(title)
    }

    /**
     * Sets the color of the text of the title.
     */
    fun setTitleTextColor(color: Int) {
        titleView.applyTextColor(color)
    }

    /**
     * A callback interface used to be notified when primary action item of receiver [HeaderView] is clicked.
     */
    fun interface PrimaryActionItemClickListener {
        @UiThread
        fun onClick()
    }

    /**
     * A callback interface used to be notified when secondary action item of receiver [HeaderView] is clicked.
     */
    fun interface SecondaryActionItemClickListener {
        @UiThread
        fun onClick()
    }

    /**
     * A callback interface used to be notified when tertiary action item of receiver [HeaderView] is clicked.
     */
    fun interface TertiaryActionItemClickListener {
        @UiThread
        fun onClick()
    }

    /**
     * A callback interface used to be notified when icon of receiver [HeaderView] is clicked.
     */
    fun interface IconClickListener {
        @UiThread
        fun onClick()
    }

    /**
     * A callback interface used to be notified when points action item of receiver [HeaderView] is clicked.
     */
    fun interface PointsActionItemClickListener {
        @UiThread
        fun onClick()
    }

    /**
     * The model class holding the header information bound by [setAttributes].
     */
    data class Attributes(
        val icon: Icon? = null,
        val title: String? = null,
        @ColorInt val titleTextColor: Int? = null,
        val points: String? = null,
        @ColorInt val pointsTextColor: Int = Color.BLACK,
        val primaryActionItem: ActionItem? = null,
        val secondaryActionItem: ActionItem? = null,
        val tertiaryActionItem: ActionItem? = null
    )

    /**
     * The model class used for receiver [HeaderView] action items.
     */
    data class ActionItem(
        val icon: Icon? = null,
        val title: String? = null,
        @ColorInt val titleTextColor: Int = Color.BLACK,
        val visible: Boolean = true
    )

    /**
     * The model class used for receiver [HeaderView] icon elements.
     */
    data class Icon(
        @DrawableRes var resId: Int = 0,
        @ColorInt val tintColor: Int = Color.TRANSPARENT,
        val height: Int = 0,
        val clickable: Boolean = true
    )
}
