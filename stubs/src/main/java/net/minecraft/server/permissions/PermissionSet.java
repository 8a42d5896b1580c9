// Stand-in for Minecraft's PermissionSet: answers whether a source or player holds a permission.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
