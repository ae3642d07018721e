// Stand-in for Minecraft's TranslatableContents. With no language files, the template is the
// fallback, else the key; it is split into literal parts and %s / %n$s argument parts on first visit.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;
    private List<FormattedText> decomposedParts;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    private void decompose() {
        // Built once; Minecraft rebuilds the parts when the language changes.
        if (decomposedParts == null) {
            List<FormattedText> parts = new ArrayList<>();
            decomposeTemplate(fallback != null ? fallback : key, parts::add);
            decomposedParts = parts;
        }
    }

    /** "%%" is a percent sign; a placeholder without an argument stays as written. */
    private void decomposeTemplate(String template, Consumer<FormattedText> consumer) {
        // Any letter after % takes an argument and a missing one stays as written; Minecraft
        // allows only s and shows the whole template on a bad placeholder.
        Matcher matcher = FORMAT_PATTERN.matcher(template);
        int start = 0;
        int nextArgument = 0;
        while (matcher.find()) {
            consumer.accept(FormattedText.of(template.substring(start, matcher.start())));
            start = matcher.end();
            if ("%".equals(matcher.group(2))) {
                consumer.accept(FormattedText.of("%"));
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : nextArgument++;
            Object argument = index >= 0 && index < args.length ? args[index] : matcher.group();
            consumer.accept(argument instanceof FormattedText text ? text : FormattedText.of(String.valueOf(argument)));
        }
        consumer.accept(FormattedText.of(template.substring(start)));
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        decompose();
        for (FormattedText part : decomposedParts) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }
}
