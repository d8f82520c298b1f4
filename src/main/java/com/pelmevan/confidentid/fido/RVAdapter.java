/*
 * Shows a list of StoreItem entries as cards in a RecyclerView and lets each card toggle its
 * item's selected flag on tap. The adapter holds the list and a listener. onCreateViewHolder
 * inflates rv_item and gives each holder both of them, so the holder's click handler reads and
 * writes the adapter's list directly. A tap flips the flag and repaints the card: yellow with a
 * check mark, or white with a plus. It then reports the position and direction to the listener.
 * onBindViewHolder rebuilds the same look from the stored flag, so a recycled card matches its new
 * item.
 */
package com.pelmevan.confidentid.fido;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder> {

    private RecyclerViewClickListener mListener;
    public interface RecyclerViewClickListener {
        /**
         * addPurchase is true when the tap selected the item and false when it cleared it.
         */
        void onClick(View v, int position, boolean addPurchase);
    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder  {
        CardView cv;
        TextView storeitemName;
        TextView storeitemAge;
        ImageView storeitemPhoto;
        ImageView storeitemChecked;

        private RecyclerViewClickListener mListener;

        PersonViewHolder(View itemView, RecyclerViewClickListener listener, RVAdapter adapter) {
            super(itemView);

            this.mListener = listener;

            cv = itemView.findViewById(R.id.cv);
            storeitemName = itemView.findViewById(R.id.storeitem_name);
            storeitemPhoto = itemView.findViewById(R.id.storeitem_photo);
            storeitemChecked = itemView.findViewById(R.id.storeitem_checked);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because one holder is reused for many items.
                    int apos = getAdapterPosition();
                    Log.d("apos=",String.valueOf(apos));
                    if (!adapter.storeItems.get(apos).isSelected()) {
                        v.setBackgroundColor(Color.YELLOW);
                        storeitemChecked.setImageResource(R.drawable.checked_symbol);
                        // When selecting, the listener runs while the flag is still false. In the
                        // else branch the flag is cleared before the listener runs.
                        mListener.onClick(v, apos, true);
                        adapter.storeItems.get(getAdapterPosition()).setSelected(true);
                    } else {
                        v.setBackgroundColor(Color.WHITE);
                        storeitemChecked.setImageResource(R.drawable.ic_plus);
                        adapter.storeItems.get(apos).setSelected(false);
                        mListener.onClick(v, apos, false);
                    }
                }
            });
        }

        /**
         * Produces the same look as the click handler. Bind calls it so a reused view does not
         * keep the previous item's colour or icon.
         */
        public void updateItem(boolean isSelected) {
            if (isSelected) {
                itemView.setBackgroundColor(Color.YELLOW);
                storeitemChecked.setImageResource(R.drawable.checked_symbol);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                storeitemChecked.setImageResource(R.drawable.ic_plus);
            }
        }
    }
    /**
     * The constructor stores the caller's list reference, so selection flags written here are seen
     * by whoever passed the list in.
     */
    List<StoreItem> storeItems;

    RVAdapter(List<StoreItem> storeItems, RecyclerViewClickListener itemListener){
        this.storeItems = storeItems;
        this.mListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return storeItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
        personViewHolder.storeitemName.setText(storeItems.get(i).name);
        personViewHolder.storeitemPhoto.setImageResource(storeItems.get(i).photoId);
        // Reads selection from the model rather than the view, so scrolling keeps each card's
        // state.
        personViewHolder.updateItem(storeItems.get(i).isSelected());
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v, mListener, this);
        return pvh;
    }
}
