/*
 * Exercises the bootstrapper's lifecycle, mod registration, reload and validation against a
 * temporary game directory. Each test starts from a freshly reset bootstrapper, already
 * bootstrapped for "plinth" on a dedicated-server platform handle rooted in that directory, so
 * static Plinth state never carries over between tests. Registrations use one common.toml
 * definition with three integer values, one per reload policy. The helpers rewrite that file on
 * disk and read the applied values back through Plinth.configs(), so each test can compare what
 * the file says with what is live.
 */
package org.zensavel.plinth.internal.bootstrap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zensavel.plinth.api.ConfigReloadReport;
import org.zensavel.plinth.api.ModRegistration;
import org.zensavel.plinth.api.Plinth;
import org.zensavel.plinth.bootstrap.BootstrapState;
import org.zensavel.plinth.bootstrap.PlinthBootstrapRequest;
import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.config.ConfigInstance;
import org.zensavel.plinth.config.ConfigScope;
import org.zensavel.plinth.config.ConfigSection;
import org.zensavel.plinth.config.ReloadPolicy;
import org.zensavel.plinth.neoforge.NeoForgePlatformHandle;
import org.zensavel.plinth.platform.PlatformHandle;
import org.zensavel.plinth.platform.RuntimeEnvironment;

class PlinthBootstrapperTest {
    /**
     * JUnit injects a new directory for each test; platform() uses it as the game directory and
     * its "config" child as the config directory.
     */
    @TempDir
    Path gameDir;
    private Path file;

    @BeforeEach
    void bootstrap() {
        // Clears static state from an earlier test first; without it, bootstrap would report a
        // non-fresh result or throw after a test that left the state FAILED.
        PlinthBootstrapper.resetForTests();
        Plinth.bootstrap(PlinthBootstrapRequest.builder(platform()).modId("plinth").modVersion("0.1.0").build());
        file = gameDir.resolve("config/plinth/mod/common.toml");
    }

    @Test
    void bootstrapRunsOnceAndAFailedOneIsNotRetried() {
        assertEquals(BootstrapState.READY, PlinthBootstrapper.state());
        // A second bootstrap with a different request is not an error; it returns a result whose
        // fresh() is false.
        assertFalse(Plinth.bootstrap(PlinthBootstrapRequest.builder(platform()).build()).fresh());

        PlinthBootstrapper.resetForTests();
        // The file name climbs two levels above the config directory, so bootstrap must reject it.
        ConfigDefinition escaping = new ConfigDefinition("mod", "../../escape.toml", ConfigScope.COMMON, ConfigSection.builder().build());
        assertThrows(IllegalArgumentException.class, () -> Plinth.bootstrap(new PlinthBootstrapRequest(platform(), "plinth", "0.1.0", List.of(escaping))));
        assertEquals(BootstrapState.FAILED, PlinthBootstrapper.state());
        // After a failure, a later bootstrap throws IllegalStateException instead of trying again.
        assertThrows(IllegalStateException.class, () -> Plinth.bootstrap(PlinthBootstrapRequest.builder(platform()).build()));
    }

    @Test
    void registrationCreatesFilesIsIdempotentAndRefusesConflicts() throws Exception {
        // The first registration writes the file, including the value's description as a "#"
        // comment line.
        assertTrue(Plinth.registerMod(registration("1", section(10))).fresh());
        assertTrue(Files.readString(file).contains("# Live value"));
        assertEquals(10, (int) Plinth.configs().get("mod", "common.toml").get("limits.live"));
        // Registering the same version and section again is accepted but reports fresh() as false.
        assertFalse(Plinth.registerMod(registration("1", section(10))).fresh());
        // A different version with the same section is refused, and so is the same version with a
        // different live default (20 instead of 10).
        assertThrows(IllegalArgumentException.class, () -> Plinth.registerMod(registration("2", section(10))));
        assertThrows(IllegalArgumentException.class, () -> Plinth.registerMod(registration("1", section(20))));

        // Its validator rejects the configs, so registration must fail and leave no trace: the mod
        // id set and the configs for "other" stay as they were.
        ModRegistration refused = new ModRegistration("other", "1", List.of(definition("other", section(1))), configs -> {
            throw new IllegalArgumentException("no");
        }, context -> { });
        assertThrows(IllegalArgumentException.class, () -> Plinth.registerMod(refused));
        assertEquals(Set.of("mod"), Plinth.registeredModIds());
        assertTrue(Plinth.configs().configsFor("other").isEmpty());
    }

    @Test
    void reloadAppliesLiveAndWorldReloadInTurnButNeverGameRestart() throws Exception {
        Plinth.registerMod(registration("1", section(10)));
        edit(20, 30, 40);

        // After edit(20, 30, 40), only live is applied now; world and restart are counted as
        // pending, one each.
        ConfigReloadReport report = Plinth.reloadConfigsReport("mod");
        assertEquals(1, report.pending(ReloadPolicy.WORLD_RELOAD));
        assertEquals(1, report.pending(ReloadPolicy.GAME_RESTART));
        assertValues(20, 10, 10);

        // Applying world-reload values moves world to 30, while restart keeps its default of 10.
        PlinthBootstrapper.applyWorldReloadConfigs("mod");
        assertValues(20, 30, 10);

        edit(50, 30, 40);
        // Reloading a single file returns its instance, which already holds the new live value of
        // 50.
        assertEquals(50, (int) PlinthBootstrapper.reloadConfig("mod", "common.toml").get("limits.live"));
    }

    @Test
    void aThrowingListenerRollsBackFilesAndValues() throws Exception {
        Plinth.registerMod(new ModRegistration("mod", "1", List.of(definition("mod", section(10))), configs -> { }, context -> {
            throw new IllegalStateException("listener broke");
        }));
        // Without the world entry the codec writes the file back; the rollback must undo that.
        Files.writeString(file, "_version = 1\n[limits]\nlive = 20\nrestart = 10\n");
        // Bytes taken before the reload, so the check can prove the rollback restored the exact
        // file contents.
        byte[] edited = Files.readAllBytes(file);

        // The listener's exception surfaces as an IllegalStateException whose message ends with
        // the mod id. Both the file and the values (10, 10, 10) must be as they were before the
        // reload.
        IllegalStateException failure = assertThrows(IllegalStateException.class, () -> PlinthBootstrapper.reloadConfigs("mod"));
        assertTrue(failure.getMessage().endsWith(": mod"), failure.getMessage());
        assertArrayEquals(edited, Files.readAllBytes(file));
        assertValues(10, 10, 10);
    }

    @Test
    void validationChecksFilesWithoutApplyingThem() throws Exception {
        // The validator refuses any live value above 50.
        Plinth.registerMod(new ModRegistration("mod", "1", List.of(definition("mod", section(10))), configs -> {
            if ((int) configs.get("common.toml").get("limits.live") > 50) throw new IllegalArgumentException("too much");
        }, context -> { }));
        edit(20, 30, 40);
        // Validation returns 1 here, matching the mod's one config file.
        assertEquals(1, Plinth.validateConfigs("mod"));
        edit(60, 30, 40);
        assertThrows(IllegalArgumentException.class, () -> Plinth.validateConfigs("mod"));
        // Even the accepted edit (live 20) was never applied, so all three values keep their
        // defaults.
        assertValues(10, 10, 10);
    }

    private PlatformHandle platform() {
        // Minecraft version, loader version, config directory, game directory, environment and an
        // empty set of extra mods.
        return new NeoForgePlatformHandle("1.21.1", "21.1.0", gameDir.resolve("config"), gameDir, RuntimeEnvironment.DEDICATED_SERVER, Set.of());
    }

    private static ConfigSection section(int liveDefault) {
        // All three values sit under "limits" with range 0 to 100. Live has no policy argument and
        // is applied on reload; world and restart wait for their policies.
        return ConfigSection.builder().section("limits", ConfigSection.builder()
            .intValue("live", liveDefault, "Live value", 0, 100)
            .intValue("world", 10, "World value", 0, 100, ReloadPolicy.WORLD_RELOAD)
            .intValue("restart", 10, "Restart value", 0, 100, ReloadPolicy.GAME_RESTART)
            .build()).build();
    }

    private static ConfigDefinition definition(String modId, ConfigSection section) {
        return new ConfigDefinition(modId, "common.toml", ConfigScope.COMMON, section);
    }

    private static ModRegistration registration(String version, ConfigSection section) {
        return new ModRegistration("mod", version, List.of(definition("mod", section)), configs -> { }, context -> { });
    }

    /**
     * Rewrites the whole file, with the "_version = 1" header, so each edit replaces rather than
     * adds to what the codec wrote.
     */
    private void edit(int live, int world, int restart) throws Exception {
        Files.writeString(file, "_version = 1\n[limits]\nlive = " + live + "\nworld = " + world + "\nrestart = " + restart + "\n");
    }

    private static void assertValues(int live, int world, int restart) {
        // Looked up by mod id alone, without the file name.
        ConfigInstance config = Plinth.configs().get("mod");
        assertEquals(List.of(live, world, restart), List.of(config.get("limits.live"), config.get("limits.world"), config.get("limits.restart")));
    }
}
