/*
 * Shows a bottom-anchored overlay window that lists the payment options enabled for the current
 * user and starts a payment when one of them is tapped. showFloatingWindow removes any earlier
 * overlay, stores the context and order in the shared singleton, inflates the layout, fills in the
 * price and product name, and reveals one row for each code in the comma-separated "zfmode"
 * setting. Taps come back to onClick, which always dismisses the overlay first. It then calls the
 * pay method for the tapped row, and that method reads the order saved by the last
 * showFloatingWindow call.
 */
package sdk.game.core.pay.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivan.sdk.utils.AssetUtils;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import sdk.internal.core.pay.CurrencySymbols;
import sdk.internal.core.pay.PayInfo;
import sdk.internal.core.pay.PaymentManager;

import java.math.BigDecimal;

public class FloatingPayWindow implements View.OnClickListener {

    /**
     * Context from the last showFloatingWindow call; onClick uses it to resolve view ids by
     * resource name.
     */
    private Context appContext;

    private static FloatingPayWindow instance = null;
    private View contentView;
    private WindowManager windowManager;

    /**
     * Order shown by the last showFloatingWindow call; the pay methods read it, so they act on
     * whichever order was displayed most recently.
     */
    private PayInfo payOrder;

    /**
     * Builds full-width overlay params pinned to the bottom edge, with the given height and
     * offsets; the window type depends on the API level, TYPE_APPLICATION_OVERLAY from Android O
     * on and TYPE_SYSTEM_ALERT before it.
     */
    static WindowManager.LayoutParams createLayoutParams(int flags, int height, int x, int y) {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Hides the status and navigation bars while the overlay is shown, with sticky immersive
        // mode so they hide again after a swipe.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        params.x = x;
        params.y = y;
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    private FloatingPayWindow() {

    }

    /**
     * Hands the stored order to PaymentManager's product purchase flow.
     */
    private void payWithGoogle(){
        PaymentManager.getInstance().payForProduct(payOrder);
    }

    private void payWithAba() {
        LogUtils.logInfo(logTag, "payAb  getAmount: " + payOrder.getAmount());
    }

    private void payWithXso() {
        LogUtils.logInfo(logTag, "payAb  getAmount: " + payOrder.getAmount());
        // Passes the same "35" code that enables this row in showFloatingWindow, together with the
        // URL from ApiUrls.
        PaymentManager.getInstance().payWithType(payOrder, ApiUrls.xlaPayUrl(), "35");
    }


    /**
     * Creates one shared instance on the first call; every caller then shares the stored window
     * manager, view and order.
     */
    public static FloatingPayWindow getInstance() {
        if (instance == null) {
            instance = new FloatingPayWindow();
        }
        return instance;
    }

    private static final String logTag = FloatingPayWindow.class.getSimpleName();

    @SuppressLint("WrongConstant")
    public void showFloatingWindow(Context context, PayInfo order) {

        LogUtils.logInfo(logTag, "showFloatingWindow");
        // Removes any overlay still attached from an earlier call, so the window manager holds
        // only one content view from this class at a time.
        dismiss();
        this.appContext = context;
        this.payOrder = order;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout and all ids are looked up by resource name at runtime through ResourceUtils
        // rather than through compiled R constants.
        contentView = inflater.inflate(ResourceUtils.getLayoutId(context,"yxd_p_check"), null);
        WindowManager.LayoutParams layoutParams = createLayoutParams(
                894, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);

        Button fCloseBtn = (Button) contentView.findViewById(ResourceUtils.getId(context,"gw_pay_close"));
        ImageButton fCloseIB = (ImageButton) contentView.findViewById(ResourceUtils.getId(context,"ib_close_top"));
        RelativeLayout fLayoutRl = (RelativeLayout) contentView.findViewById(ResourceUtils.getId(context,"rl_sku_info"));
        RelativeLayout fGooglePayRl = (RelativeLayout) contentView.findViewById(ResourceUtils.getId(context,"main_google_pay"));
        TextView fAmountTv = (TextView) contentView.findViewById(ResourceUtils.getId(context,"tv_amount"));
        TextView fProductNameTv = (TextView) contentView.findViewById(ResourceUtils.getId(context,"tv_product_name"));

        String currency = order.getCurrency();
        CurrencySymbols symbols = new CurrencySymbols();
        String cSymbol = symbols.get(currency);

        // When CurrencySymbols has no symbol for the currency (null or empty result), the price
        // falls back to a dollar sign.
        if (TextUtils.isEmpty(cSymbol)){
            cSymbol = "$";
        }
        // The amount is in hundredths of the unit: 499 becomes 4.99 and shows as "$4.99" when no
        // symbol is found, while 500 becomes 5.0 and shows as "$5.0", because the float is printed
        // with its default formatting.
        Float amountFloat = new BigDecimal(String.valueOf(order.getAmount())).divide(new BigDecimal("100")).floatValue();
        fAmountTv.setText(cSymbol + amountFloat);
        fProductNameTv.setText(order.getProductName());

        RelativeLayout fAbaMain = (RelativeLayout) contentView.findViewById(ResourceUtils.getId(context,"main_aba_p"));
        ImageView fAbaIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(context,"iv_aba_icon"));

        RelativeLayout fXsoMain = (RelativeLayout) contentView.findViewById(ResourceUtils.getId(context,"main_xso_p"));
        ImageView fXsoIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(context,"iv_xso_icon"));
        TextView fXsoTv = (TextView) contentView.findViewById(ResourceUtils.getId(context,"tv_xso"));

        // Every payment row starts hidden and the close button invisible (it still takes its
        // layout space); the loop below reveals only the modes listed in "zfmode".
        fGooglePayRl.setVisibility(View.GONE);
        fAbaMain.setVisibility(View.GONE);
        fXsoMain.setVisibility(View.GONE);
        fCloseBtn.setVisibility(View.INVISIBLE);
        // For example, "22,35" shows the main_google_pay row and the xso row; codes not matched
        // below are ignored, and a repeated code just applies the same settings again.
        String[] modes = GameConfig.userInfo.get("zfmode").split(",");
        String xsoTv = new String(SdkHelper.base64Decode("eHNvbGxhIHBheQ=="));
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals("22")) {
                fGooglePayRl.setVisibility(View.VISIBLE);
                fGooglePayRl.setOnClickListener(this);
            } else if (modes[i].equals("132")) {
                fAbaMain.setVisibility(View.VISIBLE);
                fCloseBtn.setVisibility(View.VISIBLE);
                fCloseBtn.setOnClickListener(this);
                fAbaMain.setOnClickListener(this);
                fAbaIcon.setImageBitmap(AssetUtils.decodeBitmap(context, "yxdres/yxd_ab_p.png"));
                fLayoutRl.setVisibility(View.GONE);
            } else if (modes[i].equals("35")) {
                fXsoMain.setVisibility(View.VISIBLE);
                fXsoMain.setOnClickListener(this);
                fXsoIcon.setImageBitmap(AssetUtils.decodeBitmap(context, "yxdres/yxd_xso_p.png"));
                fXsoTv.setText(xsoTv);
            }
        }

        // The top close button is always wired; its id matches no branch in onClick, so tapping it
        // only dismisses the overlay.
        fCloseIB.setOnClickListener(this);
        // Replaces the version-based type chosen in createLayoutParams just before the view is
        // added.
        layoutParams.type = 0x00000063;
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        // The view is added last, after every row, text and listener has been set.
        windowManager.addView(contentView, layoutParams);
    }

    /**
     * Shared handler for every wired button and row.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtils.logInfo(logTag,"onClick.v "+v);
        // Dismisses before dispatching, so the overlay closes whichever control was tapped,
        // including the close controls that match no branch below.
        dismiss();
        // Ids are resolved by name again with the stored context and compared against the clicked
        // view's id.
        if (id == ResourceUtils.getId(appContext,"main_google_pay")) {
            LogUtils.logInfo(logTag,"点击谷歌支付行");
            payWithGoogle();
        } else if (id == ResourceUtils.getId(appContext,"main_aba_p")) {
            LogUtils.logInfo(logTag,"点击aba行");
            payWithAba();
        } else if (id == ResourceUtils.getId(appContext,"main_xso_p")) {
            LogUtils.logInfo(logTag,"点击xso");
            payWithXso();
        }
    }

    /**
     * Detaches the overlay if one was ever created; the fields are not cleared, so a repeated call
     * tries to remove a view that is no longer attached, and the exception that follows is caught
     * and only logged.
     */
    public void dismiss() {
        if (windowManager != null && contentView != null) {
            try {
                windowManager.removeView(contentView);
            } catch (Exception e) {
                LogUtils.logInfo("windowManager 没有子view");
            }
        }
    }


}
