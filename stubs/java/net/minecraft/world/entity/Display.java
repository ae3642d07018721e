// Stand-in for Minecraft's Display entities; only the text display, whose text is split into lines
// of a given width and cached until the text changes.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, ClientLevel level) {
        super(type, level);
    }

    public static class TextDisplay extends Display {
        private CachedInfo clientDisplayCache;
        private TextRenderState textRenderState;

        public TextDisplay(EntityType<?> type, ClientLevel level) {
            super(type, level);
        }

        /**
         * Minecraft sets text through synced data; its render state also holds opacity, background
         * and flags.
         */
        public void setText(Component text, int lineWidth) {
            this.textRenderState = new TextRenderState(text, lineWidth);
            this.clientDisplayCache = null;
        }

        public CachedInfo cacheDisplay(LineSplitter splitter) {
            if (this.clientDisplayCache == null) {
                this.clientDisplayCache = this.textRenderState != null
                        ? splitter.split(this.textRenderState.text(), this.textRenderState.lineWidth())
                        : new CachedInfo(List.of(), 0);
            }
            return this.clientDisplayCache;
        }

        public record TextRenderState(Component text, int lineWidth) {
        }

        /**
         * Lines are strings; Minecraft caches formatted lines with widths.
         */
        public record CachedInfo(List<String> lines, int width) {
        }

        @FunctionalInterface
        public interface LineSplitter {
            CachedInfo split(Component text, int width);
        }
    }
}
