// Stand-in for Mod Menu's Configure button: opens a mod's config screen from its "modmenu" entrypoint.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    public static Screen openConfigScreen(String modId, Screen parent) {
        for (FabricLoader.Entrypoint<ModMenuApi> entrypoint : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            if (entrypoint.modId().equals(modId)) {
                Screen screen = entrypoint.instance().getModConfigScreenFactory().create(parent);
                if (screen != null) {
                    return screen;
                }
            }
        }
        // A mod without a screen throws here. Mod Menu's own lookup returns null instead.
        throw new IllegalArgumentException(modId + " has no config screen");
    }
}
