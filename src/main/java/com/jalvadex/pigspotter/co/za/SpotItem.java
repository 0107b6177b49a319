/*
 * Holds one spot's name, description, numeric type and an extra string. SpotAdapter reads the type
 * to pick the row icon, counting from 1.
 */
package com.jalvadex.pigspotter.co.za;

public class SpotItem {

    private String name;
    private String description;
    private int type;
    private String extra;

    public String getName() {
        return name;
    }

    void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    int getType() {
        return type;
    }

    void setExtra(String extra) {
        this.extra = extra;
    }

    String getExtra() {
        return extra;
    }

}
