/*
 * Snapshot of one bike station parsed from JSON, keeping the raw JSON text so it can be rebuilt.
 * Distance is the only field changed after construction; callers set it and compareTo sorts
 * stations nearest first. The helpers format the data for display: a title that a user-chosen name
 * from the "PrefsName" preferences can override, a short title with the id prefix removed, the
 * address without a repeated title, the age of the last update, and the distance to a location.
 */
package com.rennevio.velibco.model;

import android.content.Context;
import android.location.Location;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;
import com.rennevio.velibco.utils.Utils;
import com.rennevio.velibco.view.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StationItem implements Serializable, Comparable<StationItem> {

    private static final long serialVersionUID = 9025224096570954118L;

    private final double longitude;
    private final double latitude;
    private final String adresse;
    private final String title;
    private final boolean bonus;
    private final boolean open;
    private final boolean banking;
    private String id = "";

    private final int numberAvailableBikesStands;
    private final long lastUpdate;
    private final int numberAvailableBikes;
    private double distance;

    private final String jsonCache;

    /**
     * Constructeur station
     * @param station JSON de la station
     */
    public StationItem(JSONObject station) {
        // Kept as a String so the object stays Serializable; getJsonCache parses it again on
        // demand.
        jsonCache = station.toString();
        // The station JSON needs a "position" object; missing lat and lng strings default to "0".
        latitude = Double.parseDouble(station.optJSONObject("position").optString("lat", "0"));
        longitude = Double.parseDouble(station.optJSONObject("position").optString("lng", "0"));
        id = station.optString("number");
        adresse = station.optString("address", "").toLowerCase();
        title = station.optString("name");
        bonus = station.optBoolean("bonus");
        banking = station.optBoolean("banking");
        // Open unless the status equals CLOSED in any case; a missing status counts as open.
        open = !station.optString("status", "").toUpperCase().equals("CLOSED");
        numberAvailableBikesStands = station.optInt("available_bike_stands", 0);
        numberAvailableBikes = station.optInt("available_bikes", 0);
        lastUpdate = station.optLong("last_update", 0);
    }

    /**
     * Utilisé pour arrondir à x chiffres après la virgule
     */
    public static float round(float d, int decimal) {
        return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @Override
    public int compareTo(StationItem station) {
        if (this.distance < station.distance) {
            return -1;
        } else if (this.distance == station.distance) {
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Uses the short title without a context, so a user-chosen name is ignored. With id "2010",
     * title "2010 - PLACE X" and address "place x - 12 rue y", the result is "12 rue y"; an
     * address equal to the short title gives "".
     */
    public String getAdresse() {
        String adrTemp = (getTitleCourt(null) + " - ").toLowerCase();
        if (adresse.startsWith(adrTemp)) {
            return adresse.replace(adrTemp, "");
        } else if (adresse.equals(getTitleCourt(null).toLowerCase())) {
            return "";
        } else {
            return adresse;
        }
    }

    public String getDateString(Context ctx) {
        return getDateString(Calendar.getInstance(), ctx);
    }

    /**
     * lastUpdate is in milliseconds. An age over 23 hours shows a date, 1 to 23 hours shows hours,
     * and anything less shows minutes, clamped to 0 for timestamps in the future. The plural "s"
     * is left off when the count is exactly 1.
     */
    public String getDateString(Calendar now, Context ctx) {
        String time;
        Calendar calendarTemp = (Calendar) now.clone();
        calendarTemp.setTimeInMillis(lastUpdate);

        int hoursAgo = (int) Utils.hoursBetween(calendarTemp, now);
        if (hoursAgo > 23) {
            time = DateFormat.format("dd'/'MM'/'yyyy", lastUpdate).toString();
        } else if (hoursAgo >= 1) {
            time = ctx.getString(R.string.textIlya) + " " + hoursAgo + " "
                    + ctx.getString(R.string.timeHeure)
                    + (hoursAgo == 1 ? "" : "s") + " " + ctx.getString(R.string.textIlyaAfter);
        } else {
            int count = (int) Utils.minutesBetween(calendarTemp, now);
            if (count < 0) {
                count = 0;
            }
            time = ctx.getString(R.string.textIlya) + " " + count + " "
                    + ctx.getString(R.string.timeMinute)
                    + (count == 1 ? "" : "s") + " " + ctx.getString(R.string.textIlyaAfter);

        }
        return time;
    }

    public String getDateStringOnly() {
        return DateFormat.format("dd'/'MM' 'kk'h'mm", lastUpdate).toString();
    }

    public String getDistanceString(Location location) {
        if (location != null
                && location.getLatitude() != 0
                && location.getLongitude() != 0) {
            // Latitude or longitude exactly 0 is treated as unknown and gives "-". 1534.6 m gives
            // "1.53 kms", and 245.4 m gives "245.0 m" because round returns a float.
            float[] result = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), result);
            if (result[0] > 1000) {
                return StationItem.round(result[0] / 1000, 2) + " kms";
            } else {
                return StationItem.round(result[0], 0) + " m";
            }
        } else {
            return "-";
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Returns a new object on each call, or null if the cached text does not parse.
     */
    public JSONObject getJsonCache() {
        try {
            return new JSONObject(this.jsonCache);
        } catch (JSONException e) {
            return null;
        }
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public int getNumberAvailableBikes() {
        return numberAvailableBikes;
    }

    public int getNumberAvailableBikesStands() {
        return numberAvailableBikesStands;
    }

    public String getTitle(Context ctx) {
        if (ctx != null) {
            // A non-null stored name for this station id takes precedence over the JSON name.
            String nomCustom = Utils.getPrefString(ctx, "PrefsName", id);
            if (nomCustom != null) {
                return nomCustom;
            }
        }
        return title;
    }

    public String getTitleCourt(Context ctx) {
        if (ctx != null) {
            String nomCustom = Utils.getPrefString(ctx, "PrefsName", id);
            if (nomCustom != null) {
                return nomCustom;
            }
        }
        // Separators are tried from most to least spaced, so "12 - Nom" gives "Nom" rather than "
        // Nom". The result is the text between the first and second occurrence of the separator.
        if (title.contains(id + " - ")) {
            return title.split(id + " - ", -1)[1];
        } else if (title.contains(id + " -")) {
            return title.split(id + " -", -1)[1];
        } else if (title.contains(id + "- ")) {
            return title.split(id + "- ", -1)[1];
        } else if (title.contains(id + "-")) {
            return title.split(id + "-", -1)[1];
        } else if (title.contains(id + "_")) {
            return title.split(id + "_", -1)[1];

        }
        return title;
    }

    public boolean isBanking() {
        return banking;
    }

    public boolean isBonus() {
        return bonus;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isUpdateOld() {
        long now = new Date().getTime();
        // Ten minutes is 600000 ms measured against the wall clock; a missing last_update (0)
        // always counts as old.
        return now - lastUpdate >= 1000 * 60 * 10;

    }

    /**
     * Must be set before sorting, since compareTo reads only this value.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }
}
