/*
 * Runs one-time startup for Plinth, then lets consumer mods register and reload their
 * configuration through shared static state. bootstrap must reach READY first: it loads the
 * request's configs into a single ConfigManager and records the platform. Apart from bootstrap,
 * state and resetForTests, every public method throws IllegalStateException until then.
 * registerMod stores each mod's metadata under the class lock. The reload, world-reload and
 * validate-only methods look up that registration under the class lock, then lock the registration
 * itself while a ConfigManager.ReloadTransaction is prepared, checked by the mod's validator,
 * handed to its reload listener and committed or rolled back.
 */
package org.zensavel.plinth.internal.bootstrap;

import java.time.Duration;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.zensavel.plinth.api.ConfigReloadContext;
import org.zensavel.plinth.api.ConfigReloadReport;
import org.zensavel.plinth.api.ModRegistration;
import org.zensavel.plinth.api.ModRegistrationResult;
import org.zensavel.plinth.bootstrap.BootstrapState;
import org.zensavel.plinth.bootstrap.PlinthBootstrapRequest;
import org.zensavel.plinth.bootstrap.PlinthBootstrapResult;
import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.config.ConfigInstance;
import org.zensavel.plinth.config.ConfigManager;
import org.zensavel.plinth.config.ConfigView;
import org.zensavel.plinth.logging.OperationLog;
import org.zensavel.plinth.logging.PlinthLogger;
import org.zensavel.plinth.logging.PlinthLoggers;
import org.zensavel.plinth.platform.PlatformHandle;
import org.zensavel.plinth.platform.PlatformSnapshot;

public final class PlinthBootstrapper {
    /**
     * Lifecycle flag moving NOT_INITIALIZED to INITIALIZING to READY or FAILED; only resetForTests
     * moves it back to NOT_INITIALIZED.
     */
    private static final AtomicReference<BootstrapState> STATE = new AtomicReference<>(BootstrapState.NOT_INITIALIZED);
    /**
     * One manager shared by Plinth's own configs and every registered mod's configs; all
     * registration, loading, reloading and removal go through it.
     */
    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();
    /**
     * Handed out by configs(): it forwards only the three lookups to CONFIG_MANAGER and exposes
     * none of its register, load, reload, remove or clear methods.
     */
    private static final ConfigView CONFIG_VIEW = new ConfigView() {
        @Override
        public ConfigInstance get(String modId) { return CONFIG_MANAGER.get(modId); }
        @Override
        public ConfigInstance get(String modId, String fileName) { return CONFIG_MANAGER.get(modId, fileName); }
        @Override
        public Map<String, ConfigInstance> configsFor(String modId) { return CONFIG_MANAGER.configsFor(modId); }
    };
    private static final PlinthLogger LOGGER = PlinthLoggers.plinth("Bootstrap");
    /**
     * Keyed by mod id in registration order; every read and write happens while holding the
     * PlinthBootstrapper class lock.
     */
    private static final Map<String, ModRegistration> REGISTRATIONS = new LinkedHashMap<>();
    /**
     * Assigned only after the bootstrap configs have loaded and cleared by resetForTests;
     * requireReady treats null as not ready.
     */
    private static PlatformHandle platform;

    private PlinthBootstrapper() {
    }

    public static synchronized PlinthBootstrapResult bootstrap(PlinthBootstrapRequest request) {
        BootstrapState current = STATE.get();
        // A repeat call after success does no work: it reports READY with the freshly-initialized
        // flag false and a zero duration.
        if (current == BootstrapState.READY) {
            return new PlinthBootstrapResult(current, false, PlatformSnapshot.from(platform), Duration.ZERO);
        }
        // Only NOT_INITIALIZED passes this swap, so after a failed bootstrap every later call
        // throws here until resetForTests runs.
        if (!STATE.compareAndSet(BootstrapState.NOT_INITIALIZED, BootstrapState.INITIALIZING)) {
            throw new IllegalStateException("Plinth bootstrap already attempted with state " + STATE.get());
        }

        Instant startedAt = Instant.now();
        OperationLog operation = LOGGER.operation("Initializing Plinth " + request.modVersion());
        try {
            // Runs before any config is registered, so a request without both directories leaves
            // CONFIG_MANAGER untouched.
            validate(request);
            LOGGER.info("Platform: {}", request.platform().loaderType());
            LOGGER.info("Minecraft: {}", request.platform().minecraftVersion());
            LOGGER.info("Loader version: {}", request.platform().loaderVersion());
            // Definitions are registered first and then loaded from the request's platform; the
            // static platform field is assigned only after both steps succeed.
            CONFIG_MANAGER.registerAll(request.configs());
            CONFIG_MANAGER.loadAll(request.platform());
            platform = request.platform();
            operation.success();
            // READY is published last, so state() never reports READY before platform is set.
            STATE.set(BootstrapState.READY);
            return new PlinthBootstrapResult(BootstrapState.READY, true,
                    PlatformSnapshot.from(request.platform()), Duration.between(startedAt, Instant.now()));
        } catch (Exception exception) {
            // Any exception marks the operation failed, moves the state to FAILED and is rethrown
            // unchanged; since the try block throws no checked exceptions, the precise rethrow
            // needs no throws clause.
            operation.fail(exception);
            STATE.set(BootstrapState.FAILED);
            LOGGER.error("Bootstrap failed", exception);
            throw exception;
        }
    }

    /**
     * Reads the atomic flag without taking the class lock, so it can be polled while bootstrap
     * holds it.
     */
    public static BootstrapState state() {
        return STATE.get();
    }

    /**
     * A second call with an already registered id returns the stored registration with a false
     * flag when version and config schemas match, and throws otherwise. A new mod's configs are
     * registered, loaded and validated; if loading or validation throws, every config under its
     * mod id is removed and nothing is recorded, so the same id can be registered again later.
     */
    public static synchronized ModRegistrationResult registerMod(ModRegistration registration) {
        requireReady();
        ModRegistration existing = REGISTRATIONS.get(registration.modId());
        if (existing != null) {
            if (!equivalent(existing, registration)) {
                throw new IllegalArgumentException("Mod already registered with different metadata: " + registration.modId());
            }
            return new ModRegistrationResult(existing, false, CONFIG_MANAGER.configsFor(existing.modId()));
        }
        CONFIG_MANAGER.registerAll(registration.configs());
        try {
            registration.configs().forEach(config -> CONFIG_MANAGER.load(platform, config));
            registration.validator().validate(CONFIG_MANAGER.configsFor(registration.modId()));
        } catch (RuntimeException exception) {
            CONFIG_MANAGER.remove(registration.modId());
            throw exception;
        }
        // Recorded only after validation passes, so REGISTRATIONS holds no mod whose configs
        // failed to load or validate.
        REGISTRATIONS.put(registration.modId(), registration);
        LOGGER.info("Registered consumer mod {} {}", registration.modId(), registration.version());
        return new ModRegistrationResult(registration, true, CONFIG_MANAGER.configsFor(registration.modId()));
    }

    public static synchronized Set<String> registeredModIds() {
        requireReady();
        // An immutable snapshot, so later registrations do not show through; its iteration order
        // is not the registration order.
        return Set.copyOf(REGISTRATIONS.keySet());
    }

    /**
     * The registration and platform are read under the class lock, then the reload runs holding
     * only the registration's own monitor, so reloads of one mod run one at a time without
     * blocking registerMod or other mods. The returned instance is read from the transaction after
     * it has been committed.
     */
    public static ConfigInstance reloadConfig(String consumerMod, String fileName) {
        ModRegistration registration;
        PlatformHandle activePlatform;
        synchronized (PlinthBootstrapper.class) {
            registration = requireRegistration(consumerMod);
            activePlatform = platform;
        }
        synchronized (registration) {
            ConfigManager.ReloadTransaction transaction = CONFIG_MANAGER.prepareReload(activePlatform, consumerMod, fileName);
            applyReload(registration, transaction);
            return transaction.config(fileName);
        }
    }

    /**
     * Same as reloadConfigsReport, keeping only the config map and dropping the change list.
     */
    public static Map<String, ConfigInstance> reloadConfigs(String consumerMod) {
        return reloadConfigsReport(consumerMod).configs();
    }

    /**
     * Reloads every file of the mod in one transaction and reports both the resulting configs and
     * the changes the listener received.
     */
    public static ConfigReloadReport reloadConfigsReport(String consumerMod) {
        ModRegistration registration;
        PlatformHandle activePlatform;
        synchronized (PlinthBootstrapper.class) {
            registration = requireRegistration(consumerMod);
            activePlatform = platform;
        }
        synchronized (registration) {
            ConfigManager.ReloadTransaction transaction = CONFIG_MANAGER.prepareReloadAll(activePlatform, consumerMod);
            applyReload(registration, transaction);
            return new ConfigReloadReport(transaction.configs(), transaction.changes());
        }
    }

    /**
     * Prepares a full reload, lets the validator check the desired configs and returns how many
     * configs the transaction holds. The finally block rolls the transaction back whether
     * validation passed or threw, so nothing from the prepared reload is applied; the count is
     * computed before the rollback, and a validator exception still reaches the caller.
     */
    public static int validateConfigs(String consumerMod) {
        ModRegistration registration;
        PlatformHandle activePlatform;
        synchronized (PlinthBootstrapper.class) {
            registration = requireRegistration(consumerMod);
            activePlatform = platform;
        }
        synchronized (registration) {
            ConfigManager.ReloadTransaction transaction = CONFIG_MANAGER.prepareReloadAll(activePlatform, consumerMod);
            try {
                registration.validator().validate(transaction.desiredConfigs());
                return transaction.configs().size();
            } finally {
                transaction.rollback(new IllegalStateException("Validation-only rollback"));
            }
        }
    }

    /**
     * Follows the same steps as reloadConfigsReport, but the transaction comes from
     * prepareWorldReloadAll.
     */
    public static ConfigReloadReport applyWorldReloadConfigs(String consumerMod) {
        ModRegistration registration;
        PlatformHandle activePlatform;
        synchronized (PlinthBootstrapper.class) {
            registration = requireRegistration(consumerMod);
            activePlatform = platform;
        }
        synchronized (registration) {
            ConfigManager.ReloadTransaction transaction = CONFIG_MANAGER.prepareWorldReloadAll(activePlatform, consumerMod);
            applyReload(registration, transaction);
            return new ConfigReloadReport(transaction.configs(), transaction.changes());
        }
    }

    /**
     * Requiring READY keeps callers from receiving the null platform of an unbootstrapped or reset
     * state.
     */
    public static PlatformHandle platform() {
        requireReady();
        return platform;
    }

    public static ConfigView configs() {
        requireReady();
        return CONFIG_VIEW;
    }

    /**
     * Clears registrations and every config and restores NOT_INITIALIZED, which lets bootstrap run
     * again.
     */
    public static synchronized void resetForTests() {
        STATE.set(BootstrapState.NOT_INITIALIZED);
        platform = null;
        REGISTRATIONS.clear();
        CONFIG_MANAGER.clear();
    }

    private static void requireReady() {
        if (STATE.get() != BootstrapState.READY || platform == null) {
            throw new IllegalStateException("Plinth is not ready; current state is " + STATE.get());
        }
    }

    /**
     * Callers invoke this while holding the class lock, which guards REGISTRATIONS; it throws
     * IllegalStateException before READY and IllegalArgumentException for an unregistered id.
     */
    private static ModRegistration requireRegistration(String consumerMod) {
        requireReady();
        ModRegistration registration = REGISTRATIONS.get(consumerMod);
        if (registration == null) {
            throw new IllegalArgumentException("Unknown registered mod: " + consumerMod);
        }
        return registration;
    }

    /**
     * The validator checks the desired configs first, then the listener receives the transaction's
     * configs and changes; commit runs only if both return normally. A RuntimeException from
     * either rolls the transaction back and is rethrown wrapped in IllegalStateException naming
     * the mod.
     */
    private static void applyReload(ModRegistration registration, ConfigManager.ReloadTransaction transaction) {
        try {
            registration.validator().validate(transaction.desiredConfigs());
            registration.reloadListener().onReload(new ConfigReloadContext(
                    transaction.configs(), transaction.changes()));
        } catch (RuntimeException exception) {
            transaction.rollback(exception);
            LOGGER.error("Consumer mod failed to apply reloaded configuration: " + registration.modId(), exception);
            throw new IllegalStateException("Consumer mod failed to apply reloaded configuration: " + registration.modId(), exception);
        }
        transaction.commit();
        LOGGER.info("Applied reloaded configuration for {}", registration.modId());
    }

    /**
     * Two registrations match when their versions are equal, they list the same number of configs
     * and each config of the first has an equivalent schema under the same file name in the
     * second. Matching is by name, so [a, b] and [b, a] are equivalent; a name missing from the
     * second passes null to hasEquivalentSchema, and duplicate names in the second keep only the
     * last definition.
     */
    private static boolean equivalent(ModRegistration first, ModRegistration second) {
        if (!first.version().equals(second.version()) || first.configs().size() != second.configs().size()) {
            return false;
        }
        Map<String, ConfigDefinition> secondConfigs = new LinkedHashMap<>();
        second.configs().forEach(config -> secondConfigs.put(config.fileName(), config));
        for (ConfigDefinition left : first.configs()) {
            ConfigDefinition right = secondConfigs.get(left.fileName());
            if (!left.hasEquivalentSchema(right)) {
                return false;
            }
        }
        return true;
    }

    private static void validate(PlinthBootstrapRequest request) {
        if (request.platform().configDirectory() == null || request.platform().gameDirectory() == null) {
            throw new IllegalStateException("Platform directories must be available");
        }
    }
}
