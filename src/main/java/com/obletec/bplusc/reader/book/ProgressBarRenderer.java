/*
 * Draws a reader status line on a canvas: left text at the left bound, right text in a fixed-width
 * slot at the right, an outlined box with a small cap on its right end just left of that slot and
 * filled in proportion to progress, and centered text. Callers must call setBounds before drawing,
 * since bar size and position come from it. The text and progress setters only store values, and
 * draw paints everything in one pass.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class ProgressBarRenderer implements ProgressRenderer
{
    /**
     * Static, so constructing any renderer rescales this padding for all instances.
     */
    private static int textPadding = 6;

    private static int barPadding = 5;

    private Context context;

    private int barHeight = 0;

    private int barWidth = 0;

    private int color = Color.WHITE;

    private Paint barPaint = new Paint();

    private Paint textPaint = new Paint();

    private float capWidth = 0;

    private float capHeight = 0;

    /**
     * Extra left shift of the fill start, applied only while progress is under 96.
     */
    private float fillOffset = 1.8f;

    private int width = 0;

    private int height = 0;

    private float left = 0;

    private float rightPadding = 0;

    private float topMargin = 0;

    private float bottomMargin = 0;

    private String leftText = null;

    private String centerText = null;

    private int progress = 0;

    private String rightText = "";

    private int rightTextWidth = 0;

    private boolean visible = true;

    public ProgressBarRenderer(Context context)
    {
        this.context = context;
        textPadding = dpToPx(context, 6);
        barPadding = dpToPx(context, 5);
    }

    public static int dpToPx(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 6 dp at density 1.5 gives 9.0 + 0.5, truncated to 9.
        return (int) (dp * scale + 0.5f);
    }

    private void drawLeftText(Canvas canvas)
    {
        if (leftText != null)
        {
            canvas.drawText(leftText, left, height - textPadding, textPaint);
        }
    }

    private void drawRightText(Canvas canvas)
    {
        // The slot width is measured from the sample 00:00, so the bar keeps its place whatever
        // rightText holds; drawProgressBar reads this field, so this method must run first.
        rightTextWidth = (int) textPaint.measureText("00:00");
        if (rightText != null)
        {
            canvas.drawText(rightText, width - rightPadding - rightTextWidth, height - textPadding, textPaint);
        }
    }

    private void drawProgressBar(Canvas canvas)
    {
        int vSpace = 3;

        // 框
        int space2 = dpToPx(context, vSpace);
        // With width 720, rightPadding 0, barWidth 50, rightTextWidth 60, capWidth 5 and space2 6:
        // start_X = 720-50-60+5-6 = 609 and end_X = 720-50-60+50-10-6 = 644, so the outline spans
        // barWidth minus three cap widths.
        float start_X = width - rightPadding - barWidth - rightTextWidth + capWidth - space2;
        float end_X = width - rightPadding - barWidth - rightTextWidth + barWidth - 2 * capWidth - space2;
        // The outline is centred on the bar's middle and reaches capHeight + 1 each way; with
        // height 100, barHeight 24, barPadding 10 and capHeight 8 it runs from 69 to 87.
        float start_Y = height - barHeight - barPadding + barHeight / 2.0f - capHeight - 1;
        float end_Y = height - barHeight - barPadding + barHeight / 2.0f + capHeight + 1;
        // 绘制空矩形框
        canvas.drawLine(start_X, start_Y, end_X, start_Y, barPaint);
        canvas.drawLine(start_X, end_Y, end_X, end_Y, barPaint);
        canvas.drawLine(start_X, start_Y, start_X, end_Y, barPaint);
        canvas.drawLine(end_X, start_Y, end_X, end_Y, barPaint);
        if (progress < 96)
        {
            start_X += fillOffset;
        }
        // 绘制进度的矩形框
        canvas.drawRect(start_X + 1, start_Y + 2, start_X + (end_X - start_X) / 100 * progress - 1, end_Y - 1,
                barPaint);
        // The cap sits just outside the outline's right edge, capWidth wide and inset 0.4 *
        // capHeight at top and bottom.
        canvas.drawRect(end_X, start_Y + 0.4f * capHeight, end_X + capWidth, end_Y - 0.4f * capHeight, barPaint);
    }

    private void drawCenterText(Canvas canvas)
    {
        if (centerText != null)
        {
            int width2 = (int) textPaint.measureText(centerText);
            // Centred on the full width, independent of the left and right texts.
            canvas.drawText(centerText, (width - width2) / 2.0f, height - textPadding, textPaint);
        }
    }

    @Override
    public void setColor(int color)
    {
        this.color = color;
        barPaint.setColor(color);
        textPaint.setColor(color);
    }

    @Override
    public void setBounds(int width, int height, float left, float topMargin, float rightPadding, float bottomMargin)
    {
        this.width = width;
        this.height = height;
        this.left = left;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.rightPadding = rightPadding;
        // Bar size is fixed at 12 by 25 dp whatever bounds are passed; the cap is a tenth of the
        // bar width wide and a third of its height tall.
        barHeight = dpToPx(context, 12);
        barWidth = dpToPx(context, 25);
        capWidth = barWidth / 10.0f;
        capHeight = barHeight / 3.0f;
        barPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Nothing is drawn while visible is false; right text is drawn before the bar because the
        // bar uses the slot width it measures.
        if (barPaint != null && visible)
        {
            drawLeftText(canvas);
            drawRightText(canvas);
            drawProgressBar(canvas);
            drawCenterText(canvas);
        }
    }

    @Override
    public void setPaint(Paint paint)
    {
        // The new paint keeps its own color; a setColor made earlier applied only to the replaced
        // paint.
        textPaint = paint;
    }

    @Override
    public void setLeftText(String text)
    {
        leftText = text;
    }

    @Override
    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    @Override
    public void setRightText(String text)
    {

        rightText = text;
    }

    @Override
    public void setCenterText(String centerText)
    {
        this.centerText = centerText;
    }
}
