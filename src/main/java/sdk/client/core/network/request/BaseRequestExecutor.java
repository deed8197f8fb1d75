/*
 * Runs a JSON POST request through a task pool and delivers the parsed result to a ResultCallback.
 * execute shows a loading dialog when the context is an Activity and submits a task that calls
 * HttpPoster.postWithRetry. Its TaskCallback either parses the response text into a ResponseResult
 * typed by responseType or passes the error on. Both outcomes close the dialog and reach the
 * callback on the UI thread when the context is an Activity, otherwise on whatever thread calls
 * them.
 */
package sdk.client.core.network.request;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elvolio.core.model.ParameterizedTypeImpl;
import com.elvolio.core.model.RequestDataBase;
import com.elvolio.core.model.ResponseResult;
import com.elvolio.core.util.gson.GsonFactory;

import hdod.vry.reeaheavr.channel.ResultCallback;
import com.sdk.core.ui.LoadingDialog;
import hdod.vry.reeaheavr.network.ThreadPriorities;
import com.mivivan.sdk.utils.HttpPoster;
import com.sdk.core.network.log.TaskPool;
import sdk.client.core.network.task.TaskCallback;
import sdk.core.base.util.GwLog;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class BaseRequestExecutor {

    private static final String TAG = "reeaheavr";
    public Context context;
    protected ResultCallback callback;
    protected LoadingDialog loadingDialog;
    /**
     * Never assigned in this class and private, so it stays 0 and HttpPoster uses its 8000 ms
     * default.
     */
    private int timeout;
    /**
     * Class of the payload inside ResponseResult; null is treated as Object.class when parsing.
     */
    protected Class responseType;

    /**
     * Has effect only when context is an Activity.
     */
    protected boolean showDialog = true;
    protected TaskPool taskExecutor = ThreadPriorities.getDefault();

    /**
     * Any text that is not a JSON object, including the empty string HttpPoster returns for
     * non-200 statuses, and any Gson error end in the catch and reach the callback as a failure.
     */
    private void parseResponse(String response) {
        // Closed before parsing, so the dialog goes away whether parsing succeeds or fails.
        dismissLoading();
        try {
            JSONObject json = new JSONObject(response);
            ResponseResult<Object> responseDataResponseResult = parseJson(json);
            if (responseDataResponseResult != null) {
                notifySuccess(responseDataResponseResult);
            } else {
                notifyFailure(new Exception("json解析ResponseResult对象失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(new Exception("string 解析成 json 对象失败"));
        }
    }

    /**
     * The local Type shadows the field and describes ResponseResult parameterized by the field's
     * class, so a concrete data class makes Gson build that class for the payload, while
     * Object.class leaves it as Gson's generic maps and lists.
     */
    private ResponseResult<Object> parseJson(JSONObject json) {
        if (responseType == null)
            responseType = Object.class;
        Type responseType = new ParameterizedTypeImpl(ResponseResult.class, new Class[]{this.responseType});
        return GsonFactory.getSingletonGson().fromJson(json.toString(), responseType);
    }

    /**
     * A null callback drops the failure silently; with no context or a non-Activity Context the
     * callback runs on the current thread, and only an Activity moves it to its UI thread.
     */
    private void notifyFailure(Throwable throwable) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onFailed(throwable);
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(throwable);
                }
            });
        } else {
            callback.onFailed(throwable);
        }
    }

    /**
     * Follows the same callback and thread rules as notifyFailure.
     */
    private void notifySuccess(ResponseResult result) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onSuccess(result);
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        } else {
            callback.onSuccess(result);
        }
    }

    static String getTag() {
        return TAG;
    }


    protected void showLoading() {

        // the loading dialog can only be shown from an Activity
        if (showDialog && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Built on the UI thread and made non-cancelable, so the user cannot
                        // dismiss it while the request runs.
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                        loadingDialog.setCancelable(false);
                    }
                });
            }
        }
    }

    /**
     * loadingDialog stays null when showLoading skipped the dialog, for example because the
     * Activity was finishing, so the checks guard against a dialog that was never created or is
     * already closed.
     */
    protected void dismissLoading() {
        if (showDialog && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns this for chaining; call it before execute, since showLoading and dismissLoading read
     * the flag when they run.
     */
    public BaseRequestExecutor setShowDialog(boolean value) {
        showDialog = value;
        return this;
    }

    /**
     * retryCount becomes HttpPoster's tryCount, so it is the total number of attempts;
     * request.getRequest() supplies the body string, which HttpPoster encrypts if a key is set.
     */
    public <T extends RequestDataBase> void execute(final String url,
                                                    final T request, final int retryCount) {
        Log.e("execute", "execute");
        showLoading();
        Callable<String> task = new Callable<String>() {
            @Override
            public String call() {
                // The blocking network call happens inside this task, which execute hands to
                // taskExecutor instead of running itself.
                return HttpPoster.postWithRetry(url, request.getRequest(), retryCount, timeout);
            }
        };
        TaskCallback<String> resultCallback = new TaskCallback<String>() {

            @Override
            public void onFailed(Throwable throwable) {
                GwLog.info(getTag(),"onFailed");
                // Closed here because parseResponse, which closes it on the success path, is not
                // reached on failure.
                dismissLoading();
                notifyFailure(throwable);
            }

            @Override
            public void onSuccess(String result) {
                GwLog.info(getTag(),"onSuccess ");
                parseResponse(result);
            }
        };

        taskExecutor.submit(task, resultCallback);

    }
}
