// Stand-in for the Android support library (not served by any reachable registry): the members this app calls.
// It puts a bar with the text, and the action's button, at the end of the given layout.
package android.support.design.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    private static Snackbar shown;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;
    private Button action;

    private Snackbar(View view, CharSequence text, int duration) {
        // Any ViewGroup passed in becomes the parent itself; the library's Snackbar instead looks
        // up the tree for a CoordinatorLayout or the window's content frame.
        parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        bar = new LinearLayout(view.getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        TextView message = new TextView(view.getContext());
        message.setText(text);
        message.setTextColor(Color.WHITE);
        message.setPadding(24, 24, 24, 24);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        action = new Button(bar.getContext());
        action.setText(resId);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onClick(view);
            }
        });
        bar.addView(action);
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public void show() {
        if (shown != null) {
            shown.dismiss();
        }
        shown = this;
        parent.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (duration != LENGTH_INDEFINITE) {
            // Every finite duration ends after 2000 ms here, unlike the library's 1500 ms short
            // and 2750 ms long.
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 2000);
        }
    }

    private void dismiss() {
        parent.removeView(bar);
        if (shown == this) {
            shown = null;
        }
    }
}
