/*
 * Adapts a list of Tweet objects to list-view rows, each showing the name, screen name, text and
 * date. getView inflates the row layout only when no recycled view is passed in, and keeps the
 * four TextViews in a ViewHolder stored as the view's tag, so reused rows only have their text
 * reset. The list lives in a static field shared by all instances, so building a second adapter
 * also changes the rows the first one reports.
 */
package com.jalvadex.pigspotter.co.za;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvadex.pigspotter.com.R;

import java.util.ArrayList;

public class TweetAdapter extends BaseAdapter {

    /**
     * Shared by every TweetAdapter; each constructor call replaces it.
     */
    private static ArrayList<Tweet> tweets;

    private final LayoutInflater inflater;

    TweetAdapter(Context context, ArrayList<Tweet> results) {
        tweets = results;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tweets.size();
    }

    @Override
    public Object getItem(int i) { return tweets.get(i); }

    @Override
    public long getItemId(int i) { return i; }

    static class ViewHolder {
        TextView usernameView;
        TextView screenNameView;
        TextView textView;
        TextView dateView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.tweet_details_view, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.usernameView = (TextView) view.findViewById(R.id.username);
            viewHolder.screenNameView = (TextView) view.findViewById(R.id.screenname);
            viewHolder.textView = (TextView) view.findViewById(R.id.text);
            viewHolder.dateView = (TextView) view.findViewById(R.id.date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.usernameView.setText(tweets.get(i).getUsername());
        viewHolder.screenNameView.setText(tweets.get(i).getScreenName());
        String description = tweets.get(i).getText();
        viewHolder.textView.setText(description);
        viewHolder.dateView.setText(tweets.get(i).getDate());
        return view;
    }

}
