/*
 * Supplies a list view with spot rows, each showing a name, a description and an icon chosen by
 * the spot's type. getView inflates the row layout only when no recycled view is passed in, and
 * caches the row's three child views in a ViewHolder stored as its tag, so reused rows skip the
 * lookups. The list is kept in a static field, so every instance reads the list given to the most
 * recently built adapter.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvadex.pigspotter.com.R;

import java.util.ArrayList;

public class SpotAdapter extends BaseAdapter {

    private static ArrayList<SpotItem> spots;

    private final LayoutInflater inflater;
    /**
     * Indexed by type minus one, so type 1 maps to speed and type 5 to accident. A type of 0, or
     * one above 5, makes getView throw ArrayIndexOutOfBoundsException.
     */
    private final Integer[] spotIcons = {R.drawable.speed, R.drawable.camera, R.drawable.block,
                                            R.drawable.crime, R.drawable.accident};

    SpotAdapter(Context context, ArrayList<SpotItem> results) {
        spots = results;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return spots.size();
    }

    @Override
    public Object getItem(int i) { return spots.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    static class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        ImageView photoView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_details_view, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.description);
            viewHolder.photoView = (ImageView) view.findViewById(R.id.photo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(spots.get(i).getName());
        String description = spots.get(i).getDescription();
        viewHolder.descriptionView.setText(description);
        // Spot types start at 1
        viewHolder.photoView.setImageResource(spotIcons[spots.get(i).getType() - 1]);
        return view;
    }

}
