// Stand-in for MaterialIntroView (co.mobiwise.materialintro, a library no registry serves): a one-time
// tooltip over an activity. Builder(activity).setTarget(view).setInfoText(text).setUsageId(id).show()
// lays a dimmed full-screen overlay on the activity's window with the info text beside the target view;
// a touch or a click dismisses it. Each usage id is shown once: it is remembered in the SharedPreferences file
// "material_intro_preferences" (a shown id is skipped by later show() calls).
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS_NAME = "material_intro_preferences";

    private final TextView infoView;
    private String usageId;
    private View target;

    public MaterialIntroView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        setOnClickListener(v -> dismiss());
        infoView = new TextView(context);
        infoView.setTextColor(Color.BLACK);
        infoView.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    /** Places the info text below the target (or above it when the target is in the lower half). */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        int[] targetAt = new int[2];
        int[] selfAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(selfAt);
        int targetTop = targetAt[1] - selfAt[1];
        int y = targetTop + target.getHeight() + infoView.getHeight() <= getHeight() && targetTop < getHeight() / 2
                ? targetTop + target.getHeight()
                : Math.max(0, targetTop - infoView.getHeight());
        infoView.setTranslationY(y);
    }

    public TextView getInfoView() {
        return infoView;
    }

    public void dismiss() {
        if (usageId != null) {
            prefs(getContext()).edit().putBoolean(usageId, true).apply();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private CharSequence infoText = "";
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            this.infoText = infoText;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public MaterialIntroView build() {
            MaterialIntroView view = new MaterialIntroView(activity);
            view.target = target;
            view.usageId = usageId;
            view.infoView.setText(infoText);
            return view;
        }

        /** Shows the tooltip unless its usage id was shown before; returns the view (null if skipped). */
        public MaterialIntroView show() {
            if (usageId != null && prefs(activity).getBoolean(usageId, false)) {
                return null;
            }
            MaterialIntroView view = build();
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
