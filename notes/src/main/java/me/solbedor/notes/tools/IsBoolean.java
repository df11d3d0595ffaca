package me.solbedor.notes.tools;

public class IsBoolean {

    /**
     * "true" or "on" give TRUE, "false" or "off" give FALSE, in any case; anything else gives null.
     */
    public static Boolean getBool(String str) {
        if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("on"))
            return Boolean.TRUE;
        if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("off"))
            return Boolean.FALSE;
        return null;
    }
}
