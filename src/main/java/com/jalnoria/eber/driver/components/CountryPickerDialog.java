/*
 * Shows a titleless dialog with one text row per country, made from its name and phone code, and
 * reports a tap through onCountrySelected. The row strings are built once in the constructor, so
 * later changes to the countries list do not show, although the callback still receives that same
 * list.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnoria.eber.driver.models.Country;
import com.yella.driver.R;

import java.util.ArrayList;

/**
 * Lists the countries with their phone codes; a tap hands its position and the list on.
 */
public abstract class CountryPickerDialog extends Dialog {

    public CountryPickerDialog(Context context, final ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_picker);
        ArrayList<String> rows = new ArrayList<>();
        for (Country country : countries) {
            // For example, a country named Kenya with code +254 becomes "Kenya (+254)".
            rows.add(country.getCountryName() + " (" + country.getCountryPhoneCode() + ")");
        }
        ListView lvCountry = (ListView) findViewById(R.id.lvCountry);
        lvCountry.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, rows));
        lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows and countries share indices, so position picks the matching Country out of
                // the list passed back.
                onCountrySelected(position, countries);
            }
        });
    }

    public abstract void onCountrySelected(int position, ArrayList<Country> countryList);
}
