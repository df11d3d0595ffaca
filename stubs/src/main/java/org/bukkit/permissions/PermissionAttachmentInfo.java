// Stand-in for the Bukkit 1.8 API: org.bukkit.permissions.PermissionAttachmentInfo, one effective permission.
package org.bukkit.permissions;

/**
 * Unlike Bukkit, it holds no permissible or attachment.
 */
public class PermissionAttachmentInfo {
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() { return permission; }
    public boolean getValue() { return value; }
}
