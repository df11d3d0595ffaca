// Stand-in for the Bukkit 1.8 API: org.bukkit.configuration.MemorySection, a configuration section reached by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection {
    /** Keys in file (insertion) order; nested sections are MemorySections. */
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {}

    /** The value at the dotted path: a scalar, a List, a MemorySection, or null. "" is this section. */
    public Object get(String path) {
        if (path.isEmpty()) return this;
        String[] keys = path.split("\\.", -1);
        MemorySection s = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object o = s.map.get(keys[i]);
            if (!(o instanceof MemorySection)) return null;
            s = (MemorySection) o;
        }
        return s.map.get(keys[keys.length - 1]);
    }

    /** Stores the value, making the sections on the way; null removes. A section or map is stored as a deep copy, a list as it is. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.", -1);
        MemorySection s = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object o = s.map.get(keys[i]);
            if (!(o instanceof MemorySection)) {
                if (value == null) return;
                o = new MemorySection();
                s.map.put(keys[i], o);
            }
            s = (MemorySection) o;
        }
        String key = keys[keys.length - 1];
        if (value == null) s.map.remove(key);
        else s.map.put(key, toStored(value));
    }

    public boolean contains(String path) { return get(path) != null; }

    /** Keys of this section in order; deep adds the keys of nested sections as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection)
                for (String k : ((MemorySection) e.getValue()).getKeys(true)) keys.add(e.getKey() + "." + k);
        }
        return keys;
    }

    /** The text of the value (an int reads as "5"); null for a section or a missing value. */
    public String getString(String path) {
        Object o = get(path);
        return o == null || o instanceof MemorySection ? null : String.valueOf(o);
    }

    public int getInt(String path) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        Object o = get(path);
        return o instanceof Boolean && (Boolean) o;
    }

    /** The stored list itself (changes to it change this configuration), or null. */
    public List<?> getList(String path) {
        Object o = get(path);
        return o instanceof List ? (List<?>) o : null;
    }

    /** A new ArrayList with the text of each scalar item; empty when there is no list. */
    public List<String> getStringList(String path) {
        ArrayList<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null)
            for (Object o : list)
                if (o != null && !(o instanceof Map) && !(o instanceof List) && !(o instanceof MemorySection)) out.add(String.valueOf(o));
        return out;
    }

    public boolean isString(String path) { return get(path) instanceof String; }
    public boolean isInt(String path) { return get(path) instanceof Integer; }
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    public boolean isList(String path) { return get(path) instanceof List; }

    /** Fills this section from a loaded map; nested maps become sections. */
    protected void fill(Map<?, ?> source) {
        for (Map.Entry<?, ?> e : source.entrySet()) map.put(String.valueOf(e.getKey()), toStored(e.getValue()));
    }

    /** This section as plain nested maps, for dumping. */
    protected Map<String, Object> toPlain() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    private static Object plain(Object o) {
        if (o instanceof MemorySection) return ((MemorySection) o).toPlain();
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) o) l.add(plain(x));
            return l;
        }
        return o;
    }

    private static Object toStored(Object value) {
        if (value instanceof MemorySection) {
            MemorySection copy = new MemorySection();
            copy.fill(((MemorySection) value).toPlain());
            return copy;
        }
        if (value instanceof Map) {
            MemorySection s = new MemorySection();
            s.fill((Map<?, ?>) value);
            return s;
        }
        return value;
    }
}
