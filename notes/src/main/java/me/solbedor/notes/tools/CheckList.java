package me.solbedor.notes.tools;

import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class CheckList {

    /**
     * Flags of the fields of Notes.<note> that are missing or invalid: 1 read, 2 write, 4 def,
     * 8 data.
     */
    public static byte checkNotes(String note, YamlConfiguration yml) {
        String path = "Notes." + note + ".";
        byte flags = 0;
        String read = yml.getString(path + "read");
        // Set's rule: the digit alone, or with "private." (8) and/or "resume." (7) before it.
        if (!endsInDigit(read) || read.length() != 1 + (read.contains("private.") ? 8 : 0) + (read.contains("resume.") ? 7 : 0))
            flags |= 1;
        String write = yml.getString(path + "write");
        if (!endsInDigit(write) || write.length() != 1 + (write.contains("personal.") ? 9 : 0))
            flags |= 2;
        if (!yml.isString(path + "def"))
            flags |= 4;
        if (!yml.isBoolean(path + "data") && !yml.isInt(path + "data") && !yml.isString(path + "data") && !yml.isList(path + "data"))
            flags |= 8;
        return flags;
    }

    public static boolean check(String name, Set<String> names) {
        return names.contains(name);
    }

    private static boolean endsInDigit(String str) {
        return str != null && !str.isEmpty() && Character.isDigit(str.charAt(str.length() - 1));
    }
}
