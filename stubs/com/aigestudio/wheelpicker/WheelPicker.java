// Stand-in for WheelPicker (com.aigestudio.wheelpicker, a library no registry serves): a View holding a list
// of data and a selected position. It draws the selected item with its neighbours above and below, and a
// vertical fling/drag of one item height moves the selection; each change of selection by the user is
// reported to the OnItemSelectedListener. setSelectedItemPosition selects without calling the listener.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Fixed at five here, while the library lets setVisibleItemCount change how many items show.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List data = new ArrayList<>();
    private int selectedItemPosition;
    private OnItemSelectedListener onItemSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedItemPosition > this.data.size() - 1) {
            selectedItemPosition = Math.max(0, this.data.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    /**
     * This gives the same position as getCurrentItemPosition, so it follows the user's drags. In
     * the library this getter keeps the position last set by setSelectedItemPosition, and only the
     * current position follows scrolling.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.min(Math.max(position, 0), Math.max(data.size() - 1, 0));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    private void select(int position) {
        if (data.isEmpty()) {
            return;
        }
        int clamped = Math.min(Math.max(position, 0), data.size() - 1);
        if (clamped == selectedItemPosition) {
            return;
        }
        selectedItemPosition = clamped;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, data.get(clamped), clamped);
        }
    }

    private float itemHeight() {
        return paint.getFontSpacing() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        float itemHeight = itemHeight();
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = selectedItemPosition + offset;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            // The selection jumps by whole items on release, with no fling momentum or scroll
            // animation, unlike the library's scroller-driven wheel.
            case MotionEvent.ACTION_UP:
                float moved = downY - event.getY();
                int steps = Math.round(moved / itemHeight());
                if (steps == 0) {
                    // a tap above or below the centre selects that neighbour
                    steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
                }
                select(selectedItemPosition + steps);
                return true;
            default:
                return true;
        }
    }
}
