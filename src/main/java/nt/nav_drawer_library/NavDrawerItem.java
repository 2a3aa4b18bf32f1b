package nt.nav_drawer_library;

/**
 * One entry of the dashboard's drawer: its title and icon.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
