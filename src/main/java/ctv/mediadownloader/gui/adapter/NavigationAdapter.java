/*
 * Adapts an array of icons into list rows, each row a bare ImageView sized by the list.
 */
package ctv.mediadownloader.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * The drawer's rows: one icon each, in the order given.
 */
public class NavigationAdapter extends ArrayAdapter<Drawable> {

    public NavigationAdapter(Context context, int resource, Drawable[] icons) {
        super(context, resource, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast holds only while every row in this list
        // comes from this method.
        ImageView view = (ImageView) convertView;
        if (view == null) view = new ImageView(getContext());
        view.setImageDrawable(getItem(position));
        return view;
    }
}
