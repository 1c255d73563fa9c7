/*
 * Names the app's content sections as fixed strings on a singleton. all lists them in the order
 * Today, Shows, Recipes, Tastemakers, Plus, Shop, which differs from the field order.
 */
package com.garvilix.player.http;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class Sections {
    public static Sections INSTANCE;
    private static List<String> all;
    public static String plus;
    private static String recipes;
    private static String shop;
    public static String shows;
    public static String tastemakers;
    public static String today;

    public final List<String> getAll() {
        return all;
    }

    public final String getPlus() {
        return plus;
    }

    public final String getRecipes() {
        return recipes;
    }

    public final String getShop() {
        return shop;
    }

    public final String getShows() {
        return shows;
    }

    public final String getTastemakers() {
        return tastemakers;
    }

    public final String getToday() {
        return today;
    }

    private Sections() {
        INSTANCE = this;
        today = "Today";
        shows = "Shows";
        tastemakers = "Tastemakers";
        recipes = "Recipes";
        plus = "Plus";
        shop = "Shop";
        all = CollectionsKt.listOf(today, shows, recipes, tastemakers, plus, shop);
    }

    static {
        today =  "Today";
        shows = "Shows";
        tastemakers = "Tastemakers";
        recipes = "Recipes";
        plus = "Plus";
        shop = "Shop";
        // The static block sets the names and then the constructor sets them again. Because the
        // names are public and not final, assigning one later leaves all holding the old value.
        new Sections();
    }

}
