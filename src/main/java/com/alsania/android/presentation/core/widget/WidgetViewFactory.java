/*
 * Builds views for integer view types and reports which types it supports.
 */
package com.alsania.android.presentation.core.widget;

import android.view.View;
import android.view.ViewGroup;

public interface WidgetViewFactory {
    View createView(ViewGroup parent, int viewType);

    boolean isViewTypeSupported(int viewType);
}
