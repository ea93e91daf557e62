package com.zenleren.interestingsale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zenleren.interestingsale.util.DisplayUtil;

public class TagImageSpan extends ImageSpan {
    private int width;
    private int height;
    private int textColor;

    private final Context context;

    public TagImageSpan(Context context, int resourceId, int textColor, int width, int height, boolean isInDp) {
        super(context, resourceId);
        if (isInDp) {
            width = DisplayUtil.dpToPx(context, width);
            height = DisplayUtil.dpToPx(context, height);
        }
        this.height = height;
        this.textColor = textColor;
        this.context = context;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Recomputed on every measure as text width plus 10dp, and draw reuses it, so draw relies
        // on getSize having run first. The box is at least the text size plus 4dp tall, so it holds
        // its text at any density.
        width = (int) paint.measureText(text, start, end) + DisplayUtil.dpToPx(context, 10.0F);
        height = Math.max(height, (int) paint.getTextSize() + DisplayUtil.dpToPx(context, 4.0F));
        if (fm != null) {
            // The line makes room for the text and for the box that draw centres on it.
            paint.getFontMetricsInt(fm);
            int boxTop = (fm.ascent + fm.descent) / 2 - height / 2 - DisplayUtil.dpToPx(context, 2.0F);
            fm.top = fm.ascent = Math.min(fm.top, boxTop);
            fm.bottom = fm.descent = Math.max(fm.bottom, boxTop + height);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        d.setBounds(0, 0, width, height);
        Paint.FontMetricsInt fontInfo = paint.getFontMetricsInt();
        // Halving gives y + (ascent + descent) / 2, the middle of the text. With y 100, ascent -30
        // and descent 8 that is 89, so a 40px tag starts at 69, less 2dp.
        int lineBottom = y + y + fontInfo.descent;
        int transY = (lineBottom + fontInfo.ascent) / 2 - d.getBounds().bottom / 2 - DisplayUtil.dpToPx(context, 2.0F);
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();

        canvas.save();
        paint.setColor(textColor);
        float textWidth = paint.measureText(text, start, end);
        // Centers the text across the tag. A 60px tag with 40px text lifts it by 10px.
        float tran_dx = (width - textWidth) / 2;
        float tran_dy = (height - paint.getTextSize()) / 2;
        canvas.translate(tran_dx, -tran_dy);
        canvas.drawText(text, start, end, x, y, paint);
        canvas.restore();
    }

}
