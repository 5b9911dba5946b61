/*
 * Feeds a grid or list view from a list of GridViewItem records. For each position it inflates one
 * row holding a thumbnail shown through Universal Image Loader, the item text (or a placeholder
 * when the text is empty), and an MM/dd/yyyy date built from the timestamp in seconds. The list is
 * kept by reference, so changes made to it appear on later getView calls.
 */
package com.calmetro.bugshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context mContext;

    private GridViewItem tempGridViewItem;
    private LayoutInflater layoutInflater;

    protected ImageLoader imageLoader;
    private List<GridViewItem> list;

    public GridAdapter(Context context, List<GridViewItem> list) {
        this.mContext = context;
        this.imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader singleton with its default configuration whenever an
        // adapter is built; getView depends on that singleton being ready.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (layoutInflater != null) {
            // convertView is ignored, so each call inflates a fresh row; view stays null only when
            // there is no inflater.
            view = layoutInflater.inflate(R.layout.list_item_layout, null);
            ImageView thumbView = (ImageView) view.findViewById(R.id.thumb);
            TextView textView = (TextView) view.findViewById(R.id.text);
            TextView timestampView = (TextView) view.findViewById(R.id.timestamp);

            tempGridViewItem = list.get(position);

            ImageLoader.getInstance().displayImage(tempGridViewItem.thumb, thumbView);
            // An empty string switches to the no_text resource; text must be non-null for equals
            // to run.
            textView.setText(tempGridViewItem.text.equals("") ? mContext.getResources().getString(R.string.no_text) : tempGridViewItem.text);
            // The 1000L literal widens the multiply to long, so 1500000000 seconds becomes
            // 1500000000000 ms without int overflow.
            timestampView.setText(getDate(tempGridViewItem.timestamp * 1000L));
        }
        return view;
    }

    private String getDate(long timeStamp) {

        // Returned unchanged if building or formatting the date throws.
        String t = "xx";
        try {
            // Formats in the device's default locale and time zone.
            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date netDate = new Date(timeStamp);
            t = sdf.format(netDate);
        } catch (Exception ignored) {
        }
        return t;
    }
}
