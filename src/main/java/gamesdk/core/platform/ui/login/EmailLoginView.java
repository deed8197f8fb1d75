/*
 * Runs the email-and-password login dialog. bindViews prefills the fields from a saved config
 * file, and login validates them and posts them on SdkFacade.executor. On a status-0 reply,
 * LoginResultHandler persists the session, then the dialog closes, a welcome is shown and
 * LoginFlow is told the login succeeded. A drop-down of accounts stored in LocalUserStore lets the
 * user pick or delete a saved email and password. The eye icon switches the password field between
 * masked and plain text, with passwordVisible tracking which. Other links replace this dialog with
 * the main login dialog or with the register dialog in register or password-reset mode.
 */
package gamesdk.core.platform.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivivan.sdk.login.LoginResultHandler;
import com.mivivan.sdk.login.LoginFlow;
import com.mivivan.sdk.utils.DensityUtils;
import com.mivivan.sdk.utils.HttpPoster;
import com.mivivan.sdk.utils.LocalUserStore;
import com.mivivan.sdk.utils.LogUtils;
import com.mivivan.sdk.utils.ResourceUtils;
import com.mivivan.sdk.utils.SdkHelper;

import sdk.platform.app.config.ApiUrls;
import game.sdk.core.config.GameConfig;
import gamesdk.core.internal.facade.SdkFacade;
import gamesdk.platform.core.listener.OnAccountDeleteListener;
import sdkcore.platform.common.net.DefaultRequestParams;
import game.sdk.core.model.RequestParams;
import game.sdk.core.model.StringPair;
import gamesdk.platform.core.ui.adapter.UserAccountAdapter;
import gamesdk.platform.core.ui.base.BaseDialogController;
import game.sdk.core.ui.dialog.LoginMainDialog;
import game.sdk.core.ui.dialog.EmailRegisterDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailLoginView extends BaseDialogController {
    private EditText emailInput;
    private EditText passwordInput;
    private ImageView passwordEye;
    /**
     * Rebuilt each time the account list opens; the item and delete listeners dismiss whichever
     * instance was built last.
     */
    private PopupWindow accountPopup;
    /**
     * Whether the password is shown in plain text. Only the eye icon toggles it, and always
     * together with the icon and the input type.
     */
    private boolean passwordVisible = false;
    /**
     * Drawable ids resolved by name in bindViews; they stay 0 until then.
     */
    private int showPasswordIcon;
    private int hidePasswordIcon;
    private TextView createAccountText;
    private TextView forgotPasswordText;

    public EmailLoginView(Activity activity, Dialog dialog) {
        super(activity, dialog);
    }

    /**
     * Checks run in a fixed order: empty email, empty password, then email format. Only the first
     * failure is reported, and nothing is sent unless all three pass.
     */
    private void login() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (email.isEmpty()) {
            SdkHelper.dispatchMessage(getString("enterYouAC"));
            return;
        }
        if (password.isEmpty()) {
            SdkHelper.dispatchMessage(getString("enterYouPW"));
            return;
        }
        if (!SdkHelper.isValidEmail(email)) {
            SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_enter_correct_email"));
            return;
        }
        // Uses DefaultRequestParams and sends no token, unlike the bind-email request.
        final RequestParams params = new DefaultRequestParams();
        params.putParam("email", email);
        params.putParam("password", password);
        SdkFacade.getInstance().showLoading();
        SdkFacade.executor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = HttpPoster.post(ApiUrls.emailLoginUrl(), params.buildSignedParams(), 1);
                // Dismissed before the reply is checked, so the indicator closes on every outcome.
                SdkFacade.getInstance().dismissLoading();
                LogUtils.logInfo("YxdEmailLoginIViewActivity URLLOGIN:", response);
                // A null reply, or one missing "status" or "data", is reported as a network error
                // directly from the worker thread, and nothing else happens.
                if (response == null || !response.contains("status") || !response.contains("data")) {
                    SdkHelper.dispatchMessage(ResourceUtils.getString(activity, "yxd_net_error"));
                    return;
                }
                SdkFacade.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            String message = responseJson.optString("message");

                            int status = responseJson.optInt("status");
                            if (status == 0) {
                                JSONObject data = responseJson.getJSONObject("data");
                                // The values are read again from the fields when the reply
                                // arrives, so any edits made while the request was in flight are
                                // what get saved.
                                String accountCopy = emailInput.getText().toString().trim();
                                String passwordCopy = passwordInput.getText().toString().trim();
                                // Must run before showWelcome, which reads the nickname from
                                // GameConfig.userInfo after this save.
                                LoginResultHandler.getInstance().saveEmailLogin(activity, data, accountCopy, passwordCopy);
                                dialog.cancel();
                                LoginResultHandler.getInstance().showWelcome(activity,
                                        GameConfig.userInfo.get("nick_name"),
                                        "0");
                                LoginFlow.getInstance().onLoginSuccess("登陆成功");
                            } else {
                                SdkHelper.dispatchMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a new ListView popup below the yxd_tv_divider view, as wide as the yxd_email_id view
     * and 120 dp tall. If there are no stored accounts (a null or empty list), the click does
     * nothing.
     */
    private void showAccountList() {
        final List<StringPair> userItemList = LocalUserStore.loadUserItems(activity);
        LogUtils.logInfo("onclick accountDataId userItemList: " + userItemList);
        if (userItemList != null && userItemList.size() > 0) {
            ListView listView = new ListView(activity);
            listView.setBackgroundColor(Color.parseColor("#fafafa"));
            // 设置 ListView item 分割线
            Drawable divider = new ColorDrawable(Color.parseColor("#dcdcdc"));
            listView.setDivider(divider);
            listView.setDividerHeight(1);

            listView.setAdapter(new UserAccountAdapter(activity,
                    ResourceUtils.getLayoutId(activity, "yx_select_item"),
                    userItemList, new OnAccountDeleteListener() {
                @Override
                public void onDelete(StringPair item) {
                    // Removes the account from both the list backing the adapter and
                    // LocalUserStore. If it is the account currently in the email field, both
                    // fields are cleared. The popup closes after every delete.
                    userItemList.remove(item);
                    LocalUserStore.removeUser(activity, item.first);
                    if (item.first.equals(emailInput.getText().toString())) {
                        emailInput.setText("");
                        passwordInput.setText("");
                    }
                    accountPopup.dismiss();
                }
            }));
            accountPopup = new PopupWindow(listView, findView("yxd_email_id").getWidth(), DensityUtils.dpToPx(activity, 120.0F), true);
            accountPopup.setOutsideTouchable(true);
            // PopupWindow背景
            accountPopup.setBackgroundDrawable(new BitmapDrawable());
            // 设置PopupWindow弹出的位置
            accountPopup.showAsDropDown(findView("yxd_tv_divider"));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In each stored pair, first is the account email and second is its password.
                    // Picking an entry fills both fields, puts the cursor at the end of the email
                    // and closes the popup.
                    emailInput.setText(userItemList.get(position).first);
                    emailInput.setSelection(emailInput.getText().length());
                    passwordInput.setText(userItemList.get(position).second);
                    accountPopup.dismiss();
                }
            });

            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    @Override
    public void bindViews() {
        showPasswordIcon = ResourceUtils.getDrawableId(activity, "yxd_sdk_visible_password");
        hidePasswordIcon = ResourceUtils.getDrawableId(activity, "yxd_sdk_gone_password");
        Button backButton = (Button) findView("btn_back");
        Button submitButton = (Button) findView("yxd_login_btn");
        ImageView selectButton = (ImageView) findView("yxd_account_login_data");
        emailInput = (EditText) findView("yxd_edit_email");
        passwordEye = (ImageView) findView("yxd_account_password_eye");
        passwordEye.setBackgroundResource(hidePasswordIcon);
        createAccountText = (TextView) findView("yxd_to_create_account");
        forgotPasswordText = (TextView) findView("tv_forgot_pass");
        passwordInput = (EditText) findView("yxd_login_edit_password");
        // Starts masked, matching passwordVisible being false and the hide icon set above.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        passwordEye.setOnClickListener(this);
        createAccountText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Prefills from a saved JSON file; if the file is missing (null), both fields stay empty.
        // The literal string "null" is treated as empty. If "loginEmailPassword" is missing,
        // getString throws into the catch, leaving only the email filled.
        String data = LocalUserStore.readConfigFile(activity, "/emailInfo.txt");
        if (data == null) {
            return;
        }
        try {
            JSONObject emailinfo = new JSONObject(data);
            if (emailinfo.has("loginEmail")) {
                String loginEmail = emailinfo.getString("loginEmail");
                if (!TextUtils.isEmpty(loginEmail) && !"null".equals(loginEmail)) {
                    emailInput.setText(loginEmail);
                }
                String loginEmailPassword = emailinfo.getString("loginEmailPassword");
                if (!TextUtils.isEmpty(loginEmailPassword) && !"null".equals(loginEmailPassword)) {
                    passwordInput.setText(loginEmailPassword);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == findId("btn_back")) {
            // Back cancels this dialog and then reopens the main login dialog.
            dialog.cancel();

            LoginMainDialog.create(activity).show();


        } else if (id == findId("yxd_to_create_account")) {
            // Both links open EmailRegisterDialog and differ only in the content string,
            // "register" or "password_reset", passed to setContent.
            closeDialog();
            EmailRegisterDialog registerDialog = EmailRegisterDialog.create(activity);
            registerDialog.setContent("register");
            registerDialog.show();
        } else if (id == findId("tv_forgot_pass")) {
            closeDialog();
            EmailRegisterDialog registerDialog = EmailRegisterDialog.create(activity);
            registerDialog.setContent("password_reset");
            registerDialog.show();
        } else if (id == findId("yxd_account_login_data")) {
            LogUtils.logInfo("onclick accountDataId");
            showAccountList();
        } else if (id == findId("yxd_account_password_eye")) {
            LogUtils.logInfo("onclick passwordEyeId");
            // Input type and icon are always switched together, so the field and the icon stay in
            // step with passwordVisible.
            if (passwordVisible) {
                passwordVisible = false;
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEye.setBackgroundResource(hidePasswordIcon);
            } else {
                passwordVisible = true;
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEye.setBackgroundResource(showPasswordIcon);
            }
        } else if (id == findId("yxd_login_btn")) {
            login();
        }
    }


    @Override
    public String getLayoutName() {
        return "yxd_login_email";
    }

    @Override
    public String getTitle() {
        return "yxd_login_title";
    }
}
