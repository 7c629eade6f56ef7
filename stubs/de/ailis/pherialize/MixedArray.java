/* Stand-in for the pherialize library (not served by a registry here): an unserialized PHP array. */
package de.ailis.pherialize;

import java.util.LinkedHashMap;

public class MixedArray extends LinkedHashMap<Object, Mixed> {
    public String getString(Object key) {
        Mixed value = get(key);
        return value == null ? null : value.toString();
    }
}
