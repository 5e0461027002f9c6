// Stand-in for CircleInitialsView (com.ixvara.circleinitialsview, a library no registry serves): draws the
// initials of the name given with setText (first letters of the first and last words, upper case) centred
// in a filled circle. Layout attributes are read by name in the app namespace (res-auto):
// circleInitialsView_text (string), circleInitialsView_backgroundColor and circleInitialsView_textColor
// (colour value or @color reference). The ids in the repo's com/ixvara/circleinitialsview/R.java are not
// used: they need not match the ids aapt gives these attributes in this build.
package com.ixvara.circleinitialsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class CircleInitialsView extends FrameLayout {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private String initials = "";

    public CircleInitialsView(Context context) {
        this(context, null);
    }

    public CircleInitialsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        circlePaint.setColor(color(context, attrs, "circleInitialsView_backgroundColor", Color.GRAY));
        textPaint.setColor(color(context, attrs, "circleInitialsView_textColor", Color.WHITE));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        if (attrs != null) {
            String xmlText = attrs.getAttributeValue(APP_NS, "circleInitialsView_text");
            if (xmlText != null) {
                setText(xmlText);
            }
        }
    }

    private static int color(Context context, AttributeSet attrs, String name, int fallback) {
        if (attrs == null) {
            return fallback;
        }
        int resource = attrs.getAttributeResourceValue(APP_NS, name, 0);
        if (resource != 0) {
            return ContextCompat.getColor(context, resource);
        }
        return attrs.getAttributeIntValue(APP_NS, name, fallback);
    }

    public String getText() {
        return text;
    }

    /** Takes a full name and shows its initials, e.g. "Ann Lee" -> "AL", "Ann" -> "A". */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        String[] words = this.text.trim().split("\\s+");
        StringBuilder letters = new StringBuilder();
        if (words.length > 0 && !words[0].isEmpty()) {
            letters.appendCodePoint(words[0].codePointAt(0));
            if (words.length > 1) {
                letters.appendCodePoint(words[words.length - 1].codePointAt(0));
            }
        }
        initials = letters.toString().toUpperCase();
        setContentDescription(initials);
        invalidate();
    }

    public String getInitials() {
        return initials;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        textPaint.setTextSize(radius * 0.8f);
        canvas.drawText(initials, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
