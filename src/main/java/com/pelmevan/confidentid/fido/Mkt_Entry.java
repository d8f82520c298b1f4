package com.pelmevan.confidentid.fido;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A marketing theme the theme server offers: its ID, the name shown, its type (ALL, AIR, GEN) and whether the
 * card images carry the overlay.
 */
public class Mkt_Entry {

    private final String id;
    private final String name;
    private final String type;
    private final boolean overlay;

    public Mkt_Entry(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.overlay = true;
    }

    public Mkt_Entry(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        type = json.getString("type");
        overlay = json.optBoolean("overlay", true);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean getOverlay() {
        return overlay;
    }
}
