/*
 * Holds one day's times as text, together with a date. It only stores and returns what callers
 * set, with no parsing or checking, so a field never set reads as null. Six times are kept, with
 * shorouq as sunrise, so the seven-item list from CalculatePrayerTimes has no slot here for
 * sunset.
 */
package com.lanvenor.muslimapp.database.model;

/** One day's prayer times as display text, e.g. "4:35 AM". */
public class DayTimes {
    private String date;
    private String fajr;
    private String shorouq;
    private String duhur;
    private String asr;
    private String maghrib;
    private String isha;

    public void setDate(String date) {
        this.date = date;
    }

    public String getFajr() {
        return fajr;
    }

    public void setFajr(String fajr) {
        this.fajr = fajr;
    }

    public String getShorouq() {
        return shorouq;
    }

    public void setShorouq(String shorouq) {
        this.shorouq = shorouq;
    }

    public String getDuhur() {
        return duhur;
    }

    public void setDuhur(String duhur) {
        this.duhur = duhur;
    }

    public String getAsr() {
        return asr;
    }

    public void setAsr(String asr) {
        this.asr = asr;
    }

    public String getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(String maghrib) {
        this.maghrib = maghrib;
    }

    public String getIsha() {
        return isha;
    }

    public void setIsha(String isha) {
        this.isha = isha;
    }
}
