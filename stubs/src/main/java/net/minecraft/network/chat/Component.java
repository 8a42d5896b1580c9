// Stand-in for Minecraft's Component: keeps literal text or a translation key with its arguments, a style and
// siblings. No language files are loaded, so getString gives a translatable's key, not a translation.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents.LiteralContents(text), new ArrayList<>(), Style.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args), new ArrayList<>(), Style.EMPTY);
    }

    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();


    default String getString() {
        StringBuilder text = new StringBuilder();
        if (getContents() instanceof TranslatableContents translatable) {
            text.append(translatable.getKey());
        } else if (getContents() instanceof PlainTextContents plain) {
            text.append(plain.text());
        }
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle());
    }
}
