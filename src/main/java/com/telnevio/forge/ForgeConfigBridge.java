package com.telnevio.forge;

import com.telnevio.config.ConfigSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Renders the loader-neutral {@link ConfigSpec} as a Forge {@link ForgeConfigSpec}, emitting
 * section and entry comments and binding each entry's getter and setter to the built spec.
 */
final class ForgeConfigBridge {
    private ForgeConfigBridge() {
    }

    /*
       Returns the fallback until the spec has been built and loaded, and the real value afterwards.
     */
    private static <T> Supplier<T> guard(ForgeConfigSpec[] spec, Supplier<T> value, T fallback) {
        // spec[0] is null until build() stores the built spec, and Forge values can't be read
        // before the config file is loaded, so both cases return the fallback.
        return () -> spec[0] != null && spec[0].isLoaded() ? value.get() : fallback;
    }

    /**
     * Entries are emitted in list order, and each entry's sectionComments must hold one string per
     * path level.
     */
    @SuppressWarnings("unchecked")
    static ForgeConfigSpec build(ConfigSpec spec) {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // current mirrors the open push path; each entry descends from the deepest common ancestor.
        List<String> current = new ArrayList<>();
        // Filled in once the builder is built — the guarded suppliers read it lazily.
        ForgeConfigSpec[] built = new ForgeConfigSpec[1];
        List<Runnable> binders = new ArrayList<>();
        for (ConfigSpec.Entry<?> entry : spec.entries()) {
            // Example: with current = [a, b] and path = [a, c], common ends at 1, so b is popped
            // and c pushed.
            int common = 0;
            while (common < current.size() && common < entry.path.size()
                    && current.get(common).equals(entry.path.get(common))) {
                common++;
            }
            // Pop back up to the common ancestor, then push down through any new/divergent sections.
            while (current.size() > common) {
                builder.pop();
                current.remove(current.size() - 1);
            }
            for (int i = common; i < entry.path.size(); i++) {
                // A section's comment is written only when that section is pushed, so it comes
                // from the entry that opens it; later entries' comments at that depth are ignored.
                String sectionComment = entry.sectionComments.get(i);
                if (!sectionComment.isEmpty()) {
                    builder.comment(sectionComment); // a `#` line directly above the table header
                }
                builder.push(entry.path.get(i));
                current.add(entry.path.get(i));
            }
            if (!entry.comment.isEmpty()) {
                builder.comment(entry.comment); // a `#` line directly above the `key = value`
            }
            switch (entry.kind) {
                case BOOLEAN -> {
                    // The casts require defaultValue, min and max to match kind, else build()
                    // throws ClassCastException.
                    var value = builder.define(entry.key, ((Boolean) entry.defaultValue).booleanValue());
                    // Binding waits until built[0] is set, so no entry gets a getter before the
                    // spec exists.
                    binders.add(() -> {
                        ((ConfigSpec.Entry<Boolean>) entry).bind(guard(built, value::get, (Boolean) entry.defaultValue));
                        ((ConfigSpec.Entry<Boolean>) entry).bindSetter(value::set);
                    });
                }
                case INT -> {
                    var value = builder.defineInRange(entry.key, (Integer) entry.defaultValue,
                            (Integer) entry.min, (Integer) entry.max);
                    binders.add(() -> {
                        ((ConfigSpec.Entry<Integer>) entry).bind(guard(built, value::get, (Integer) entry.defaultValue));
                        ((ConfigSpec.Entry<Integer>) entry).bindSetter(value::set);
                    });
                }
                case DOUBLE -> {
                    var value = builder.defineInRange(entry.key, (Double) entry.defaultValue,
                            (Double) entry.min, (Double) entry.max);
                    binders.add(() -> {
                        ((ConfigSpec.Entry<Double>) entry).bind(guard(built, value::get, (Double) entry.defaultValue));
                        ((ConfigSpec.Entry<Double>) entry).bindSetter(value::set);
                    });
                }
                case STRING -> {
                    ForgeConfigSpec.ConfigValue<String> value = builder.define(entry.key, (String) entry.defaultValue);
                    binders.add(() -> {
                        ((ConfigSpec.Entry<String>) entry).bind(guard(built, value::get, (String) entry.defaultValue));
                        ((ConfigSpec.Entry<String>) entry).bindSetter(value::set);
                    });
                }
            }
        }
        // Pop everything back to the root so build() sees a balanced builder.
        while (!current.isEmpty()) {
            builder.pop();
            current.remove(current.size() - 1);
        }
        // Must be stored before the binders run and before the loaded check is bound.
        built[0] = builder.build();
        binders.forEach(Runnable::run);
        // Expose whether the spec has loaded.
        spec.bindLoaded(built[0]::isLoaded);
        // Persist changes through the built spec.
        spec.bindSaver(built[0]::save);
        return built[0];
    }
}
