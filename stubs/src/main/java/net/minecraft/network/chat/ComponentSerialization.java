// Stand-in for Minecraft's ComponentSerialization: a codec that really encodes and decodes a component's text or
// translation key and arguments, colour, bold and italic flags and siblings ("with" and "extra" as index-keyed maps).
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
            return DataResult.success(encode(ops, input));
        }

        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(decode(ops, input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a component: " + input + " (" + e.getMessage() + ")");
            }
        }
    };

    private ComponentSerialization() {
    }

    private static <T> T encode(DynamicOps<T> ops, Component component) {
        Style style = component.getStyle();
        Map<T, T> map = new LinkedHashMap<>();
        if (component.getContents() instanceof TranslatableContents translatable) {
            map.put(ops.createString("translate"), ops.createString(translatable.getKey()));
            Map<T, T> with = new LinkedHashMap<>();
            Object[] args = translatable.getArgs();
            for (int i = 0; i < args.length; i++) {
                T arg = args[i] instanceof Component argument ? encode(ops, argument)
                        : args[i] instanceof Number number ? ops.createNumeric(number)
                        : ops.createString(String.valueOf(args[i]));
                with.put(ops.createString(Integer.toString(i)), arg);
            }
            if (!with.isEmpty()) {
                map.put(ops.createString("with"), ops.createMap(with));
            }
        } else {
            String text = ((PlainTextContents) component.getContents()).text();
            if (style.equals(Style.EMPTY) && component.getSiblings().isEmpty()) {
                return ops.createString(text);
            }
            map.put(ops.createString("text"), ops.createString(text));
        }
        if (style.color() != null) {
            map.put(ops.createString("color"), ops.createString(style.color().name().toLowerCase(Locale.ROOT)));
        }
        if (style.bold()) {
            map.put(ops.createString("bold"), ops.createBoolean(true));
        }
        if (style.italic()) {
            map.put(ops.createString("italic"), ops.createBoolean(true));
        }
        Map<T, T> extra = new LinkedHashMap<>();
        for (Component sibling : component.getSiblings()) {
            extra.put(ops.createString(Integer.toString(extra.size())), encode(ops, sibling));
        }
        if (!extra.isEmpty()) {
            map.put(ops.createString("extra"), ops.createMap(extra));
        }
        return ops.createMap(map);
    }

    private static <T> Component decode(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.result().isPresent()) {
            return Component.literal(plain.getOrThrow());
        }
        // The game's codec reads list input as a component followed by its siblings. Here
        // getMapValues fails on a list, so parse returns an error.
        Map<String, T> map = fields(ops, input);
        MutableComponent component;
        if (map.containsKey("translate")) {
            List<Object> args = new ArrayList<>();
            for (T arg : indexed(ops, map.get("with"))) {
                DataResult<Number> number = ops.getNumberValue(arg);
                DataResult<String> string = ops.getStringValue(arg);
                args.add(number.result().isPresent() ? number.getOrThrow()
                        : string.result().isPresent() ? string.getOrThrow() : decode(ops, arg));
            }
            // A "fallback" field, which the game reads and writes for translations, is neither
            // read nor written here.
            component = Component.translatable(ops.getStringValue(map.get("translate")).getOrThrow(), args.toArray());
        } else {
            component = Component.literal(ops.getStringValue(map.get("text")).getOrThrow());
        }
        if (map.containsKey("color")) {
            // Only ChatFormatting colour names are read. A hex colour such as "#ff0000", which the
            // game accepts, makes valueOf throw, so parse returns an error.
            String color = ops.getStringValue(map.get("color")).getOrThrow();
            component.withStyle(ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT)));
        }
        if (map.containsKey("bold") && ops.getBooleanValue(map.get("bold")).getOrThrow()) {
            component.withStyle(ChatFormatting.BOLD);
        }
        if (map.containsKey("italic") && ops.getBooleanValue(map.get("italic")).getOrThrow()) {
            component.withStyle(ChatFormatting.ITALIC);
        }
        for (T sibling : indexed(ops, map.get("extra"))) {
            component.append(decode(ops, sibling));
        }
        return component;
    }

    private static <T> Map<String, T> fields(DynamicOps<T> ops, T input) {
        Map<String, T> fields = new HashMap<>();
        ops.getMapValues(input).getOrThrow().forEach((Pair<T, T> entry) ->
                fields.put(ops.getStringValue(entry.getFirst()).getOrThrow(), entry.getSecond()));
        return fields;
    }

    private static <T> List<T> indexed(DynamicOps<T> ops, T input) {
        List<T> values = new ArrayList<>();
        if (input != null) {
            Map<String, T> fields = fields(ops, input);
            for (int i = 0; fields.containsKey(Integer.toString(i)); i++) {
                values.add(fields.get(Integer.toString(i)));
            }
        }
        return values;
    }
}
