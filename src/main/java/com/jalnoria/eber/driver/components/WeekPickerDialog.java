/*
 * Builds a titleless dialog listing the weeks of one year as WeekUtils returns them, and reports
 * either the picked WeekItem or a close press to abstract callbacks. Each row shows the first two
 * dates of a week in yyyy-MM-dd form. The rows keep the order and indices of the week list.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnoria.eber.driver.models.WeekItem;
import com.jalnoria.eber.driver.utils.WeekUtils;
import com.yella.driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the weeks of the given year as "start - end"; a tap hands that week on.
 */
public abstract class WeekPickerDialog extends Dialog {

    public WeekPickerDialog(Context context, int year) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_week_picker);
        // Kept final because the click listener below indexes this same list.
        final List<WeekItem> weekItems = new WeekUtils().getWeeks(year);
        // One formatter serves every row, since all formatting happens here on one thread.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<String> rows = new ArrayList<>();
        for (WeekItem item : weekItems) {
            // Dates 0 and 1 are taken as the week's start and end, so a WeekItem with fewer than
            // two dates would throw here.
            rows.add(format.format(item.getDates().get(0)) + " - "
                    + format.format(item.getDates().get(1)));
        }
        ListView lvWeek = (ListView) findViewById(R.id.lvWeek);
        lvWeek.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, rows));
        lvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes weekItems directly, which holds because rows were added
                // in the same order.
                onWeekPicked(weekItems.get(position));
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the list tap, this does not dismiss the dialog, and the subclass handles
                // it.
                onClose();
            }
        });
    }

    public abstract void onWeekPicked(WeekItem item);

    public abstract void onClose();
}
