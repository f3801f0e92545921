/*
 * Holds a city's name, position, country and languages; only latitude and longitude can change
 * after construction. Nothing is validated, and the languages list is stored as given, so later
 * changes to the caller's list show through getLanguages.
 */
package com.melvenor.salatuk.models;

import java.util.List;

/**
 * A row of the cities table with its country. Time zone and altitude are read through
 * ConnexionBD.getTimeZoneAndAltitude, so they are not kept here.
 */
public class City {
    private String name;
    private double latitude;
    private double longitude;
    private String countryCode;
    private String countryName;
    /**
     * Kept by reference and may be null if the caller passed null.
     */
    private List<String> languages;

    public City(String name, double latitude, double longitude, String countryCode, String countryName,
                double timezone, int altitude, List<String> languages) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.languages = languages;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public List<String> getLanguages() {
        return languages;
    }
}
