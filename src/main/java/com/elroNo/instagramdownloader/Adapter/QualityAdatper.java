/*
 * Each row inflates item_quality and shows one My_Model's quality text. The adapter holds the
 * caller's list itself, not a copy, so later edits to it appear only once the owner notifies the
 * adapter. Binding attaches a click handler that passes the row's view, model, position and holder
 * to the listener.
 */
package com.elroNo.instagramdownloader.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elroNo.instagramdownloader.Model.My_Model;
import com.elroNo.instagramdownloader.R;

import java.util.ArrayList;

/** Lists the sizes of an image post, a row each showing its quality; a tap hands the row to the listener. */
public class QualityAdatper extends RecyclerView.Adapter<QualityAdatper.OriginalViewHolder> {
    private final Context context;
    private final ArrayList<My_Model> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, My_Model obj, int position, OriginalViewHolder holder);

        void hideDescriptionLayout();

        void getFirstUrl(String str);
    }

    public QualityAdatper(Context context, ArrayList<My_Model> items, String type) {
        this.context = context;
        this.items = items;
    }

    /**
     * Can be set or replaced at any time, because the handler reads this field on each tap; with
     * none set, a tap does nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView quality;

        public OriginalViewHolder(View view) {
            super(view);
            quality = view.findViewById(R.id.quality);
        }
    }

    @NonNull
    @Override
    public OriginalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final OriginalViewHolder holder, final int position) {
        // The model and position are captured when the row is bound, so a tap reports what the row
        // showed at its last bind.
        final My_Model obj = items.get(position);
        holder.quality.setText(obj.getQuality());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, obj, position, holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
