// Stand-in for Minecraft's Style: colour, decorations, events, insertion and font of a component.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/**
 * Colour is a string, not a TextColor, and decorations are booleans, so unset and false look
 * alike, unlike Minecraft.
 */
public record Style(String color, boolean bold, boolean italic, boolean underlined, boolean strikethrough, boolean obfuscated,
                    Object clickEvent, Object hoverEvent, String insertion, Identifier font) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false, null, null, null, null);
    public static final Identifier DEFAULT_FONT = Identifier.parse("default");

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public String getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isObfuscated() {
        return obfuscated;
    }

    public Object getClickEvent() {
        return clickEvent;
    }

    public Object getHoverEvent() {
        return hoverEvent;
    }

    public String getInsertion() {
        return insertion;
    }

    public Identifier getFont() {
        return font == null ? DEFAULT_FONT : font;
    }
}
