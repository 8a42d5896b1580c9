package com.telnevio.fabric;

import com.telnevio.TelneVio;
import com.telnevio.config.ConfigSpec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores a {@link ConfigSpec} as a sectioned {@code [a.b]} TOML file. {@link #load} reads the file,
 * binds every entry to its value (or default), rewrites the file right away and registers the
 * rewrite as the spec's saver.
 */
public final class FabricConfigStore {

    private FabricConfigStore() {}

    /**
     * Loads the spec from the file. A missing file leaves every entry at its default. A read error
     * is logged and also yields defaults, since readAllLines fails before any line is parsed. The
     * file is then rewritten unless it could not be read.
     */
    public static void load(ConfigSpec spec, Path file) {
        Map<String, String> raw = new HashMap<>();
        boolean readFailed = false;
        if (Files.exists(file)) {
            try {
                // Keys that appear before any [header] are stored without a section prefix.
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String s = line.trim();
                    if (s.isEmpty() || s.startsWith("#")) continue;
                    // A header replaces the current section outright, so "[a.b]" gives keys like
                    // "a.b.key".
                    if (s.startsWith("[") && s.endsWith("]")) {
                        section = s.substring(1, s.length() - 1).trim();
                        continue;
                    }
                    int eq = s.indexOf('=');
                    // Lines without '=', or starting with '=' (empty key), are skipped.
                    if (eq > 0) {
                        String key = s.substring(0, eq).trim();
                        String value = s.substring(eq + 1).trim();
                        // A '#' begins an inline comment unless the value starts with a quote. For
                        // example, `x = 5 # note` gives "5", and `s = "a#b"` keeps "\"a#b\""
                        // intact.
                        int comment = value.startsWith("\"") ? -1 : value.indexOf('#');
                        if (comment >= 0) value = value.substring(0, comment).trim();
                        // A duplicate key overwrites the earlier value.
                        raw.put(section.isEmpty() ? key : section + "." + key, value);
                    }
                }
            } catch (IOException e) {
                TelneVio.LOGGER.warn("Could not read {}: {}", file, e.toString());
                readFailed = true;
            }
        }
        // Binding happens before writing, so the rewritten file holds defaults for missing or
        // unparsable keys.
        apply(spec, raw);
        if (!readFailed) write(spec, file);
        spec.bindSaver(() -> write(spec, file));
    }

    /** Binds each entry to its parsed value from {@code raw}, or its default when absent or unparsable. */
    public static void apply(ConfigSpec spec, Map<String, String> raw) {
        for (ConfigSpec.Entry entry : spec.entries()) {
            String value = raw.get(entry.fullKey());
            // A null from parse counts as unparsable and falls back to the default.
            Object parsed = value == null ? null : entry.parse(value);
            Object result = parsed == null ? entry.defaultValue : parsed;
            entry.bind(() -> result);
            // Setting a value only rebinds the live supplier.
            entry.bindSetter(v -> entry.bind(() -> v));
        }
        // Marks the spec as loaded even when every entry used its default.
        spec.bindLoaded(() -> true);
    }

    /** Current values by full key. */
    public static Map<String, String> snapshot(ConfigSpec spec) {
        Map<String, String> values = new HashMap<>();
        for (ConfigSpec.Entry<?> entry : spec.entries()) values.put(entry.fullKey(), format(entry.get()));
        return values;
    }

    private static void write(ConfigSpec spec, Path file) {
        StringBuilder out = new StringBuilder();
        List<String> current = null;
        for (ConfigSpec.Entry<?> entry : spec.entries()) {
            // A header is written whenever the path changes, so entries with the same path must be
            // adjacent or their header repeats.
            if (!entry.path.equals(current)) {
                current = entry.path;
                // Every section gets a leading blank line; stripLeading removes the first one
                // before writing.
                out.append('\n');
                // Only the last section comment is written.
                String comment = entry.sectionComments.isEmpty()
                        ? "" : entry.sectionComments.get(entry.sectionComments.size() - 1);
                if (!comment.isEmpty()) out.append("#").append(comment).append('\n');
                out.append('[').append(String.join(".", entry.path)).append("]\n");
            }
            if (!entry.comment.isEmpty()) out.append("\t#").append(entry.comment).append('\n');
            if (entry.min != null) {
                out.append("\t#Range: ").append(entry.min).append(" ~ ").append(entry.max).append('\n');
            }
            out.append('\t').append(entry.key).append(" = ").append(format(entry.get())).append('\n');
        }
        try {
            // Creates the config directory on first run so writeString has somewhere to write.
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString().stripLeading(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            TelneVio.LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }

    private static String format(Object value) {
        // Strings are quoted so that load keeps any '#' inside them.
        return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
    }
}
