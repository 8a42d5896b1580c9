/*
 * Builder collects entries in declaration order while it keeps the current section path and each
 * section's comment as parallel stacks that push and pop grow and shrink; build freezes them into
 * a spec. Each entry reads through a backing supplier and writes through a setter, which its owner
 * can rebind to live state. Until then, set just swaps in a constant, so a later get returns the
 * value last set. Load status and saving go through callbacks that report not loaded and do
 * nothing until bound.
 */
package com.telnevio.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A small in-house config spec. It defines runtime values and owns their defaults and live
 * bindings.
 *
 * <p>Values are <em>bound</em> to live state by their owner: {@link Entry#bind} makes an
 * entry's {@code get()} read a runtime field, and {@link Entry#bindSetter} lets
 * {@link Entry#set} write that field back.
 */
public final class ConfigSpec {

    /** Value kinds entries parse against. */
    public enum Kind { DOUBLE, INT, BOOLEAN, STRING }

    /**
     * Read-only view over the list that build copied, so values defined on the builder afterwards
     * do not show up here.
     */
    private final List<Entry<?>> entries;
    private Supplier<Boolean> loaded = () -> false;
    private Runnable saver = () -> {};

    private ConfigSpec(List<Entry<?>> entries) {
        this.entries = Collections.unmodifiableList(entries);
    }

    /** Every defined value in declaration order. */
    public List<Entry<?>> entries() {
        return entries;
    }

    /** Whether the config has been loaded. */
    public boolean isLoaded() {
        return loaded.get();
    }

    public void bindLoaded(Supplier<Boolean> loaded) {
        this.loaded = loaded;
    }

    public void bindSaver(Runnable saver) {
        this.saver = saver;
    }

    public void save() {
        saver.run();
    }

    /** One declared config value. */
    public static class Entry<T> implements Supplier<T> {
        public final List<String> path;
        public final String key;
        public final String comment;
        public final List<String> sectionComments;
        public final Kind kind;
        public final T defaultValue;
        public final T min;
        public final T max;
        /**
         * Both start out self-contained, returning the default and storing set values inside the
         * entry itself.
         */
        private Supplier<T> backing;
        private Consumer<T> setter;

        Entry(List<String> path, List<String> sectionComments, String key, String comment, Kind kind,
              T defaultValue, T min, T max) {
            this.path = List.copyOf(path);
            this.sectionComments = sectionComments;
            this.key = key;
            this.comment = comment;
            this.kind = kind;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.backing = () -> defaultValue;
            // Because the default setter replaces backing, calling set on an entry that was given
            // bind but not bindSetter discards the bound supplier.
            this.setter = v -> this.backing = () -> v;
        }

        @Override
        public T get() {
            return backing.get();
        }

        public T getDefault() {
            return defaultValue;
        }

        public void bind(Supplier<T> backing) {
            this.backing = backing;
        }

        public void bindSetter(Consumer<T> setter) {
            this.setter = setter;
        }

        /** Writes a new value through the bound setter. */
        public void set(T value) {
            setter.accept(value);
        }

        /** Dotted path of this value, sections first and the key last. */
        public String fullKey() {
            // For path [general, audio] and key volume this gives general.audio.volume; with an
            // empty path it is just volume.
            return path.isEmpty() ? key : String.join(".", path) + "." + key;
        }

        /** Parses and clamps a user-supplied string into this value type, or {@code null} if invalid. */
        @SuppressWarnings("unchecked")
        public T parse(String raw) {
            // Surrounding whitespace is dropped for every kind before parsing, so " 5 " parses as
            // 5.
            String s = raw.trim();
            try {
                return switch (kind) {
                    // Out-of-range numbers are clamped rather than rejected: with min 0.0 and max
                    // 1.0, "1.5" gives 1.0 and "-2" gives 0.0.
                    case DOUBLE -> (T) Double.valueOf(Math.max(
                            ((Double) min).doubleValue(),
                            Math.min(((Double) max).doubleValue(), Double.parseDouble(s))));
                    case INT -> (T) Integer.valueOf(Math.max(
                            ((Integer) min).intValue(),
                            Math.min(((Integer) max).intValue(), Integer.parseInt(s))));
                    // Only true or false in any letter case are accepted; "yes" or "1" return
                    // null.
                    case BOOLEAN -> s.equalsIgnoreCase("true") ? (T) Boolean.TRUE
                            : s.equalsIgnoreCase("false") ? (T) Boolean.FALSE : null;
                    // One pair of enclosing double quotes is removed, so "\"abc\"" gives abc; a
                    // lone quote character is left unchanged because it is shorter than two.
                    case STRING -> (T) (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s);
                };
            } catch (NumberFormatException e) {
                // Only number format errors are caught here, so text like "abc" for a numeric kind
                // yields null.
                return null;
            }
        }
    }

    /** A clamped double entry. */
    public static final class DoubleValue extends Entry<Double> {
        DoubleValue(List<String> path, List<String> sectionComments, String key, String comment, double def, double min, double max) {
            super(path, sectionComments, key, comment, Kind.DOUBLE, def, min, max);
        }
    }

    /** A clamped int entry. */
    public static final class IntValue extends Entry<Integer> {
        IntValue(List<String> path, List<String> sectionComments, String key, String comment, int def, int min, int max) {
            super(path, sectionComments, key, comment, Kind.INT, def, min, max);
        }
    }

    /** A boolean entry. */
    public static final class BooleanValue extends Entry<Boolean> {
        BooleanValue(List<String> path, List<String> sectionComments, String key, String comment, boolean def) {
            super(path, sectionComments, key, comment, Kind.BOOLEAN, def, null, null);
        }
    }

    /** A string entry. */
    public static final class StringValue extends Entry<String> {
        StringValue(List<String> path, List<String> sectionComments, String key, String comment, String def) {
            super(path, sectionComments, key, comment, Kind.STRING, def, null, null);
        }
    }

    /** Builder with a section/value API. */
    public static final class Builder {
        private final List<Entry<?>> entries = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final List<String> sectionComments = new ArrayList<>();
        /**
         * An empty string means no comment is pending.
         */
        private String pendingComment = "";

        /** Sets the comment block attached to the next value or section. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        /**
         * The pending comment becomes this section's comment and is cleared, so it is not reused
         * by the next value.
         */
        public Builder push(String section) {
            path.add(section);
            sectionComments.add(takeComment());
            return this;
        }

        /**
         * Must follow a matching push; on an empty path the remove call throws
         * IndexOutOfBoundsException.
         */
        public Builder pop() {
            path.remove(path.size() - 1);
            sectionComments.remove(sectionComments.size() - 1);
            return this;
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            // The section comments are snapshotted here, and the Entry constructor copies path, so
            // later push or pop calls do not change entries already defined.
            return add(new DoubleValue(path, List.copyOf(sectionComments), key, takeComment(), def, min, max));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path, List.copyOf(sectionComments), key, takeComment(), def, min, max));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path, List.copyOf(sectionComments), key, takeComment(), def));
        }

        public StringValue define(String key, String def) {
            return add(new StringValue(path, List.copyOf(sectionComments), key, takeComment(), def));
        }

        public ConfigSpec build() {
            // Copied so that defining more values on the builder after build does not change the
            // built spec.
            return new ConfigSpec(new ArrayList<>(entries));
        }

        private <E extends Entry<?>> E add(E entry) {
            entries.add(entry);
            return entry;
        }

        /**
         * Reading the comment also resets it, so each comment attaches to only one value or
         * section.
         */
        private String takeComment() {
            String c = pendingComment;
            pendingComment = "";
            return c;
        }
    }
}
