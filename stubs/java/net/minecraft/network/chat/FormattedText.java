// Stand-in for Minecraft's FormattedText: text that hands its pieces to a consumer, one at a time.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }
        };
    }

    /** The whole text, built piece by piece through visit. */
    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit(piece -> {
            builder.append(piece);
            return Optional.empty();
        });
        return builder.toString();
    }

    interface ContentConsumer<T> {
        /** A present result stops the visit. */
        Optional<T> accept(String piece);
    }
}
