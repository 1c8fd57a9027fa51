/*
 * Shows a fixed two-page pairing guide in a RecyclerView, where each page has a title and a step
 * image from the item_view_pairing layout. A tap anywhere on an item calls onClickOutSide. On the
 * second page, a tap on the step image alone calls onShowMe with that page's title and pairing
 * image. Both calls go to one listener that can be set or cleared at any time, because each click
 * reads it afresh.
 */
package com.elvonor.inboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvonor.inboard.R;

public class ViewPairingAdapter extends RecyclerView.Adapter<ViewPairingAdapter.ViewHolder> {
    /**
     * Read on each click, so while it is null taps do nothing.
     */
    private OnViewPairingShowMe onViewPairingListener;
    /**
     * Taken from the parent in onCreateViewHolder; RecyclerView creates a holder before binding
     * it, so onBindViewHolder can rely on it.
     */
    private Context mContext;

    public ViewPairingAdapter(){
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imvParingStep;
        public TextView txvTile;
        public ImageView imvPairing;

        public ViewHolder(View itemView) {
            super(itemView);
            txvTile = (TextView) itemView.findViewById(R.id.txvViewParing);
            imvParingStep = (ImageView) itemView.findViewById(R.id.imvParingStep);
            imvPairing = (ImageView) itemView.findViewById(R.id.imvPairing);
            // Set once per holder and kept across rebinds, unlike the step image's listener, which
            // onBindViewHolder sets or clears for each position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onViewPairingListener != null) {
                        onViewPairingListener.onClickOutSide();
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_view_pairing, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions other than 0 and 1 would be left unbound; getItemCount keeps them from
        // occurring.
        switch (position) {
            case 0:
                holder.txvTile.setText(mContext.getString(R.string.view_pairing_step1_title));
                holder.imvParingStep.setImageResource(R.drawable.onboard_bluetooth_step1);
                // A holder bound to step two before drops its listener, so taps reach onClickOutSide
                holder.imvParingStep.setOnClickListener(null);
                // setOnClickListener had made the image clickable, and a clickable view takes the
                // touch itself, so clearing only the listener would still keep taps from reaching
                // the item.
                holder.imvParingStep.setClickable(false);
                break;
            case 1:
                holder.txvTile.setText(mContext.getString(R.string.view_pairing_step2_title));
                holder.imvParingStep.setImageResource(R.drawable.onboard_bluetooth_step2);
                holder.imvParingStep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onViewPairingListener != null) {
                            onViewPairingListener.onShowMe(holder.txvTile, holder.imvPairing);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases handled in onBindViewHolder.
        return 2;
    }

    public void setOnViewPairingListener(OnViewPairingShowMe onViewPairingShowMe) {
        this.onViewPairingListener = onViewPairingShowMe;
    }

    /**
     * listen for clicks on the pairing step items
     */
    public interface OnViewPairingShowMe {
        void onShowMe(TextView txvTitle, ImageView imvPairing);

        void onClickOutSide();
    }
}
