/*
 * Gives Mod Menu a factory that calls CrashFixerConfigScreen.create, with Mod Menu's current
 * screen as the parent.
 */
package cc.elrilor.crashfixer.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class CrashFixerModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return CrashFixerConfigScreen::create;
    }
}
