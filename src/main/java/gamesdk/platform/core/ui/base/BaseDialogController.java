/*
 * Base for objects that fill a dialog's content and handle its clicks. initView inflates the
 * layout named by getLayoutName, sets it as the dialog content and then lets the subclass bind its
 * views. It finally sets the title when getTitle names a string and the layout has a tv_title
 * view. Views are found by resource name inside the inflated root, so findView only works after
 * initView.
 */
package gamesdk.platform.core.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivivan.sdk.utils.ResourceUtils;

public abstract class BaseDialogController implements View.OnClickListener {

    protected Activity activity;
    protected Dialog dialog;

    private View rootView;

    public BaseDialogController(Activity activity, Dialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
    }

    /**
     * The id is a string resource name, not a numeric id.
     */
    public String getString(String id) {
        return ResourceUtils.getString(activity, id);
    }

    public void initView() {
        rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, getLayoutName()), null);
        dialog.setContentView(rootView);
        bindViews();
        TextView title;
        // getTitle gives a resource name, which is looked up to get the text that is shown.
        if (!TextUtils.isEmpty(getTitle()) && (title = findView("tv_title")) != null)
            title.setText(getString(getTitle()));
    }

    protected abstract void bindViews();

    protected abstract String getLayoutName();

    protected String getTitle() {
        return "";
    }

    public <T extends View> T findView(String viewName) {
        return (T) ResourceUtils.findViewByName(rootView, activity, viewName);
    }

    public int findId(String name) {
        return ResourceUtils.getId(activity, name);
    }

    /**
     * 关闭Dialog
     */
    protected void closeDialog() {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
