/*
 * Shows short text toasts from any thread through one shared manager. start hands it the
 * Application, and until then show drops every message. Each show posts a job to the main looper.
 * That job builds the toast's view from the current view factory, puts the text into its TextView
 * and places the toast with the factory's gravity, offsets and margins. setViewFactory replaces
 * the factory for every toast built after it.
 */
package sdk.core.base.util.boot;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.sdk.core.util.toast.config.ToastManager;
import app.sdk.core.util.toast.config.ToastViewFactory;
import app.sdk.core.util.toast.style.DefaultToastView;

/**
 * Starts the SDK's toast service with the Application, and shows texts through it.
 */
public class SdkBootstrap {

    /**
     * One manager per process; all static methods share it, so the Application and view factory
     * set here apply to every caller.
     */
    private static final ToastManager manager = new MainThreadToastManager();

    public static void start(Application application) {
        manager.init(application);
    }

    public static void setViewFactory(ToastViewFactory<?> factory) {
        manager.setViewFactory(factory);
    }

    /** Shows the text as a short toast; any thread may call it. */
    public static void show(CharSequence text) {
        manager.show(text, Toast.LENGTH_SHORT);
    }

    /**
     * Builds each toast from the view factory and shows it on the main looper.
     */
    static class MainThreadToastManager implements ToastManager {
        /**
         * Bound to the main looper, so the view and Toast are always made on the main thread,
         * whatever thread calls show.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Application application;
        /**
         * Used until setViewFactory replaces it.
         */
        private ToastViewFactory<?> viewFactory = new DefaultToastView();

        @Override
        public void setViewFactory(ToastViewFactory<?> viewFactory) {
            this.viewFactory = viewFactory;
        }

        @Override
        public void init(Application application) {
            this.application = application;
        }

        @Override
        public void show(final CharSequence message, final long duration) {
            // No queueing: a message sent before init, or a null message, is lost without notice.
            if (application == null || message == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the job runs, not when show was called, so a factory set in
                    // between already applies; the local copy keeps createView and the placement
                    // getters on the same factory.
                    ToastViewFactory<?> factory = viewFactory;
                    View view = factory.createView(application);
                    // The factory's view must be the TextView itself or contain one with id
                    // android.R.id.message; the text goes there.
                    TextView text = view instanceof TextView ? (TextView) view
                            : (TextView) view.findViewById(android.R.id.message);
                    text.setText(message);
                    Toast toast = new Toast(application);
                    toast.setView(view);
                    // Only LENGTH_LONG gives a long toast; any other number, such as 0 from show
                    // or a millisecond count like 5000, becomes short.
                    toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.setGravity(factory.getGravity(), factory.getHorizontalOffset(), factory.getVerticalOffset());
                    toast.setMargin(factory.getHorizontalMargin(), factory.getVerticalMargin());
                    toast.show();
                }
            });
        }
    }
}
