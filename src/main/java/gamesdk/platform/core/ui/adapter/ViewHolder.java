/*
 * Row holder that inflates a layout once, tags the root view with itself and caches child views by
 * id, so recycled rows skip repeated findViewById calls. Setters return the holder so calls can be
 * chained.
 */
package gamesdk.platform.core.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> viewCache = new SparseArray<>();
    private View itemView;
    private int position;
    /*实际对应data*/
    Object data;

    protected ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        // The layout is inflated against parent for its layout params but not attached to it; the
        // tag links the view back to this holder.
        itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        itemView.setTag(this);
    }

    static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutRes, position);
        } else {
            // A recycled view must have come from this class, because its tag is cast to
            // ViewHolder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    protected <T extends View> T findView(int id) {
        // A cache miss looks the id up in the row and stores the result.
        View view = viewCache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            viewCache.put(id, view);
        }
        // The cast is unchecked, so the caller's target type must match the real view class or a
        // ClassCastException follows.
        return (T) view;
    }

    public ViewHolder setClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setText(int id, CharSequence text) {
        TextView view = findView(id);
        view.setText(text);
        return this;
    }

    public View getItemView() {
        return itemView;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
