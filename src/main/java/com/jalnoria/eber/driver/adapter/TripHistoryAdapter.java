/*
 * Shows one list of trips in which some positions are day headers. getItemViewType checks each
 * position against headerPositions, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder reads the same trips entry for both kinds, taking only the date for a header.
 * Trip rows show the rider's name, the time and the total with its currency in front, and a tap
 * opens TripHistoryDetailActivity with the trip's id, currency and unit.
 */
package com.jalnoria.eber.driver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.driver.TripHistoryDetailActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.TripDetailResponse;
import com.yella.driver.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The trip history: a day header at each position in headerPositions, a trip everywhere else.
 * A tap on a trip opens its detail.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TRIP = 1;

    private final Activity activity;
    private final ArrayList<TripDetailResponse> trips;
    /**
     * Holds indexes into trips, not offsets: position 3 in this set makes trips.get(3) a header
     * row that shows that entry's date.
     */
    private final TreeSet<Integer> headerPositions;

    public TripHistoryAdapter(Activity activity, ArrayList<TripDetailResponse> trips,
                              TreeSet<Integer> headerPositions) {
        this.activity = activity;
        this.trips = trips;
        this.headerPositions = headerPositions;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? TYPE_HEADER : TYPE_TRIP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_trip_history_header,
                    parent, false));
        }
        return new TripViewHolder(inflater.inflate(R.layout.item_trip_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both kinds index trips directly, so getItemCount counts headers and trips alike.
        TripDetailResponse trip = trips.get(position);
        // The holder class, fixed by getItemViewType, picks the branch; a header uses no field
        // except the date.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).dateView.setText(trip.getDate());
        } else {
            TripViewHolder tripHolder = (TripViewHolder) holder;
            tripHolder.nameView.setText(trip.getUserFirstName() + " " + trip.getUserLastName());
            tripHolder.timeView.setText(trip.getTripTime());
            tripHolder.totalView.setText(trip.getCurrency() + trip.getTotal());
        }
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    /**
     * Static because it needs nothing from the adapter, while TripViewHolder is an inner class so
     * it can reach activity and trips.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final MyFontTextView dateView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            dateView = (MyFontTextView) itemView.findViewById(R.id.tvHistoryHeaderDate);
        }
    }

    private class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final MyFontTextView nameView, timeView, totalView;

        TripViewHolder(View itemView) {
            super(itemView);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvHistoryClientName);
            timeView = (MyFontTextView) itemView.findViewById(R.id.tvHistoryTripTime);
            totalView = (MyFontTextView) itemView.findViewById(R.id.tvHistoryTotal);
            // Each holder is its own listener, set once at creation, so the trip is looked up by
            // position at click time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position when clicked, not the position
            // it was bound at.
            TripDetailResponse trip = trips.get(getAdapterPosition());
            Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
            intent.putExtra("trip_id", trip.getTripId());
            intent.putExtra("currency", trip.getCurrency());
            intent.putExtra("unit", trip.getUnit());
            activity.startActivity(intent);
            // Slides right-in and left-out, the reverse of the pair AddVehicleDetailActivity uses
            // when it finishes.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
