// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

/** A permission to ask for, with the name and icon a request screen shows for it. */
public class PermissionItem {
    public final String permission;
    public final String name;
    public final int icon;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
