/*
 * Binds one row per DailyEarning in the given list. Each row shows the date, and the currency
 * joined straight onto the amount, so "$" and "12.5" show as "$12.5". The adapter keeps the
 * caller's list object, so changes the caller makes show after a RecyclerView notify call. A
 * subclass supplies onItemClick, which each row's click listener calls with that row's date.
 */
package com.jalnoria.eber.driver.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.DailyEarning;
import com.yella.driver.R;

import java.util.ArrayList;

/**
 * The days of a weekly statement; a tapped row hands its date to onItemClick.
 */
public abstract class DailyEarningAdapter extends RecyclerView.Adapter<DailyEarningAdapter.ViewHolder> {

    private final ArrayList<DailyEarning> dailyEarnings;

    public DailyEarningAdapter(ArrayList<DailyEarning> dailyEarnings) {
        this.dailyEarnings = dailyEarnings;
    }

    public abstract void onItemClick(String date);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_earning, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener below can capture this row's earning. The listener is replaced on
        // every bind, so a recycled view never reports the date of an earlier row.
        final DailyEarning earning = dailyEarnings.get(position);
        holder.dateView.setText(earning.getDate());
        holder.amountView.setText(earning.getCurrency() + earning.getAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(earning.getDate());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dailyEarnings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MyFontTextView dateView, amountView;

        ViewHolder(View itemView) {
            super(itemView);
            dateView = (MyFontTextView) itemView.findViewById(R.id.tvDailyDate);
            amountView = (MyFontTextView) itemView.findViewById(R.id.tvDailyAmount);
        }
    }
}
