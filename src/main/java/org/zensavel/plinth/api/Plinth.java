package org.zensavel.plinth.api;

import java.util.Set;

import org.zensavel.plinth.bootstrap.PlinthBootstrapRequest;
import org.zensavel.plinth.bootstrap.PlinthBootstrapResult;
import org.zensavel.plinth.config.ConfigView;
import org.zensavel.plinth.internal.bootstrap.PlinthBootstrapper;

/**
 * Public entry for the loader glue and for consumer mods.
 */
public final class Plinth {
    private Plinth() {
    }

    /**
     * Starts Plinth once; later calls return the first result with fresh=false.
     */
    public static PlinthBootstrapResult bootstrap(PlinthBootstrapRequest request) {
        return PlinthBootstrapper.bootstrap(request);
    }

    /**
     * Registers a consumer mod and loads its configs, creating missing files with defaults.
     *
     * @throws IllegalArgumentException if the mod is registered with another version or schema
     */
    public static ModRegistrationResult registerMod(ModRegistration registration) {
        return PlinthBootstrapper.registerMod(registration);
    }

    /**
     * Read-only view of the committed configs.
     */
    public static ConfigView configs() {
        return PlinthBootstrapper.configs();
    }

    public static Set<String> registeredModIds() {
        return PlinthBootstrapper.registeredModIds();
    }

    /**
     * Reloads a mod's files, applying LIVE changes and reporting the rest as pending.
     */
    public static ConfigReloadReport reloadConfigsReport(String modId) {
        return PlinthBootstrapper.reloadConfigsReport(modId);
    }

    /**
     * Checks a mod's files on disk without applying them.
     *
     * @return how many config files were checked
     */
    public static int validateConfigs(String modId) {
        return PlinthBootstrapper.validateConfigs(modId);
    }
}
