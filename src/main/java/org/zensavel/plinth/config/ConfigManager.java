package org.zensavel.plinth.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.zensavel.plinth.api.ConfigChange;
import org.zensavel.plinth.logging.OperationLog;
import org.zensavel.plinth.logging.PlinthLogger;
import org.zensavel.plinth.logging.PlinthLoggers;
import org.zensavel.plinth.platform.PlatformHandle;

/**
 * Registry, loader, validator, and reloader for typed mod configs.
 *
 * <p>All public methods are synchronized so registration, parsing, validation,
 * and committed access use the same snapshot of registry state.</p>
 */
public final class ConfigManager {

	private final Map<ConfigKey, ConfigDefinition> definitions = new LinkedHashMap<>();
	private final Map<ConfigKey, ConfigInstance> instances = new LinkedHashMap<>();
	private final PlinthLogger logger = PlinthLoggers.plinth("Config");

	/**
	 * Registers one config schema.
	 *
	 * @param definition schema and default values for one config file
	 * @throws IllegalArgumentException if the same mod/file key was previously
	 *                                  registered with a different schema
	 */
	public synchronized void register(ConfigDefinition definition) {
		ConfigKey key = ConfigKey.of(definition);
		// putIfAbsent keeps the first registered definition. Registering an equivalent schema
		// again changes nothing, and the stored object stays the original one.
		ConfigDefinition existing = definitions.putIfAbsent(key, definition);
		if (existing != null && !existing.hasEquivalentSchema(definition))
			throw new IllegalArgumentException("Config already registered with a different schema: " + key);
	}

	/**
	 * Registers all schemas as one duplicate-validated batch.
	 *
	 * @param configs schemas to add to the registry
	 * @throws IllegalArgumentException if any schema conflicts with an existing
	 *                                  schema or with another entry in the batch
	 */
	public synchronized void registerAll(Collection<ConfigDefinition> configs) {
		// Works on a copy, so a conflict anywhere in the batch throws before the registry is
		// touched. Batch entries are also checked against each other because they share this map.
		Map<ConfigKey, ConfigDefinition> proposed = new LinkedHashMap<>(definitions);
		for (ConfigDefinition definition : configs) {
			ConfigKey key = ConfigKey.of(definition);
			ConfigDefinition existing = proposed.putIfAbsent(key, definition);
			if (existing != null && !existing.hasEquivalentSchema(definition))
				throw new IllegalArgumentException("Config already registered with a different schema: " + key);
		}
		// Swapped in only after every entry has passed.
		definitions.clear();
		definitions.putAll(proposed);
	}

	/**
	 * Creates/loads every registered config applicable to the platform.
	 *
	 * @param platform filesystem and runtime environment
	 * @return loaded instances keyed by {@code modId/fileName}
	 */
	public synchronized Map<String, ConfigInstance> loadAll(PlatformHandle platform) {
		// Keyed "modId/fileName". Configs whose scope does not apply are left out. Map.copyOf
		// makes the result unmodifiable, and its iteration order is unspecified.
		Map<String, ConfigInstance> loaded = new LinkedHashMap<>();
		for (ConfigDefinition definition : definitions.values()) {
			ConfigInstance instance = load(platform, definition);
			if (instance != null)
				loaded.put(definition.modId() + "/" + definition.fileName(), instance);
		}
		return Map.copyOf(loaded);
	}

	/**
	 * Registers and loads one config schema.
	 *
	 * <p>Configs whose scope does not apply to this runtime return {@code null}.
	 * If the file cannot be read or written, the defaults are used.</p>
	 *
	 * @param platform filesystem and runtime environment
	 * @param definition schema and default values for one config file
	 * @return the loaded instance, or {@code null} when scope does not apply
	 */
	public synchronized ConfigInstance load(PlatformHandle platform, ConfigDefinition definition) {
		// Registering first makes a conflicting schema throw before any file I/O.
		register(definition);
		// Re-read from the registry so later steps use the first registered definition, not an
		// equivalent object the caller passed in.
		definition = definitions.get(ConfigKey.of(definition));
		// An out-of-scope definition stays registered but never gets an instance.
		if (!definition.scope().appliesTo(platform.environment())) return null;

		ConfigKey key = ConfigKey.of(definition);
		// Passing true makes an I/O failure fall back to defaults instead of throwing. The result
		// replaces any live instance without reporting changes.
		ConfigInstance instance = loadCandidate(platform, definition, true);
		instances.put(key, instance);
		return instance;
	}

	/**
	 * Loads one candidate without replacing the live instance.
	 *
	 * @param backupMalformed whether an I/O failure falls back to defaults
	 *                        instead of failing the load
	 */
	private ConfigInstance loadCandidate(PlatformHandle platform, ConfigDefinition definition, boolean backupMalformed) {
		OperationLog operation = logger.operation("Loading configuration " + definition.fileName());
		Path file = ConfigPaths.resolve(platform, definition);
		try {
			// The mod directory may not exist yet on first load.
			Files.createDirectories(file.getParent());
			ConfigInstance instance = TomlConfigCodec.loadOrCreate(file, definition, logger, !backupMalformed);
			operation.success();
			return instance;
		} catch (IOException exception) {
			operation.fail(exception);
			logger.error("Failed to load config " + definition.fileName(), exception);
			// On the reload path the failure must propagate, so prepareReload can restore the
			// snapshots it has taken.
			if (!backupMalformed)
				throw new IllegalStateException("Failed to reload config " + definition.fileName(), exception);
			return TomlConfigCodec.defaults(definition);
		} catch (RuntimeException exception) {
			operation.fail(exception);
			// Adds the file and, when found, the 1-based line to the message. For example, key
			// found on line 3 of /cfg/plinth/m/a.toml gives "/cfg/plinth/m/a.toml, line 3:
			// <original message>".
			if (exception instanceof ConfigValidationException validation) {
				int line = ConfigPaths.findLine(file, validation.key());
				throw new ConfigValidationException(validation.key(), file + (line > 0 ? ", line " + line : "") + ": " + validation.getMessage());
			}
			// Other runtime failures propagate unchanged and are not logged here.
			throw exception;
		}
	}

	/**
	 * Validates and stages one reloaded config.
	 *
	 * @return transactional handle carrying replacement and desired values
	 * @throws IllegalArgumentException if the config is not registered
	 */
	public synchronized ReloadTransaction prepareReload(PlatformHandle platform, String modId, String fileName) {
		ConfigDefinition definition = definitions.get(new ConfigKey(modId, fileName));
		if (definition == null)
			throw new IllegalArgumentException("Unknown config: " + modId + "/" + fileName);
		// A single-file reload applies only LIVE changes.
		return prepareReload(platform, modId, List.of(definition), Set.of(ReloadPolicy.LIVE));
	}

	/**
	 * Validates and stages all registered configs for one mod.
	 */
	public synchronized ReloadTransaction prepareReloadAll(PlatformHandle platform, String modId) {
		return prepareReload(platform, modId, new ArrayList<>(definitionsFor(modId).values()), Set.of(ReloadPolicy.LIVE));
	}

	/**
	 * Validates and stages all registered configs for one mod, applying both
	 * {@link ReloadPolicy#LIVE} and {@link ReloadPolicy#WORLD_RELOAD} changes.
	 */
	public synchronized ReloadTransaction prepareWorldReloadAll(PlatformHandle platform, String modId) {
		// GAME_RESTART changes are never applied by any prepare entry point. They are only
		// reported.
		return prepareReload(platform, modId, new ArrayList<>(definitionsFor(modId).values()), Set.of(ReloadPolicy.LIVE, ReloadPolicy.WORLD_RELOAD));
	}

	/**
	 * Fully parses all selected files before exposing any whole-mod snapshot.
	 *
	 * <p>Only entries whose policy is in {@code applicablePolicies} move from
	 * committed to desired values. Other differences remain reported in
	 * {@link ReloadTransaction#changes()} and
	 * {@link ReloadTransaction#desiredConfigs()} but are not queued for the
	 * current reload.</p>
	 */
	private ReloadTransaction prepareReload(PlatformHandle platform, String modId, List<ConfigDefinition> selected, Set<ReloadPolicy> applicablePolicies) {
		Map<ConfigKey, ConfigInstance> candidates = new LinkedHashMap<>();
		Map<ConfigKey, ConfigInstance> desiredCandidates = new LinkedHashMap<>();
		List<ConfigChange> changes = new ArrayList<>();
		Map<Path, FileSnapshot> snapshots = new LinkedHashMap<>();
		try {
			for (ConfigDefinition definition : selected) {
				// Out-of-scope files get no snapshot and no candidate.
				if (!definition.scope().appliesTo(platform.environment())) continue;
				Path file = ConfigPaths.resolve(platform, definition);
				// Captured before loadCandidate, which can create or rewrite the file. Rollback
				// can then restore the exact bytes, or delete a file that did not exist.
				snapshots.put(file, FileSnapshot.capture(file));
				ConfigKey key = ConfigKey.of(definition);
				ConfigInstance desired = loadCandidate(platform, definition, false);
				// A copy, so reverting entries below leaves the desired values intact.
				ConfigInstance candidate = desired.copy();
				ConfigInstance previous = instances.get(key);
				// With no committed instance there is nothing to compare. No changes are reported
				// and every value is staged as read.
				if (previous != null) definition.entries().forEach((entryKey, entry) -> {
					Object oldValue = previous.get(entryKey);
					Object newValue = desired.get(entryKey);
					if (!Objects.equals(oldValue, newValue)) {
						changes.add(new ConfigChange(definition.fileName(), entryKey, oldValue, newValue, entry.reloadPolicy()));
						// Every difference is reported, but an entry whose policy is not
						// applicable keeps its committed value. For example, a LIVE-only reload of
						// a WORLD_RELOAD entry changed from 4 to 8 reports the change, stages 4,
						// and desiredConfigs shows 8.
						if (!applicablePolicies.contains(entry.reloadPolicy())) candidate.put(entryKey, oldValue);
					}
				});
				candidates.put(key, candidate);
				desiredCandidates.put(key, desired);
			}
			// Starts from the committed configs so unselected and out-of-scope files still appear.
			// Staged files override them by file name.
			Map<String, ConfigInstance> proposed = new LinkedHashMap<>(configsFor(modId));
			candidates.forEach((key, instance) -> proposed.put(key.fileName(), instance));
			Map<String, ConfigInstance> desired = new LinkedHashMap<>(configsFor(modId));
			desiredCandidates.forEach((key, instance) -> desired.put(key.fileName(), instance));
			// Live instances are untouched until commit.
			return new ReloadTransaction(this, modId, candidates, snapshots, Map.copyOf(proposed), Map.copyOf(desired), changes);
		} catch (RuntimeException | IOException exception) {
			restoreSnapshots(snapshots, exception);
			throw exception instanceof RuntimeException runtime ? runtime : new IllegalStateException("Failed to prepare config reload for " + modId, exception);
		}
	}

	/**
	 * Replaces only the staged keys and leaves the files as they are. It is entered while holding
	 * the transaction's lock, then the manager's.
	 */
	private synchronized void commit(ReloadTransaction transaction) {
		transaction.requireOwner(this);
		instances.putAll(transaction.candidates);
	}

	/**
	 * Keeps going after a failed restore. Each rollback failure is attached to failure as
	 * suppressed.
	 */
	private static void restoreSnapshots(Map<Path, FileSnapshot> snapshots, Throwable failure) {
		snapshots.forEach((path, snapshot) -> {
			try {
				snapshot.restore(path);
			} catch (IOException rollbackFailure) {
				failure.addSuppressed(rollbackFailure);
			}
		});
	}

	/**
	 * Reloads the only registered config for a mod.
	 *
	 * @throws IllegalArgumentException if the mod has zero or multiple configs
	 */
	public synchronized ConfigInstance reload(PlatformHandle platform, String modId) {
		Map<String, ConfigDefinition> matching = definitionsFor(modId);
		// Counts registered definitions of every scope, not loaded instances.
		if (matching.size() != 1)
			throw new IllegalArgumentException("Expected one config for " + modId + ", found " + matching.size());
		// Goes through load, so the live instance is replaced directly, without a transaction or
		// change list. The result is null when the scope does not apply.
		return load(platform, matching.values().iterator().next());
	}

	/**
	 * Reloads one registered config file.
	 *
	 * @throws IllegalArgumentException if the config is not registered
	 */
	public synchronized ConfigInstance reload(PlatformHandle platform, String modId, String fileName) {
		ConfigDefinition definition = definitions.get(new ConfigKey(modId, fileName));
		if (definition == null)
			throw new IllegalArgumentException("Unknown config: " + modId + "/" + fileName);
		return load(platform, definition);
	}

	/**
	 * Reloads all registered configs for a mod.
	 */
	public synchronized Map<String, ConfigInstance> reloadAll(PlatformHandle platform, String modId) {
		Map<String, ConfigInstance> reloaded = new LinkedHashMap<>();
		// Out-of-scope configs are left out of the result.
		definitionsFor(modId).forEach((fileName, definition) -> {
			ConfigInstance instance = load(platform, definition);
			if (instance != null) reloaded.put(fileName, instance);
		});
		return Map.copyOf(reloaded);
	}

	/**
	 * Returns the only loaded config for a mod.
	 *
	 * @throws IllegalArgumentException if the mod has zero or multiple configs
	 */
	public synchronized ConfigInstance get(String modId) {
		Map<String, ConfigInstance> matching = configsFor(modId);
		// Counts loaded instances, not registered definitions.
		if (matching.size() != 1)
			throw new IllegalArgumentException("Expected one loaded config for " + modId + ", found " + matching.size());
		return matching.values().iterator().next();
	}

	/**
	 * Returns one loaded config file.
	 *
	 * @throws IllegalArgumentException if the config has not been loaded
	 */
	public synchronized ConfigInstance get(String modId, String fileName) {
		ConfigInstance instance = instances.get(new ConfigKey(modId, fileName));
		if (instance == null)
			throw new IllegalArgumentException("Config is not loaded: " + modId + "/" + fileName);
		return instance;
	}

	/**
	 * Returns a fresh unmodifiable map, or an empty one when nothing is loaded for the mod.
	 */
	public synchronized Map<String, ConfigInstance> configsFor(String modId) {
		Map<String, ConfigInstance> result = new LinkedHashMap<>();
		instances.forEach((key, instance) -> {
			if (key.modId().equals(modId)) result.put(key.fileName(), instance);
		});
		return Map.copyOf(result);
	}

	public synchronized void clear() {
		definitions.clear();
		instances.clear();
	}

	/**
	 * Files on disk are not touched. A transaction prepared earlier can still commit its
	 * candidates back in.
	 */
	public synchronized void remove(String modId) {
		definitions.keySet().removeIf(key -> key.modId().equals(modId));
		instances.keySet().removeIf(key -> key.modId().equals(modId));
	}

	/**
	 * Returns a mutable map of live definitions. Callers copy the values before loading.
	 */
	private Map<String, ConfigDefinition> definitionsFor(String modId) {
		Map<String, ConfigDefinition> result = new LinkedHashMap<>();
		definitions.forEach((key, definition) -> {
			if (key.modId().equals(modId)) result.put(key.fileName(), definition);
		});
		return result;
	}

	/**
	 * A config's identity is its mod id plus file name. toString gives the form used in messages.
	 */
	private record ConfigKey(String modId, String fileName) {

		private static ConfigKey of(ConfigDefinition definition) {
			return new ConfigKey(definition.modId(), definition.fileName());
		}

		@Override
		public String toString() {
			return modId + "/" + fileName;
		}
	}

	/**
	 * Exact file bytes captured before a reload transaction writes anything.
	 */
	private record FileSnapshot(boolean existed, byte[] contents) {

		private static FileSnapshot capture(Path path) throws IOException {
			// A missing file is recorded as existed=false, so restore deletes whatever the reload
			// created.
			return Files.exists(path) ? new FileSnapshot(true, Files.readAllBytes(path)) : new FileSnapshot(false, new byte[0]);
		}

		private void restore(Path path) throws IOException {
			if (existed) TomlConfigCodec.atomicWrite(path, contents);
			else Files.deleteIfExists(path);
		}
	}

	/**
	 * Replacement state staged for one mod until it is committed or rolled back.
	 */
	public static final class ReloadTransaction {
		private final ConfigManager owner;
		private final String modId;
		private final Map<ConfigKey, ConfigInstance> candidates;
		private final Map<Path, FileSnapshot> snapshots;
		private final Map<String, ConfigInstance> configs;
		private final Map<String, ConfigInstance> desiredConfigs;
		private final List<ConfigChange> changes;
		private boolean completed;

		private ReloadTransaction(ConfigManager owner, String modId, Map<ConfigKey, ConfigInstance> candidates, Map<Path, FileSnapshot> snapshots, Map<String, ConfigInstance> configs, Map<String, ConfigInstance> desiredConfigs, List<ConfigChange> changes) {
			this.owner = owner;
			this.modId = modId;
			// Candidates and snapshots are copied. The config maps arrive already unmodifiable
			// from prepareReload.
			this.candidates = Map.copyOf(candidates);
			this.snapshots = Map.copyOf(snapshots);
			this.configs = configs;
			this.desiredConfigs = desiredConfigs;
			this.changes = List.copyOf(changes);
		}

		/**
		 * The staged whole-mod view. Entries not applicable to this reload hold their committed
		 * values.
		 */
		public Map<String, ConfigInstance> configs() {return configs;}

		public ConfigInstance config(String fileName) {
			ConfigInstance instance = configs.get(fileName);
			if (instance == null) throw new IllegalArgumentException("Config is not loaded: " + modId + "/" + fileName);
			return instance;
		}

		/**
		 * Config values as read from disk for this reload, including changes the
		 * reload does not apply.
		 */
		public Map<String, ConfigInstance> desiredConfigs() {return desiredConfigs;}

		/**
		 * Changes versus the last committed values across the staged reload.
		 */
		public List<ConfigChange> changes() {return changes;}

		/**
		 * Commit and rollback together may run only once per transaction.
		 */
		public synchronized void commit() {
			ensureOpen();
			// If the owner check throws, the transaction stays open.
			owner.commit(this);
			completed = true;
		}

		public synchronized void rollback(Throwable failure) {
			ensureOpen();
			// Only files are restored, because nothing was committed to the live instances.
			restoreSnapshots(snapshots, failure);
			completed = true;
		}

		private void requireOwner(ConfigManager expected) {
			if (owner != expected)
				throw new IllegalArgumentException("Reload transaction belongs to another config manager");
		}

		private void ensureOpen() {
			if (completed) throw new IllegalStateException("Reload transaction is already completed");
		}
	}
}
