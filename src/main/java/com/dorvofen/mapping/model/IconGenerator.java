/*
 * Renders a marker label bitmap with the source icon centred at the top and the title centred
 * below it, on one or more lines with a white outline. makeIcon first splits long titles at
 * spaces. It then sizes the bitmap from the longest line, the icon and the number of lines, and
 * returns the bitmap with an anchor that points at the icon's centre.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

final class IconGenerator {

    /**
     * Result pair: the rendered bitmap and its anchor, given as fractions of the bitmap's width
     * and height.
     */
    static class Icon {
        Bitmap bitmap;

        PointF anchor;
    }

    private IconGenerator() {
        // Prevent instantiation
    }

    static Icon makeIcon(Context context, String title, Bitmap icon) {
        // Handle long titles that should be wrapped to the nearest space.
        List<String> words = new ArrayList<>();
        // Titles of up to 20 characters, or with no space, stay on one line; longer ones break at
        // the last space seen once a line passes 20 characters, e.g. ten letters, a space, ten
        // letters, a space, four letters (26 chars) gives the first 21 characters, then the rest.
        if (title.length() > 20) {
            String longestString = "";
            int start = 0;
            int end = 0;
            for (int i = 0; i < title.length(); i++) {
                if (title.charAt(i) == ' ') {
                    end = i;
                }
                if (i - start > 20 && end > start) {
                    words.add(title.substring(start, end));
                    if ((end - start) > longestString.length()) {
                        longestString = title.substring(start, end);
                    }
                    // The next line starts at the space itself, so every line after the first
                    // begins with a space.
                    start = end;
                }
            }

            words.add(title.substring(start));
            // update the longest string with it's updated value if
            // this is a longer substring
            if (title.substring(start).length() > longestString.length()) {
                longestString = title.substring(start);
            }
            // Since a substring is the longest, set the title to this value
            title = longestString;
        } else {
            words.add(title);
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        float fontSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSizePx);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = (float) textBounds.width();
        float singleLineHeight = textPaint.descent() - textPaint.ascent();

        int width = Math.max(icon.getWidth(), (int) textWidth) + (int) padding;
        int height = (int) (icon.getHeight() + padding + words.size() * singleLineHeight);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(fontSizePx);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStrokeWidth(6);
        strokePaint.setColor(Color.WHITE);

        float centerX = (float) width / 2;
        float centerY = padding + icon.getHeight() + (singleLineHeight / 2);

        for (String word : words) {
            // Stroke first, then fill on top, so each line gets a white outline.
            canvas.drawText(word, centerX, centerY, strokePaint);
            canvas.drawText(word, centerX, centerY, textPaint);
            centerY += singleLineHeight;
        }

        canvas.drawBitmap(icon, (width / 2) - (icon.getWidth() / 2), 0, textPaint);

        Icon result = new Icon();
        result.bitmap = bitmap;
        // The vertical anchor lands on the icon's centre: a 48px icon in a 100px-high bitmap gives
        // 24/100 = 0.24.
        result.anchor = new PointF(0.5f, ((float) icon.getHeight() / 2) / (float) bitmap.getHeight());
        return result;
    }
}
