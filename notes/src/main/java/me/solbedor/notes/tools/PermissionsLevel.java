/*
 * Derives numeric permission levels for a command sender or player. level tries perm followed by
 * each digit from 9 down and returns the first one granted, with notes.* counting as 9 and nothing
 * granted as 0. signAmount reports the largest number granted under notes.sign.create., or -1 when
 * its wildcard is held, using number to parse the suffixes.
 */
package me.solbedor.notes.tools;

import java.util.Set;

import me.solbedor.notes.Ref;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class PermissionsLevel {

    /**
     * The digit is appended directly, so perm must end in its own separator: with "notes.edit.", a
     * sender holding notes.edit.4 and notes.edit.2 gets 4.
     */
    public static int level(CommandSender sender, String perm) {
        if (sender.hasPermission("notes.*"))
            return 9;
        else if (sender.hasPermission(perm+"9"))
            return 9;
        else if (sender.hasPermission(perm+"8"))
            return 8;
        else if (sender.hasPermission(perm+"7"))
            return 7;
        else if (sender.hasPermission(perm+"6"))
            return 6;
        else if (sender.hasPermission(perm+"5"))
            return 5;
        else if (sender.hasPermission(perm+"4"))
            return 4;
        else if (sender.hasPermission(perm+"3"))
            return 3;
        else if (sender.hasPermission(perm+"2"))
            return 2;
        else if (sender.hasPermission(perm+"1"))
            return 1;
        else
            return 0;
    }

    /**
     * Makes the same checks as the CommandSender version; a call with a Player-typed argument
     * resolves here.
     */
    public static int level(Player player, String perm) {
        if (player.hasPermission("notes.*"))
            return 9;
        else if (player.hasPermission(perm+"9"))
            return 9;
        else if (player.hasPermission(perm+"8"))
            return 8;
        else if (player.hasPermission(perm+"7"))
            return 7;
        else if (player.hasPermission(perm+"6"))
            return 6;
        else if (player.hasPermission(perm+"5"))
            return 5;
        else if (player.hasPermission(perm+"4"))
            return 4;
        else if (player.hasPermission(perm+"3"))
            return 3;
        else if (player.hasPermission(perm+"2"))
            return 2;
        else if (player.hasPermission(perm+"1"))
            return 1;
        else
            return 0;
    }

    /**
     * Returns -1, meaning unlimited, when notes.sign.create.* is granted. Otherwise it returns the
     * largest numeric suffix among the granted notes.sign.create. permissions, and 0 when there
     * are none or the player is null.
     */
    public static int signAmount(Player player) {
        if (player == null)
            return 0;
        else if (player.hasPermission("notes.sign.create.*"))
            return -1;
        else {
            Set<PermissionAttachmentInfo> perms = player.getEffectivePermissions();
            int max = 0;
            for (PermissionAttachmentInfo info : perms) {
                // Only granted entries count, and contains matches the prefix anywhere in the
                // name. A suffix that isn't an integer counts as 0, and values compare as numbers,
                // so holding create.3 and create.10 gives 10.
                if (info.getValue() && info.getPermission().contains("notes.sign.create.")) {
                    int value = number(info.getPermission());
                    if (value > max)
                        max = value;
                }
            }
            return max;
        }
    }

    public static int signAmount(String player) {
        // The name must match an online player in full; if none does, the count is 0.
        return signAmount(Ref.server.getPlayerExact(player));
    }

    /**
     * Parses the text after the last dot; anything that is not a plain int, including values
     * beyond int range, yields 0.
     */
    private static int number(String str) {
        try {
            return Integer.parseInt(str.substring(str.lastIndexOf('.')+1));
        } catch (NumberFormatException e) { return 0; }
    }
}
