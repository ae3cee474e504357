/*
 * Shows each media item as a row with its cover picture and its id as text, and marks at most one
 * row as selected. setData and setSelected both redraw every row, and onBindViewHolder reads the
 * current list and selection on each bind.
 */
package com.lanravio.service.main.post.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fanstracker.like.follower.fans.app.R;
import com.lanravio.service.data.bean.reponse.FeedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts the user added: cover picture (the placeholder for "default") and link; one row is
 * selected.
 */
public class PostMediaAdapter extends RecyclerView.Adapter<PostMediaAdapter.Holder> {
    /**
     * Starts empty so getItemCount returns 0 before setData is called.
     */
    private List<FeedTask.Media> data = new ArrayList<>();
    /**
     * -1 matches no position, so no row is marked until setSelected is given a real index.
     */
    private int selected = -1;

    public void setData(List<FeedTask.Media> data) {
        // Keeps the caller's list object itself rather than a copy.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_media, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FeedTask.Media media = data.get(position);
        // A picture of "default" is passed as a null URI, so no image is loaded for that row.
        holder.picture.setImageURI("default".equals(media.getPicture()) ? null : media.getPicture());
        holder.link.setText(media.getId());
        // Only the row whose position equals selected is set selected; all others are cleared
        // because views are recycled.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView picture;
        final TextView link;

        Holder(View view) {
            super(view);
            picture = view.findViewById(R.id.post_media_picture);
            link = view.findViewById(R.id.post_media_link);
        }
    }
}
