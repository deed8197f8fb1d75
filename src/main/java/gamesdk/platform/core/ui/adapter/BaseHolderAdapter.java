/*
 * ListView adapter base that copies the item list and, when footerVisible is set, appends one
 * extra row showing a progress spinner. Row type 0 is a data row, built by createViewHolder and
 * filled by bindData; type 1 is the footer. Positions at or past items.size() are footer
 * positions, so getItem returns null there and isEnabled is false.
 */
package gamesdk.platform.core.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHolderAdapter<T, H extends ViewHolder> extends BaseAdapter {

    protected final List<T> items;
    protected final Context context;
    protected final int layoutRes;
    protected boolean footerVisible = false;

    public BaseHolderAdapter(Context context, int layoutRes, List<T> items) {
        // The adapter keeps its own copy, so later changes to the caller's list are not seen; a
        // null list becomes an empty one.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    protected abstract void bindData(H holder, T item);

    private View createFooterView(View convertView, ViewGroup parent) {
        View converted = convertView;
        // A footer view is only created when none is passed in; ListView recycles per view type,
        // so a recycled view here is an earlier footer.
        if (converted == null) {
            FrameLayout footerView = new FrameLayout(context);
            /*用来显示进度条的*/
            footerView.setForegroundGravity(Gravity.CENTER);
            footerView.addView(new ProgressBar(context));
            converted = footerView;
        }
        return converted;
    }

    @Override
    public int getCount() {
        // With 5 items and the footer visible the count is 6, and position 5 is the footer.
        return !footerVisible ? items.size() : items.size() + 1;
    }

    @Override
    public T getItem(int position) {
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep data rows and the footer from being recycled into each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H holder = createViewHolder(position, convertView, parent);
            T entityProvider = getItem(position);
            bindData(holder, entityProvider);
            // The item is stored on the holder after bindData, so the holder keeps the item for
            // this row.
            holder.setData(entityProvider);
            return holder.getItemView();
        }
        return createFooterView(convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return position < items.size();
    }
}
