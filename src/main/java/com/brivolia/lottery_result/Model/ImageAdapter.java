/*
 * Fills grid cells from a list of saved results. Each cell shows the result's name and an image
 * that Picasso loads from the stored address, with a placeholder shown first. A tap on the image
 * and a tap on the name reach two separate listener methods, each given the cell's position at tap
 * time.
 */
package com.brivolia.lottery_result.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolia.lottery_result.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each saved result as its image over its name. A tap on either is handed to the listener
 * with the item's position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    private final Context mContext;
    /**
     * Kept as given, so size and binding read the caller's list as it stands when asked.
     */
    private final List<UploadOldResult> mUploads;
    /**
     * Null until setOnItemClickListener is called; taps before then are ignored.
     */
    private OnItemClickListener mListener;

    public ImageAdapter(Context context, List<UploadOldResult> uploads) {
        mContext = context;
        mUploads = uploads;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        UploadOldResult upload = mUploads.get(position);
        holder.textViewName.setText(upload.getName());
        // Picasso cancels an earlier load into this recycled ImageView, so an old item's image
        // can't land on the new one; the placeholder shows meanwhile.
        Picasso.get().load(upload.getmImageUrl()).placeholder(R.drawable.lottery_place_holder).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return mUploads.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName;
        public ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.text_view_name);
            imageView = itemView.findViewById(R.id.image_view_upload);
            imageView.setOnClickListener(v -> {
                // Read at tap time, so items added above since binding don't shift the answer.
                // NO_POSITION, seen while the item is removed or laid out anew, drops the tap.
                int position = getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position);
                }
            });
            textViewName.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onTextViewClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onTextViewClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
