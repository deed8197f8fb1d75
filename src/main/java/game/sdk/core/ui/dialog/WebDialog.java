/*
 * Shows a web page in a titled dialog with a close button and a loading spinner, laid out full
 * screen. The constructor only stores the URL and title. buildView inflates the layout, wires the
 * close button to cancel, sets the title when one is given, registers a page listener and starts
 * the load. Whichever of the listener's error, page-finished or success callbacks arrives hides
 * the spinner, so it stays visible until one of them fires.
 */
package game.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.view.widget.BaseWebView;

import game.sdk.core.ui.base.BaseDialog;

/**
 *  webView 调用弹框
 */
public class WebDialog extends BaseDialog implements View.OnClickListener {
    private Context context;
    public BaseWebView webView;
    public ImageView closeButton;
    private String url;
    private static final String TAG = WebDialog.class.getSimpleName();
    private String title;
    private TextView titleView;

    private ProgressBar progressBar;

    /**
     * 构造方法
     * @param context Context
     * @param url     地址
     * @param title   标题
     */
    public WebDialog(Activity context, String url, String title) {
        // The dialog style is looked up by its resource name, and it must exist under that name.
        super(context, ResourceUtils.getStyleId(context, "account_dialog_style"));
        this.url = url;
        this.title = title;
        LogUtils.logInfo(TAG, "title:" + title + " ; url:" + url);
        this.context = context;
    }

    /**
     * 构造
     * @param activity 上下文对象
     * @param url    url
     * @param title  title
     * @return WebDialog dialog
     */
    public static WebDialog create(Activity activity, String url, String title) {
        LogUtils.logInfo(TAG, "makeDialog");
        return new WebDialog(activity, url, title);
    }

    /**
     * 隐藏进度条
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 创建布局
     */
    @Override
    protected void buildView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "yxd_web_dialog"), null);
        setContentView(view);

        titleView = view.findViewById(ResourceUtils.getId(context, "tv_title"));
        webView = view.findViewById(ResourceUtils.getId(context, "wv_common"));
        closeButton = view.findViewById(ResourceUtils.getId(context, "iv_close"));
        progressBar = view.findViewById(ResourceUtils.getId(context, "tw__spinner"));
        // Close uses cancel rather than dismiss, so any cancel listener set on the dialog also
        // fires before it closes.
        closeButton.setOnClickListener(v -> cancel());

        webView.setBackgroundColor(Color.WHITE);
        // 不透明
        webView.setAlpha(1f);
        // An empty or null title leaves the layout's default title text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        LogUtils.logInfo(TAG, "加载url: " + url);
        // The listener is registered before loadUrl so that it is in place for the first load's
        // callbacks.
        webView.setPageListener(new BaseWebView.PageListener() {
            @Override
            public void onError(Exception e) {
                hideProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                hideProgress();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void applyLayout() {
        applyFullScreenLayout();
    }

    @Override
    public void onClick(View v) {

    }
}
