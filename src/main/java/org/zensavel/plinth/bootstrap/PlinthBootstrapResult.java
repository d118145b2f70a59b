package org.zensavel.plinth.bootstrap;

import java.time.Duration;

import org.zensavel.plinth.platform.PlatformSnapshot;

/**
 * Outcome of a bootstrap call.
 *
 * @param state state after the call
 * @param fresh whether this call did the bootstrap, rather than finding it done
 * @param platform platform facts at bootstrap
 * @param duration time the bootstrap took; zero when it was already done
 */
public record PlinthBootstrapResult(BootstrapState state, boolean fresh, PlatformSnapshot platform, Duration duration) {
}
