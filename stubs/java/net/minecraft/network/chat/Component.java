// Stand-in for Minecraft's Component: contents, a style and sibling components, shown in that order.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Minecraft's Component is an interface, with append on MutableComponent; here one class does
 * both.
 */
public class Component implements FormattedText {
    private final ComponentContents contents;
    private final Style style;
    private final List<Component> siblings = new ArrayList<>();

    public Component(ComponentContents contents, Style style) {
        this.contents = contents;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(new PlainTextContents(text), Style.EMPTY);
    }

    public static Component translatableWithFallback(String key, String fallback, Object... args) {
        return new Component(new TranslatableContents(key, fallback, args), Style.EMPTY);
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public ComponentContents getContents() {
        return contents;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    /** The text of a plain component with no siblings; null for anything else. */
    public String tryCollapseToString() {
        return siblings.isEmpty() && contents instanceof PlainTextContents plain ? plain.text() : null;
    }

    @Override
    public <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> result = contents.visit(consumer);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).visit(consumer);
        }
        return result;
    }

    @Override
    public String toString() {
        return getString();
    }
}
