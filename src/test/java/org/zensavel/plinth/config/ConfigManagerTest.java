package org.zensavel.plinth.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zensavel.plinth.neoforge.NeoForgePlatformHandle;
import org.zensavel.plinth.platform.PlatformHandle;
import org.zensavel.plinth.platform.RuntimeEnvironment;

class ConfigManagerTest {
	enum Mode { A, B }

	@TempDir
	Path configDir;
	private final ConfigManager manager = new ConfigManager();

	@Test
	void firstLoadWritesDefaultsWithCommentsAndEditedValuesAreReadBack() throws Exception {
		manager.load(platform(), definition(ConfigScope.COMMON));
		String written = Files.readString(file());
		assertTrue(written.startsWith("# Schema version"), written);
		assertTrue(written.contains("_version = 1") && written.contains("# Count of things") && written.contains("[sub]"), written);

		edit("count = 3", "count = 7", "mode = \"A\"", "mode = \"B\"", "ratio = 0.5", "ratio = 2", "names = [\"a\"]", "names = [\"x\", \"y\"]");
		ConfigInstance config = manager.reload(platform(), "mod", "a.toml");
		assertEquals(List.of(7, Mode.B, 2.0, List.of("x", "y")), List.of(config.get("sub.count"), config.get("mode"), config.get("sub.ratio"), config.get("names")));
		assertThrows(UnsupportedOperationException.class, () -> config.<List<String>>get("names").add("z"));

		manager.remove("mod");
		assertThrows(IllegalArgumentException.class, () -> manager.get("mod"));
	}

	@Test
	void wrongValuesFailNamingTheFileAndLine() throws Exception {
		manager.load(platform(), definition(ConfigScope.COMMON));
		edit("count = 3", "count = 11");
		ConfigValidationException bounds = assertThrows(ConfigValidationException.class, () -> manager.reload(platform(), "mod", "a.toml"));
		assertTrue(bounds.getMessage().startsWith(file() + ", line " + line("count = 11") + ": "), bounds.getMessage());
		assertEquals("sub.count", bounds.key());

		edit("count = 11", "count = \"many\"");
		assertThrows(ConfigValidationException.class, () -> manager.reload(platform(), "mod", "a.toml"));
		edit("count = \"many\"", "count = 3", "names = [\"a\"]", "names = [1]");
		assertThrows(ConfigValidationException.class, () -> manager.reload(platform(), "mod", "a.toml"));
	}

	@Test
	void malformedFileIsBackedUpOnFirstLoadButFailsAReload() throws Exception {
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "count = = 1");
		assertEquals(3, (int) manager.load(platform(), definition(ConfigScope.COMMON)).get("sub.count"));
		assertEquals("count = = 1", Files.readString(file().resolveSibling("a.toml.bak")));

		Files.writeString(file(), "count = = 2");
		assertThrows(RuntimeException.class, () -> manager.prepareReloadAll(platform(), "mod"));
		assertEquals("count = = 2", Files.readString(file()));
		assertEquals(3, (int) manager.get("mod").get("sub.count"));
	}

	@Test
	void olderVersionsAreMigratedAndAFailingMigrationIsReported() throws Exception {
		Files.createDirectories(file().getParent());
		Files.writeString(file(), "_version = 1\n[sub]\noldCount = 9\n");
		ConfigMigration rename = (from, to, values) -> {
			values.put("sub.count", values.remove("sub.oldCount"));
			return values;
		};
		assertEquals(9, (int) manager.load(platform(), new ConfigDefinition("mod", "a.toml", ConfigScope.COMMON, section(), 2, rename)).get("sub.count"));
		assertTrue(Files.readString(file()).contains("_version = 2"));

		Files.writeString(file(), "_version = 1\n");
		ConfigDefinition failing = new ConfigDefinition("mod", "a.toml", ConfigScope.COMMON, section(), 3, (from, to, values) -> null);
		assertThrows(ConfigMigrationException.class, () -> new ConfigManager().load(platform(), failing));
	}

	@Test
	void clientConfigIsNotLoadedOnADedicatedServer() {
		assertNull(manager.load(platform(), definition(ConfigScope.CLIENT)));
		assertTrue(Files.notExists(file()));
	}

	@Test
	void rolledBackTransactionRestoresBytesAndLiveOnlyReloadKeepsWorldReloadValues() throws Exception {
		manager.load(platform(), definition(ConfigScope.COMMON));
		// Without the names entry the codec writes the file back during the reload.
		Files.writeString(file(), "_version = 1\nmode = \"B\"\n[sub]\ncount = 5\nratio = 0.5\n");
		byte[] edited = Files.readAllBytes(file());
		ConfigManager.ReloadTransaction rolledBack = manager.prepareReloadAll(platform(), "mod");
		rolledBack.rollback(new IllegalStateException("test"));
		assertArrayEquals(edited, Files.readAllBytes(file()));
		assertEquals(Mode.A, manager.get("mod").get("mode"));

		ConfigManager.ReloadTransaction transaction = manager.prepareReload(platform(), "mod", "a.toml");
		transaction.commit();
		assertEquals(5, (int) transaction.desiredConfigs().get("a.toml").get("sub.count"));
		assertEquals(3, (int) manager.get("mod").get("sub.count"));
		assertEquals(Mode.B, manager.get("mod").get("mode"));
	}

	@Test
	void sectionsRefuseBadReservedAndDuplicateKeys() {
		assertThrows(IllegalArgumentException.class, () -> ConfigSection.builder().booleanValue("a.b", true, ""));
		assertThrows(IllegalArgumentException.class, () -> ConfigSection.builder().intValue("_version", 1, "", null, null));
		assertThrows(IllegalArgumentException.class, () -> ConfigSection.builder().stringValue("x", "", "").stringValue("x", "", ""));
		assertThrows(IllegalArgumentException.class, () -> ConfigSection.builder().stringValue("x", "", "").section("x", section()));
	}

	@Test
	void pathsMayNotEscapeTheModDirectory() {
		ConfigDefinition escaping = new ConfigDefinition("mod", "../other/a.toml", ConfigScope.COMMON, section());
		assertThrows(IllegalArgumentException.class, () -> ConfigPaths.resolve(platform(), escaping));
	}

	private PlatformHandle platform() {
		return new NeoForgePlatformHandle("1.21.1", "21.1.0", configDir, configDir.getParent(), RuntimeEnvironment.DEDICATED_SERVER, Set.of());
	}

	private Path file() {
		return configDir.resolve("plinth/mod/a.toml");
	}

	private static ConfigSection section() {
		return ConfigSection.builder()
				.enumValue("mode", Mode.A, "Mode", Mode.class)
				.listValue("names", List.of("a"), "Names", String.class)
				.section("sub", ConfigSection.builder()
						.intValue("count", 3, "Count of things", 0, 10, ReloadPolicy.WORLD_RELOAD)
						.doubleValue("ratio", 0.5, "Ratio", 0.0, 5.0)
						.build())
				.build();
	}

	private static ConfigDefinition definition(ConfigScope scope) {
		return new ConfigDefinition("mod", "a.toml", scope, section());
	}

	private void edit(String... replacements) throws Exception {
		String text = Files.readString(file());
		for (int index = 0; index < replacements.length; index += 2)
			text = text.replace(replacements[index], replacements[index + 1]);
		Files.writeString(file(), text);
	}

	private int line(String text) throws Exception {
		return Files.readAllLines(file()).stream().map(String::trim).toList().indexOf(text) + 1;
	}
}
