/*
 * Lists saved accounts from StringPair items, showing the first string of each pair in the
 * tv_userAccount view. Tapping a row's iv_delUserAccount view reports that row's pair to the
 * delete listener.
 */
package gamesdk.platform.core.ui.adapter;

import android.content.Context;
import android.view.View;

import com.mivivan.sdk.utils.ResourceUtils;

import gamesdk.platform.core.listener.OnAccountDeleteListener;
import game.sdk.core.model.StringPair;

import java.util.List;

public class UserAccountAdapter extends SimpleListAdapter<StringPair> {

    private OnAccountDeleteListener listener;

    public UserAccountAdapter(Context context, int layoutRes, List<StringPair> items, OnAccountDeleteListener listener) {
        super(context, layoutRes, items);
        this.listener = listener;
    }

    @Override
    protected void bindData(ViewHolder holder, StringPair item) {
        holder.setText(ResourceUtils.getId(context, "tv_userAccount"), item.first);
        // A new click listener is set on every bind, so a recycled row reports the item it now
        // shows, not the one it was first built for.
        holder.setClickListener(ResourceUtils.getId(context, "iv_delUserAccount"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(item);
            }
        });
    }
}
