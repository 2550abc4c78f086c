/*
 * Draws a ring chart of seven comma-separated values into a new bitmap shown by a child image
 * view, then writes the values' sum in the middle with a fixed label below it. Every size comes
 * from the screen width: the square bitmap is a third of it, the ring stroke a twenty-fourth, and
 * the two text sizes a nineteenth and a twenty-ninth.
 */
package com.quarivo.mobilepro.ui.components.lms;

import app.res2.ColorIds;
import app.res2.ResourceIds;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public final class CustomGraphView extends LinearLayout {
    public CustomGraphView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs at least seven numeric entries after trimming. Fewer throw
     * ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and entries past
     * the seventh are ignored.
     */
    public final void drawPieChart(@NotNull String pieSections) {

        int mTextPadding = 30;
        ImageView imageView = (ImageView) this.findViewById(ResourceIds.pie_chart_image);
        // Kotlin's split with limit 0 keeps trailing empty strings, so "3,4,," yields [3, 4, "",
        // ""], which the block below cuts to [3, 4].
        List<String> parts = new Regex(",").split(pieSections, 0);
        // drop trailing empty entries
        List<String> trimmedParts;
        trimming: {
            if (!parts.isEmpty()) {
                ListIterator<String> iterator = parts.listIterator(parts.size());
                while (iterator.hasPrevious()) {
                    if (iterator.previous().length() != 0) {
                        // After previous(), nextIndex() is that element's index, so taking one
                        // more keeps everything up to the last non-empty entry.
                        trimmedParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                        break trimming;
                    }
                }
            }
            trimmedParts = CollectionsKt.emptyList();
        }
        String[] tokens = trimmedParts.toArray(new String[0]);
        String[] pieChartData = tokens;

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // For a 1080 px wide screen this is 360 px square.
        int graphWidth = metrics.widthPixels / 3;
        int graphHeight = graphWidth;

        Bitmap bitmap = Bitmap.createBitmap(graphWidth, graphHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        imageView.setImageBitmap(bitmap);
        // Gives 45 px on a 1080 px screen; the paint strokes rather than fills, so each slice is a
        // thick arc.
        int sW = metrics.widthPixels / 24;
        Paint p = new Paint();

        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/gilroy-regular.otf");
        p.setTypeface(font);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(sW);
        p.setAntiAlias(true);

        // Inset 30 px on every side, so at 1080 px the arc's box runs 30 to 330 and half of the 45
        // px stroke still fits inside the bitmap.
        RectF rectF = new RectF(mTextPadding, mTextPadding, metrics.widthPixels / 3 - mTextPadding, metrics.widthPixels / 3 - mTextPadding);

        float data[] = new float[7];
        int totals = 0;
        for (int i = 0; i < 7; i++) {
            data[i] = Float.parseFloat(pieChartData[i]);
            // Each value is truncated before summing, and this integer total is the number drawn
            // in the middle. If every value is zero the total is 0 and the angles below become
            // NaN.
            totals = totals + (int)data[i];
        }

        float curValue = 0;
        for (int i=0; i < 7;i++) {
            Path path = new Path();
            // Angles are fractions of the total times 360. For 1,1,2,0,0,0,0 the total is 4,
            // giving slices starting at 0, 90 and 180 that sweep 90, 90 and 180.
            float startAngle = (float)(curValue / totals) * 360;
            float sweepAngle = (float)(data[i] / totals) * 360;

            //handling rendering of painted 360-degree painted angle
            float tempStartAngle = startAngle;
            float tempSweepAngle = sweepAngle;
            // Only a slice starting at 0 can cover the full circle, and shortening its sweep keeps
            // the start and end points apart so the whole ring is drawn.
            if (tempStartAngle == 0 && tempSweepAngle == 360)
                tempSweepAngle = 359.99F;
            path.arcTo(rectF, tempStartAngle, tempSweepAngle, false);

            curValue += data[i];
            switch (i) {
                case 0:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_one));
                    break;
                case 1:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_two));
                    break;
                case 2:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_three));
                    break;
                case 3:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_four));
                    break;
                case 4:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_five));
                    break;
                case 5:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_six));
                    break;
                case 6:
                    p.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_slice_seven));
                    break;
            }
            canvas.drawPath(path, p);
        }

        //displaying total counter inside pie chart
        Paint p2 = new Paint();
        p2.setTypeface(font);

        p2.setTextSize(metrics.widthPixels / 19.0F);
        p2.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_text));
        p2.setTextAlign(Paint.Align.CENTER);

        int canvasCenter = canvas.getWidth() / 2;
        int canvasMiddle = canvas.getHeight() / 2 ;
        canvas.drawText("" + totals, (float)canvasCenter, (float)canvasMiddle, p2);

        // displaying "Training" text inside pie chart
        int textCenter = (canvas.getHeight() / 2) + (int)p2.getTextSize();
        p2.setColor( ContextCompat.getColor(this.getContext(), ColorIds.chart_text));
        // The label's baseline was computed from the larger size before this shrink, so it sits
        // one total-text height below the total's baseline at the bitmap's middle.
        p2.setTextSize(metrics.widthPixels / 29.0F);
        canvas.drawText(String.valueOf("Training"), (float)canvasCenter, (float)textCenter, p2);
    }
}
