/*
 * Lists favourite stations as single-line text rows, showing each station's short title instead of
 * ArrayAdapter's default toString text.
 */
package com.rennevio.velibco.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennevio.velibco.model.StationItem;

import java.util.List;

public class WidgetSelectAdapter extends ArrayAdapter<StationItem>
{
    public WidgetSelectAdapter(Context context, List<StationItem> favoris)
    {
        super(context, android.R.layout.simple_list_item_1, favoris);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent class inflates or reuses android's simple_list_item_1, whose root is a
        // TextView, so the cast holds; its text is then overwritten.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitleCourt(getContext()));
        return view;
    }
}
