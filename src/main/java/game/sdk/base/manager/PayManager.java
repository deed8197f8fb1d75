/*
 * Routes pay and product-preload requests to a payment plugin loaded in init, and relays results
 * to the callback stored by payWithCallback. Until init has run, pay and preLoadProduct only log
 * and return. It also holds order, product, recharge and currency data set by other code, which
 * this class itself never reads.
 */
package game.sdk.base.manager;

import android.app.Activity;

import com.elvolio.core.model.PayParam;
import com.elvolio.core.model.PayResult;

import hdod.vry.reeaheavr.channel.PaymentChannel;
import game.sdk.base.callback.PayResultCallback;
import sdk.core.base.util.DeviceUtil;
import sdk.core.base.util.GwLog;
import sdk.core.base.util.MetaDataReader;
import gamesdk.core.client.proxy.ProxyManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PayManager {

	private static final String TAG = "reeaheavr";
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PayManager instance;
	private PaymentChannel paymentChannel;
	private JSONObject orders;
	private HashMap<String, Integer> rechargeProto;
	/**
	 * Replaced on each payWithCallback; a plain pay call reuses whichever callback was stored
	 * last.
	 */
	private PayResultCallback callback;

	private HashMap<String, Integer> productInfoCn;
	private String currency;

	private PayManager() {
	}

	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}

		return instance;
	}

	private boolean isPluginNull() {
		if (null == paymentChannel) {
			GwLog.info(TAG, "payPlugin is null ");
			return true;
		}
		return false;
	}

	/**
	 * Asks MetaDataReader for plugin type 2 and casts it. A null result leaves the channel null,
	 * and any other type throws ClassCastException.
	 */
	public void init(Activity activity) {
		// plugin type 2: payment plugin
		paymentChannel = (PaymentChannel) MetaDataReader.getInstance()
				.getPlugin(activity, 2);
	}

	public void setProductInfoCn(HashMap<String, Integer> productInfoCn) {
		GwLog.info(TAG, "setProductInfoCn");
		this.productInfoCn = productInfoCn;
	}

	/**
	 * 支付失败回调
	 */
	public void onPayFail(String productId,String errMsg) {

		if (null != callback) {
			callback.onPayFail(productId,errMsg);
		} else {
			GwLog.info(TAG,"onPayFailToCp  支付回调对象为空，请检查支付接口");
		}
	}

	public HashMap<String, Integer> getProductInfoCn() {
		return productInfoCn;
	}

	/**
	 * @param orders
	 *            订单数据
	 */
	public void setOrders(JSONObject orders) {
		GwLog.info(TAG, "setOrders");
		this.orders = orders;
	}

	public HashMap<String, Integer> getRechargeProto() {
		return rechargeProto;
	}

	public void payWithCallback(final PayParam payParam, PayResultCallback callback) {

		// Stored before pay runs, so results for this payment go to this callback.
		this.callback = callback;
		pay(payParam);
	}

	/**
	 * 支付充值
	 *
	 * @param param
	 */
	public void pay(final PayParam param) {

		// param.productId is read here, so a null param throws NullPointerException before the
		// fast-click check.
		GwLog.info(TAG, "pay 接口被游戏调用id:" + param.productId);

		// A rejected repeat click returns silently, and neither result callback is invoked.
		if (DeviceUtil.isFastClick()) {
			GwLog.info(TAG, "isDoubleClick=true");
			return;
		}

		// 切换到主线程，调起支付
		try {
			// The channel is checked when run executes on the UI thread. Errors are only logged
			// and do not reach the callback.
			ProxyManager.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isPluginNull()) {
						GwLog.info(TAG, "请检查配置");
						return;
					}
					paymentChannel.pay(param);
				}
			});
		} catch (Exception e) {
			GwLog.info(TAG, "支付异常：" + e);
		}

	}

	public void preLoadProduct(List<String> p_list, List<String> s_list) {
		GwLog.info(TAG, "preLoadProduct");
		// Unlike pay, this runs on the caller's thread.
		if (isPluginNull()) {
			return;
		}
		paymentChannel.preLoadProduct(p_list, s_list);
	}

	public void setRechargeProto(HashMap<String, Integer> amount) {
        GwLog.info(TAG, "setRechargeProto");
		this.rechargeProto = amount;
	}

	public void setCurrency(String currency) {
        GwLog.info(TAG, "setCurrency currency: " + currency);
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * 支付成功回调
	 */
	public void onPaySuccess(PayResult payResult) {
		// Without a stored callback, the result is only logged and then dropped.
		if (null != callback) {
			callback.onPaySuccess(payResult);
		} else {
			GwLog.info(TAG, "onPaySuccessToCp 支付回调对象为空，请检查支付接口");
		}

	}

	public JSONObject getOrders() {
		return orders;
	}
}
