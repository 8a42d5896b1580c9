/*
 * Converts a platform-neutral ConfigSpec into a NeoForge ModConfigSpec by walking its entries in
 * order and opening or closing nested sections whenever the entry path changes. Each value is
 * defined on the builder during the walk. Binding the entry's getter and setter is queued and only
 * run after the spec has been built. Each bound getter returns the entry's default until the built
 * spec reports it is loaded. The spec's own loaded check and save action are then bound to the
 * built spec.
 */
package com.telnevio.neoforge;

import com.telnevio.config.ConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

final class NeoConfigBridge {
    private NeoConfigBridge() {}

    // Yields the fallback until the built spec has been loaded.
    private static <T> Supplier<T> guard(ModConfigSpec[] spec, Supplier<T> value, T fallback) {
        return () -> spec[0] != null && spec[0].isLoaded() ? value.get() : fallback;
    }

    static ModConfigSpec build(ConfigSpec spec) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        List<String> current = new ArrayList<>();
        // One-element holder so the guard lambdas can capture the spec now and see it once build()
        // assigns it.
        ModConfigSpec[] built = new ModConfigSpec[1];
        List<Runnable> binders = new ArrayList<>();
        for (ConfigSpec.Entry<?> entry : spec.entries()) {
            // Counts how many leading path segments this entry shares with the currently open
            // sections; e.g. open [client, hud] and path [client, sound] give common = 1, so hud
            // is popped and sound pushed.
            int common = 0;
            while (common < current.size() && common < entry.path.size()
                    && current.get(common).equals(entry.path.get(common))) {
                common++;
            }
            while (current.size() > common) {
                builder.pop();
                current.remove(current.size() - 1);
            }
            for (int i = common; i < entry.path.size(); i++) {
                // sectionComments is read at the same index as path, so it must be at least as
                // long as path; an empty string means that section gets no comment.
                String sectionComment = entry.sectionComments.get(i);
                if (!sectionComment.isEmpty()) {
                    builder.comment(sectionComment);
                }
                builder.push(entry.path.get(i));
                current.add(entry.path.get(i));
            }
            // The builder attaches a pending comment to the next definition, so this must come
            // right before the define call.
            if (!entry.comment.isEmpty()) {
                builder.comment(entry.comment);
            }
            switch (entry.kind) {
                case BOOLEAN -> {
                    ModConfigSpec.BooleanValue value = builder.define(entry.key,
                            ((Boolean) entry.defaultValue).booleanValue());
                    // Queued rather than run here; the getter and setter are bound only after the
                    // spec is built.
                    binders.add(() -> {
                        entry.bind(guard(built, value, (Boolean) entry.defaultValue));
                        entry.bindSetter(value::set);
                    });
                }
                case INT -> {
                    ModConfigSpec.IntValue value = builder.defineInRange(entry.key, (Integer) entry.defaultValue,
                            (Integer) entry.min, (Integer) entry.max);
                    binders.add(() -> {
                        entry.bind(guard(built, value, (Integer) entry.defaultValue));
                        entry.bindSetter(value::set);
                    });
                }
                case DOUBLE -> {
                    ModConfigSpec.DoubleValue value = builder.defineInRange(entry.key, (Double) entry.defaultValue,
                            (Double) entry.min, (Double) entry.max);
                    binders.add(() -> {
                        entry.bind(guard(built, value, (Double) entry.defaultValue));
                        entry.bindSetter(value::set);
                    });
                }
                case STRING -> {
                    ModConfigSpec.ConfigValue<String> value = builder.define(entry.key, (String) entry.defaultValue);
                    binders.add(() -> {
                        entry.bind(guard(built, value, (String) entry.defaultValue));
                        entry.bindSetter(value::set);
                    });
                }
            }
        }
        // Closes every section still open so pushes and pops balance before build().
        while (!current.isEmpty()) {
            builder.pop();
            current.remove(current.size() - 1);
        }
        built[0] = builder.build();
        // Runs after built[0] is set, so every guard now consults the finished spec.
        binders.forEach(Runnable::run);
        spec.bindLoaded(built[0]::isLoaded);
        spec.bindSaver(built[0]::save);
        return built[0];
    }
}
