package org.zensavel.plinth.bootstrap;

import java.util.List;
import java.util.Objects;

import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.platform.PlatformHandle;

/**
 * What the loader glue hands Plinth at start.
 *
 * @param platform the running loader and its directories
 * @param modId Plinth's own mod id
 * @param modVersion Plinth's version, as the loader read it
 * @param configs configs registered and loaded at bootstrap
 */
public record PlinthBootstrapRequest(PlatformHandle platform, String modId, String modVersion, List<ConfigDefinition> configs) {

    public PlinthBootstrapRequest {
        Objects.requireNonNull(platform, "platform");
        configs = List.copyOf(configs);
    }

    public static Builder builder(PlatformHandle platform) {
        return new Builder(platform);
    }

    /**
     * Builds a request without configs of its own.
     */
    public static final class Builder {
        private final PlatformHandle platform;
        private String modId;
        private String modVersion;

        private Builder(PlatformHandle platform) {
            this.platform = platform;
        }

        public Builder modId(String modId) {
            this.modId = modId;
            return this;
        }

        public Builder modVersion(String modVersion) {
            this.modVersion = modVersion;
            return this;
        }

        public PlinthBootstrapRequest build() {
            return new PlinthBootstrapRequest(platform, modId, modVersion, List.of());
        }
    }
}
