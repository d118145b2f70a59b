package org.zensavel.plinth.api;

import java.util.Map;

import org.zensavel.plinth.config.ConfigInstance;

/**
 * Outcome of {@link Plinth#registerMod}.
 *
 * @param registration the registration in force
 * @param fresh whether this call registered the mod, rather than finding it registered
 * @param configs the mod's loaded configs, keyed by file name
 */
public record ModRegistrationResult(ModRegistration registration, boolean fresh, Map<String, ConfigInstance> configs) {
}
