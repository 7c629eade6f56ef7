/* Stand-in for the pherialize library (not served by a registry here): one unserialized PHP value. */
package de.ailis.pherialize;

public class Mixed {
    final Object value;

    Mixed(Object value) {
        this.value = value;
    }

    public MixedArray toArray() {
        return (MixedArray) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
