package org.zensavel.plinth.api;

import java.util.List;
import java.util.Map;

import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.config.ConfigInstance;

/**
 * A consumer mod and the configs it asks Plinth to manage.
 *
 * @param modId the consumer mod's id
 * @param version the consumer mod's version
 * @param configs its config files
 * @param validator checks a whole set of values before they are committed
 * @param reloadListener told of every reload before it is committed
 */
public record ModRegistration(String modId, String version, List<ConfigDefinition> configs, Validator validator, ReloadListener reloadListener) {

    public ModRegistration {
        configs = List.copyOf(configs);
    }

    /**
     * Refuses a set of values by throwing.
     */
    @FunctionalInterface
    public interface Validator {
        /**
         * @param configs the mod's configs keyed by file name
         */
        void validate(Map<String, ConfigInstance> configs);
    }

    /**
     * Receives reloads; throwing rolls the reload back.
     */
    @FunctionalInterface
    public interface ReloadListener {
        void onReload(ConfigReloadContext context);
    }
}
