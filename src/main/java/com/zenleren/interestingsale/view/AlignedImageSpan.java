/*
 * Draws an image span centred vertically in its text line. getSize reshapes the line's font
 * metrics around the drawable's height, and draw places the image midway between the line's top
 * and bottom.
 */
package com.zenleren.interestingsale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AlignedImageSpan extends ImageSpan {

    public AlignedImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {

		/* 获取Drawable对象 ，用户设置的图片大小 */
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            /* 获取字体的高度 */
            int fontHeight = fmPaint.bottom - fmPaint.top;
            /* 获取图片的大小 */
            int drHeight = rect.bottom - rect.top;

            // The line becomes exactly as tall as the image, with need above the baseline and
            // halfY below it. For a 40px font and a 60px image, centerY is 10, need is 40 and
            // halfY is 20.
            int centerY = fontHeight / 4;
            int halfY = drHeight / 2 - centerY;
            int need = centerY + drHeight / 2;

            /* 设置文字的Y坐标位置 */
            fm.ascent = -need;
            fm.top = -need;
            fm.bottom = halfY;
            fm.descent = halfY;
        }


        // The reported width is the right edge of the drawable's bounds.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();//获得当前图片
        canvas.save();
        // 图片在行内垂直居中
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);//去画图片
        drawable.draw(canvas);
        canvas.restore();

    }
}
