/*
 * Describes one immutable entry of a drawer list: a heading, a link to an app category, or a link
 * to an activity. The factory methods set link to null, to the category name itself, or to the
 * given activity name.
 */
package com.lantetec.gameorganizer.data;

/**
 * Drawer category item
 */
public class DrawerCategory {

    public enum Type {
        HEAD, CATEGORY_LINK, ACTIVITY_LINK
    }

    public final Type type;
    public final String name;
    public final String link;

    public static DrawerCategory createHead(String name) {
        return new DrawerCategory(Type.HEAD, name, null);
    }

    public static DrawerCategory createCategoryLink(String name) {
        return new DrawerCategory(Type.CATEGORY_LINK, name, name);
    }

    public static DrawerCategory createActivityLink(String name, String activity) {
        return new DrawerCategory(Type.ACTIVITY_LINK, name, activity);
    }

    public DrawerCategory(Type type, String name, String link) {
        this.type = type;
        this.name = name;
        this.link = link;
    }

}
