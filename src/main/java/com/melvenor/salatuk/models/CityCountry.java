/*
 * Three strings fixed at construction, with no setters. The constructor checks nothing, so a null
 * argument comes back as null from its getter.
 */
package com.melvenor.salatuk.models;

/** A city name with its country, as listed by ConnexionBD.getCities. */
public class CityCountry {
    private String name;
    private String countryCode;
    private String countryName;

    public CityCountry(String name, String countryCode, String countryName) {
        this.name = name;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}
