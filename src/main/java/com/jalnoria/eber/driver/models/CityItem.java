package com.jalnoria.eber.driver.models;

/**
 * A city of the city list: its name and id.
 */
public class CityItem {

    private String cityName;
    private String id;

    public CityItem(String cityName, String id) {
        this.cityName = cityName;
        this.id = id;
    }
}
