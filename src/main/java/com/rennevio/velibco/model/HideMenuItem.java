package com.rennevio.velibco.model;

import java.sql.Timestamp;

import org.json.JSONObject;

public class HideMenuItem {

    private final int version;
    private final String ictelon;
    private final String icteloff;
    private String imgNameOn;
    private String imgNameOff;
    private final String titre;
    private final String url;
    private final String store;
    private final boolean isFullImage;
    private String titreNonConnecte;
    private final boolean connectionOnly;
    private Timestamp date_debut;
    private Timestamp date_fin;

    public HideMenuItem(JSONObject item) {
        titre = item.optString("titre");
        url = "lyonvelov://" + item.optString("url", "");
        String prefix = url.contains("lyonvelov://") ? "menu_" + url.split("lyonvelov://", -1)[1] : "";
        ictelon = item.optString("ictelon", prefix + "_selected");
        icteloff = item.optString("icteloff", prefix);
        store = item.optString("store", "");
        // True only for the exact string "1"; any other value or a missing key gives false.
        isFullImage = item.optString("item_full_image", "0").equals("1");
        titreNonConnecte = item.optString("titre_non_connecte");
        connectionOnly = item.optString("connection_only", "0").equals("1");

        // optString returns "" for a missing key, so an absent logged-out title falls back to the
        // main title.
        if ("".equals(titreNonConnecte)) {
            titreNonConnecte = titre;
        }

        try {
            // The seconds are turned into milliseconds by appending "000", so "1500000000" becomes
            // 1500000000000. A missing key gives "000", which is epoch 0; a non-numeric value
            // throws, and the field stays null.
            long milliseconds = Long.valueOf(item.optString("date_debut") + "000");
            date_debut = new Timestamp(0);
            date_debut.setTime(milliseconds);
        } catch (Exception e) {
            //ok
        }

        try {
            long milliseconds = Long.valueOf(item.optString("date_fin") + "000");
            date_fin = new Timestamp(0);
            date_fin.setTime(milliseconds);
        } catch (Exception e) {
            //ok
        }

        // Defaults to 0 when the key is missing.
        version = item.optInt("version");
        // Keeps the file name without its directory or extension: "img/menu_carte.png" gives
        // "menu_carte", and "a.b/c" gives "c" because that dot comes before the slash. An empty
        // reference leaves the name null.
        if (!"".equals(ictelon))
            imgNameOn = ictelon.substring(ictelon.lastIndexOf("/") + 1, ictelon.lastIndexOf(".") > ictelon.lastIndexOf("/") ? ictelon.lastIndexOf(".") : ictelon.length());
        if (!"".equals(icteloff))
            imgNameOff = icteloff.substring(icteloff.lastIndexOf("/") + 1, icteloff.lastIndexOf(".") > icteloff.lastIndexOf("/") ? icteloff.lastIndexOf(".") : icteloff.length());
    }

    public Timestamp getDate_debut() {
        return date_debut;
    }

    public Timestamp getDate_fin() {
        return date_fin;
    }

    public String getIcteloff() {
        return icteloff;
    }

    public String getIctelon() {
        return ictelon;
    }

    public String getImgNameOff() {
        return imgNameOff;
    }

    public String getImgNameOn() {
        return imgNameOn;
    }

    public String getStore() {
        return store;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }
}
