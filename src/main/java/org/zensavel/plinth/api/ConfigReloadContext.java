package org.zensavel.plinth.api;

import java.util.List;
import java.util.Map;

import org.zensavel.plinth.config.ConfigInstance;

/**
 * What a reload listener receives before a reload is committed.
 *
 * @param configs the mod's configs as they will be committed, keyed by file name
 * @param changes every difference found, including those not applied by this reload
 */
public record ConfigReloadContext(Map<String, ConfigInstance> configs, List<ConfigChange> changes) {
}
