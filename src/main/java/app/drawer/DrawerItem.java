/*
 * Holds the title and icon resource id that DrawerAdapter shows in one drawer row.
 */
package app.drawer;

/**
 * Drawer item POJO class
 */
public class DrawerItem {
    public String title;
    public int iconRes;

    public DrawerItem() {
        super();
    }

    public DrawerItem(String title, int iconRes) {
        super();
        this.title = title;
        this.iconRes = iconRes;
    }

}
