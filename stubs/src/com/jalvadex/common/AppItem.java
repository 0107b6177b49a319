package com.jalvadex.common;

/** Stand-in for the maker's app list entry: an app's name and its store address. */
public class AppItem {

    private final String name;
    private final String storeUrl;

    public AppItem(String name, String packageName, String market) {
        this.name = name;
        this.storeUrl = storeUrl(packageName, market);
    }

    /** The store page of the package for the market ("Google": the Play store). */
    public static String storeUrl(String packageName, String market) {
        return "market://details?id=" + packageName;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}
