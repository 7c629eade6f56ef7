/* Stand-in for the pherialize library (not served by a registry here): a small PHP unserialize. */
package de.ailis.pherialize;

import java.nio.charset.StandardCharsets;

/**
 * Reads PHP's serialize() format: N; b:1; i:5; d:1.5; s:LEN:"text"; and a:N:{key value ...}.
 * String lengths count UTF-8 bytes, as PHP writes them.
 */
public class Pherialize {
    private final byte[] in;
    private int pos;

    private Pherialize(String text) {
        in = text.getBytes(StandardCharsets.UTF_8);
    }

    public static Mixed unserialize(String text) {
        return new Pherialize(text).read();
    }

    private Mixed read() {
        char type = (char) in[pos];
        if (type == 'N') {
            pos += 2;
            return new Mixed(null);
        }
        pos += 2;
        switch (type) {
            case 'b':
                return new Mixed(until(';').equals("1"));
            case 'i':
                return new Mixed(Long.parseLong(until(';')));
            case 'd':
                return new Mixed(Double.parseDouble(until(';')));
            case 's': {
                int length = Integer.parseInt(until(':'));
                String value = new String(in, pos + 1, length, StandardCharsets.UTF_8);
                pos += length + 3;
                return new Mixed(value);
            }
            case 'a': {
                int count = Integer.parseInt(until(':'));
                pos++;
                MixedArray array = new MixedArray();
                for (int i = 0; i < count; i++) {
                    Object key = read().value;
                    array.put(key instanceof Long ? Integer.valueOf(((Long) key).intValue()) : key, read());
                }
                pos++;
                return new Mixed(array);
            }
            default:
                throw new IllegalArgumentException("Unknown PHP type '" + type + "' at " + (pos - 2));
        }
    }

    private String until(char end) {
        int start = pos;
        while (in[pos] != end) pos++;
        return new String(in, start, pos++ - start, StandardCharsets.UTF_8);
    }
}
