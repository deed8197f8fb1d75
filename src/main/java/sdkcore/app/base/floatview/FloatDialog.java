/*
 * Builds a floating ball on demand and pins it to the left edge of an Activity's decor view, a
 * third of the way down the screen. The first showTip builds and attaches the view; every showTip
 * then sets the hint text, shows it and hides it again after TIP_MILLIS. Tapping anywhere on the
 * ball row calls Listener.onShow, and dismiss detaches the view and calls Listener.onClose.
 * Whether the ball is up is read from whether its view has a parent.
 */
package sdkcore.app.base.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivan.sdk.utils.DensityUtils;
import com.mivivan.sdk.utils.ResourceUtils;

/**
 * The floating ball over the game: it stands at the left edge of the activity's window, shows a
 * hint beside it for a short while, and a tap on it opens the user centre (Listener.onShow).
 */
public class FloatDialog {

    public interface Listener {
        void onShow();

        void onClose();
    }

    /**
     * How long a hint stays visible, in milliseconds: 3 s after each showTip.
     */
    private static final long TIP_MILLIS = 3000;

    private final Context context;
    private final Listener listener;
    private LinearLayout ballView;
    private TextView tipView;
    /**
     * Set by attach; 0 until the ball has first been shown.
     */
    private float y;

    public FloatDialog(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Left of the ball, in the window's pixels: it stands at the left edge. */
    public float getX() {
        return 0;
    }

    /** Top of the ball, in the window's pixels. */
    public float getY() {
        return y;
    }

    /** The edge the ball stands at (0 = left, 1 = right): always the left. */
    public int getGravity() {
        return 0;
    }

    /**
     * A dismissed ball keeps its view object but loses its parent, so the next showTip builds and
     * attaches a fresh one.
     */
    private boolean isShowing() {
        return ballView != null && ballView.getParent() != null;
    }

    /** Shows the ball (once) with the hint beside it. */
    public void showTip(String tip) {
        // The ball goes into the Activity's own window, so a non-Activity context or a finishing
        // Activity shows nothing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            attach((Activity) context);
        }
        // tipView is set here, since the ball was either just attached or already showing.
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
        // The hide is posted on the tip view, so it runs on the main thread after TIP_MILLIS.
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, TIP_MILLIS);
    }

    public void dismiss() {
        // After a dismiss the view has no parent, so a second call returns here and onClose fires
        // once per attach.
        if (!isShowing()) {
            return;
        }
        ((ViewGroup) ballView.getParent()).removeView(ballView);
        if (listener != null) {
            listener.onClose();
        }
    }

    private void attach(Activity activity) {
        // 44 dp in pixels, the ball's width and height; at a density of 2.0 that is 88 px, and the
        // tip's side padding, size / 4, is 22 px.
        int size = DensityUtils.dpToPx(activity, 44);
        ballView = new LinearLayout(activity);
        ballView.setOrientation(LinearLayout.HORIZONTAL);
        ballView.setGravity(Gravity.CENTER_VERTICAL);
        ImageView ball = new ImageView(activity);
        int icon = ResourceUtils.getDrawableId(activity, "widget_other_float");
        // A lookup that finds no drawable gives 0; the ball then stays blank but keeps its size.
        if (icon != 0) {
            ball.setImageResource(icon);
        }
        ballView.addView(ball, new LinearLayout.LayoutParams(size, size));
        tipView = new TextView(activity);
        tipView.setPadding(size / 4, 0, size / 4, 0);
        ballView.addView(tipView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The listener sits on the whole row and neither child is clickable, so a tap on the hint
        // also reaches onShow.
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShow();
                }
            }
        });
        // A third of the screen height, e.g. 2400 px gives 800; it becomes the top margin, so getY
        // matches where the ball sits.
        y = activity.getResources().getDisplayMetrics().heightPixels / 3f;
        // START and TOP make the margin count from the top-left corner of the decor view, which is
        // cast to ViewGroup to take the ball.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.TOP);
        params.topMargin = (int) y;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ballView, params);
    }
}
