/*
 * Shows a list of vehicles in a RecyclerView, one row per Vehicle, and forwards taps to two
 * abstract callbacks that a subclass supplies. The list is kept by reference, so selectVehicle
 * rewrites each vehicle's selected flag in place and rebinds every row, which is how the check
 * mark moves. A tap anywhere on a row reports its position, id and approval flag, while a tap on
 * the edit icon reports only the id.
 */
package com.jalnoria.eber.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.Vehicle;
import com.yella.driver.R;

import java.util.ArrayList;

/**
 * The provider's vehicles; the current one is marked. A tap on a row picks it, the edit icon edits it.
 */
public abstract class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy, so edits made to it elsewhere appear here once a
     * notify call rebinds the rows.
     */
    private final ArrayList<Vehicle> vehicles;

    public VehicleListAdapter(Context context, ArrayList<Vehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    public abstract void onVehicleSelected(int pos, String id, boolean isApproved);

    public abstract void onEditVehicle(String id);

    /**
     * Marks the vehicle at pos as the only current one.
     */
    public void selectVehicle(int pos) {
        for (int i = 0; i < vehicles.size(); i++) {
            // Exactly one flag ends up true when pos is in range. For example, pos 1 of 3 gives
            // false, true, false, while an out-of-range pos clears them all.
            vehicles.get(i).setSelected(i == pos);
        }
        // Any row may have changed, so the whole list is rebound instead of one item.
        notifyDataSetChanged();
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        Vehicle vehicle = vehicles.get(position);
        holder.nameView.setText(vehicle.getName());
        holder.modelView.setText(vehicle.getModel());
        holder.plateNoView.setText(vehicle.getPlateNo());
        // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift as the
        // mark moves.
        holder.selectedView.setVisibility(vehicle.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final MyFontTextView nameView, modelView, plateNoView;
        private final ImageView selectedView;

        VehicleViewHolder(View itemView) {
            super(itemView);
            nameView = (MyFontTextView) itemView.findViewById(R.id.tvVehicleName);
            modelView = (MyFontTextView) itemView.findViewById(R.id.tvVehicleModel);
            plateNoView = (MyFontTextView) itemView.findViewById(R.id.tvVehiclePlateNo);
            selectedView = (ImageView) itemView.findViewById(R.id.ivVehicleSelected);
            itemView.setOnClickListener(this);
            // One listener serves both the row and its edit icon, and onClick tells them apart by
            // view id.
            itemView.findViewById(R.id.ivEditVehicle).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // A tap can arrive after the row was removed or rebound, and indexing the list with -1
            // would throw.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Vehicle vehicle = vehicles.get(pos);
            if (view.getId() == R.id.ivEditVehicle) {
                onEditVehicle(vehicle.getId());
            } else {
                onVehicleSelected(pos, vehicle.getId(), vehicle.isApproved());
            }
        }
    }
}
