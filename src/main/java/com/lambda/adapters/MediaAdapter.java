/*
 * Binds a list of saved MediaItem entries to rows that show a display name and a thumbnail loaded
 * by Glide from the item's file path. Each row keeps a ViewHolder in its tag, which also remembers
 * the id of the item it last showed. That id lets getView skip reloading the thumbnail when a
 * recycled row is asked to show the same item again. setItems and removeItem change the backing
 * list and trigger a redraw.
 */
package com.lambda.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lambda.models.MediaItem;
import com.lambdallc.videodownloader.forfacebook.R;

import java.io.File;
import java.util.ArrayList;

public final class MediaAdapter extends BaseAdapter {

    private ArrayList<MediaItem> items;
    private final LayoutInflater inflater;
    private final Context context;
    static class ViewHolder {
        TextView nameView;
        ImageView thumbnailView;
        /**
         * Id of the media item this row last showed; getView compares it to decide whether the
         * loaded thumbnail can be kept.
         */
        long itemId;
    }

    public MediaAdapter(Context context, ArrayList<MediaItem> items) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the MediaItem's own id, so a row's id follows its item rather than its position in
        // the list.
        return getItem(i).getId();
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        MediaItem item = getItem(pos);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.listitem, viewGroup, false);
            holder = new ViewHolder();
            holder.thumbnailView = view.findViewById(R.id.media_thumbnail);
            holder.nameView = view.findViewById(R.id.media_display_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Optimization: if the tag contains the same media item as the one to be displayed,
            // keep working with the view. It has been recycled perhaps.
            if (holder.itemId == item.getId()) {
                // Only the name is checked and refreshed on this path; the thumbnail is left as
                // already loaded.
                if (!holder.nameView.getText().toString().equals(item.getDisplayName())) {
                    holder.nameView.setText(item.getDisplayName());
                }
                return view;
            }
        }
        holder.itemId = item.getId();
        TextView nameView = holder.nameView;
        ImageView iconView = holder.thumbnailView;
        nameView.setText(item.getDisplayName());
        // Clears the old bitmap so a reused row doesn't show the previous item's image while Glide
        // loads; thumbnail(0.1f) first shows a preview at a tenth of the full size.
        iconView.setImageBitmap(null);
        Glide.with(context).load(Uri.fromFile(new File(item.getPath()))).thumbnail(0.1f).into(iconView);
        return view;
    }

    @Override
    public MediaItem getItem(int pos) {
        return items.get(pos);
    }

    public void removeItem(MediaItem item) {
        // ArrayList removal matches by equals, so nothing is removed when the item is absent; the
        // list is redrawn either way.
        items.remove(item);
        notifyDataSetChanged();
    }
}
