/*
 * Predicts how many lines a TextView's current text occupies at a given width by building an
 * off-screen StaticLayout from the view's paint, spacing, padding and ellipsize settings.
 * getTextViewLines removes compound padding from the width, then builds with StaticLayout.Builder
 * on API 23 and later or the older constructor below that, and caps the count at the view's
 * maxLines.
 */
package com.elrebex.base.util;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public class TextViewLinesUtil {

    private static StaticLayout getStaticLayout(TextView textView, int ellipsizedWidth) {
        return new StaticLayout(textView.getText(), 0, textView.getText().length(),
                textView.getPaint(), ellipsizedWidth, Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding(), textView.getEllipsize(), ellipsizedWidth);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static StaticLayout getStaticLayout23(TextView textView, int ellipsizedWidth) {
        // A maxLines of -1 from getMaxLines() becomes Integer.MAX_VALUE, so an unlimited view is
        // laid out without a cap.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(),
                textView.getPaint(), ellipsizedWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
        // setJustificationMode exists only from API 26, hence the inner check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }
        // Ellipsizing is copied only when the view has no key listener, so editable text is
        // measured without it; the older constructor passes ellipsize unconditionally.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize())
                    .setEllipsizedWidth(ellipsizedWidth);
        }
        return builder.build();
    }

    //获取TextView行数
    public static int getTextViewLines(TextView textView, int ellipsizedWidth) {
        StaticLayout staticLayout;
        // The width passed in covers the whole view; compound padding, which includes drawable
        // space, is taken off, so 500 with 20 on each side lays text out in 460.
        ellipsizedWidth = ellipsizedWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            staticLayout = getStaticLayout23(textView, ellipsizedWidth);
        } else {
            staticLayout = getStaticLayout(textView, ellipsizedWidth);
        }
        int lines = staticLayout.getLineCount();
        // With five laid-out lines and maxLines 3 the result is 3; with maxLines 8, or -1 when
        // unset, it is 5.
        int maxLines = textView.getMaxLines();
        // The result is the smaller of the actual line count and maxLines, when a line limit is
        // set. On the older path the layout is uncapped, so this is where the limit applies.
        if (maxLines < 0 || maxLines > lines) {
            // 实际文本行数小于设置行数，返回实际行数
            return lines;
        }
        return maxLines;
    }

}
