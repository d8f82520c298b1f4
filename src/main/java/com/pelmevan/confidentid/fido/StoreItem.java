package com.pelmevan.confidentid.fido;

/**
 * An item of the store: its name, price and picture, and whether the user has put it in the order.
 */
public class StoreItem {

    String name;
    int photoId;
    private final float price;
    private boolean selected;

    StoreItem(String name, float price, int photoId) {
        this.name = name;
        this.price = price;
        this.photoId = photoId;
    }

    public float getPrice() {
        return price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
