package org.zensavel.plinth.api;

import java.util.List;
import java.util.Map;

import org.zensavel.plinth.config.ConfigInstance;
import org.zensavel.plinth.config.ReloadPolicy;

/**
 * Outcome of a committed reload.
 *
 * @param configs the mod's committed configs, keyed by file name
 * @param changes every difference found, including those left pending
 */
public record ConfigReloadReport(Map<String, ConfigInstance> configs, List<ConfigChange> changes) {

    /**
     * How many of the changes have the given policy.
     */
    public long pending(ReloadPolicy policy) {
        return changes.stream().filter(change -> change.reloadPolicy() == policy).count();
    }
}
