/*
 * An immutable value for one grid entry. The adapter reads its icon and name, and its package
 * decides which app opens the order. The id is stored but has no getter.
 */
package model;

/**
 * One entry of the "Using UPI" grid: an id, the icon resource, the label and the package that
 * opens the order.
 */
public class UpiApp {
    private final int id;
    private final int icon;
    private final String name;
    private final String packageName;

    public UpiApp(int id, int icon, String name, String packageName) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
