package com.alsania.android.presentation.feature.engage

/**
 * Fixed set of engage list entries. Placeholder is a single shared instance with no data.
 */
sealed class EngageItem {
    class Banner(val drawableRes: Int, val url: String, val title: String? = null, val subtitle: String? = null, val caption: String? = null) : EngageItem()
    class TextItem(val title: String, val text: String) : EngageItem()
    class LabelItem(val label: String?, val text: String) : EngageItem()
    object Placeholder : EngageItem()
}
