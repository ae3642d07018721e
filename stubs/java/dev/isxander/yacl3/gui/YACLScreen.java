// Stand-in for YACL's generated screen: shows the categories, groups and options with each
// option's pending value, takes edits, and on save applies the pending values and runs the save action.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

public class YACLScreen extends Screen {
    private final YetAnotherConfigLib config;
    private final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    public Screen parent() {
        return parent;
    }

    /** What the screen shows, a line each: title, categories, groups and options. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>(List.of(getTitle().getString()));
        for (ConfigCategory category : config.categories()) {
            lines.add("[" + category.name().getString() + "]");
            for (OptionGroup group : category.groups()) {
                lines.add("  " + group.name().getString());
                group.options().forEach(option -> lines.add("    " + option.name().getString() + " = " + option.pendingValue()));
            }
        }
        return lines;
    }

    public Option<?> option(String name) {
        return options().stream().filter(option -> option.name().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no option named " + name));
    }

    public void save() {
        options().forEach(Option::applyValue);
        config.saveFunction().run();
    }

    private List<Option<?>> options() {
        return config.categories().stream().flatMap(category -> category.groups().stream())
                .flatMap(group -> group.options().stream()).toList();
    }
}
