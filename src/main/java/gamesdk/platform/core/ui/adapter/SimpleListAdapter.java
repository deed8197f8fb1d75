/*
 * Adapter base whose rows use the plain ViewHolder, reusing a recycled row's holder or inflating
 * layoutRes when there is none; subclasses only write bindData.
 */
package gamesdk.platform.core.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseHolderAdapter<T, ViewHolder> {


    public SimpleListAdapter(Context context, int layoutRes, List<T> items) {
        super(context, layoutRes, items);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent, layoutRes, position);
    }
}
