/*
 * Drives Plinth's NeoForge command tree and example host from start to end. Before each test the
 * bootstrapper is reset and the loader is launched as a dedicated server with the mods "plinth"
 * and "other". The entrypoint is then constructed, and a RegisterCommandsEvent is posted so
 * Plinth's commands land in the dispatcher. Tests register mods through Plinth, edit their config
 * files on disk, and run command lines as an operator. That operator's success and failure
 * messages are collected in order, with failures prefixed "FAILED: ".
 */
package org.zensavel.plinth.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.VersionInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zensavel.plinth.api.ModRegistration;
import org.zensavel.plinth.api.Plinth;
import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.config.ConfigScope;
import org.zensavel.plinth.config.ConfigSection;
import org.zensavel.plinth.config.ReloadPolicy;
import org.zensavel.plinth.example.ExampleHost;
import org.zensavel.plinth.internal.bootstrap.PlinthBootstrapper;
import org.zensavel.plinth.platform.LoaderType;
import org.zensavel.plinth.platform.PlatformSnapshot;
import org.zensavel.plinth.platform.RuntimeEnvironment;

class PlinthNeoForgeCommandsTest {
    @TempDir
    Path gameDir;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Shared by both of the operator's outputs, so the assertions check the exact order of
     * successes and failures.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Permission level 2 can see and run the plinth tree; the level-0 player in the completion
     * test cannot.
     */
    private final CommandSourceStack operator = new CommandSourceStack(2,
        message -> messages.add(message.getString()), message -> messages.add("FAILED: " + message.getString()));

    @BeforeEach
    void startAsTheHostDoes() {
        // Reset comes before launch so the entrypoint below bootstraps from scratch.
        PlinthBootstrapper.resetForTests();
        IModInfo plinth = IModInfo.of("plinth", "0.1.0");
        FMLLoader.launch(Dist.DEDICATED_SERVER, gameDir, new VersionInfo("1.21.1", "21.1.0"), List.of(plinth, IModInfo.of("other", "2.0")));
        // Constructing the entrypoint bootstraps Plinth from the launch facts, which
        // platformFactsComeFromTheLaunch reads back through the bootstrapper.
        new PlinthNeoForgeEntrypoint(new ModContainer(plinth));
        // Posting the event is what adds the plinth commands to this dispatcher.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Test
    void exampleHostStartsPlinthAndRunsTypedCommands() throws Exception {
        // Reset again, because ExampleHost bootstraps Plinth itself and @BeforeEach has already
        // done so.
        PlinthBootstrapper.resetForTests();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // A "/" line runs a command and prints its messages and result. The "?" line asks for
            // completions of the partly typed "ex".
            System.setIn(new ByteArrayInputStream("/plinth list\n?plinth validate ex\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            // Its argument becomes the host's game directory, which is where examplemod's
            // common.toml is expected to appear.
            ExampleHost.main(new String[] {gameDir.resolve("example").toString()});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("Plinth mods: examplemod\nresult: 1\nsuggestions: [examplemod]"), printed);
        assertTrue(Files.exists(gameDir.resolve("example/config/plinth/examplemod/common.toml")));
    }

    @Test
    void platformFactsComeFromTheLaunch() {
        PlatformSnapshot snapshot = PlatformSnapshot.from(PlinthBootstrapper.platform());
        assertEquals(new PlatformSnapshot(LoaderType.NEOFORGE, "1.21.1", "21.1.0", gameDir.resolve("config"), gameDir, RuntimeEnvironment.DEDICATED_SERVER), snapshot);
        // "other" counts as loaded only because the launch listed it.
        assertTrue(PlinthBootstrapper.platform().isModLoaded("other"));
    }

    @Test
    void reloadReportsPendingChangesAndReloadAllCarriesOnPastAFailure() throws Exception {
        register("alpha", context -> { });
        register("beta", context -> {
            throw new IllegalStateException("beta refuses");
        });
        // Each edit changes size, which waits for a world reload, and name, which is applied at
        // once.
        edit("alpha");
        edit("beta");

        // Reloading alpha reports one file, one pending world-reload value and none waiting for a
        // game restart.
        assertEquals(1, run("plinth reload alpha"));
        // "all" returns 1 even though beta fails. It sends only beta's failure and a summary, with
        // no separate line for alpha.
        assertEquals(1, run("plinth reload all"));
        assertEquals(List.of(
            "Reloaded 1 config file(s) for alpha; pending world reload: 1, game restart: 0",
            "FAILED: Failed to reload beta: beta refuses",
            "Reload all completed: 1 succeeded, 1 failed"), messages);
    }

    @Test
    void listValidateAndUnknownMods() throws Exception {
        register("alpha", context -> { });
        assertEquals(1, run("plinth list"));
        assertEquals(1, run("plinth validate alpha"));
        // An unknown mod gives 0 and one failure message. Reload names the mod itself, while
        // validate forwards Plinth's error text.
        assertEquals(0, run("plinth reload nope"));
        assertEquals(0, run("plinth validate nope"));
        assertEquals(List.of(
            "Plinth mods: alpha",
            "Validated 1 config file(s) for alpha",
            "FAILED: Unknown Plinth mod: nope",
            "FAILED: Validation failed for nope: Unknown registered mod: nope. Previous configuration remains active."), messages);
    }

    @Test
    void completionOffersModIdsAndNonOperatorsCannotUsePlinth() throws Exception {
        register("alpha", context -> { });
        register("beta", context -> { });
        // The literal "all" is offered alongside every registered mod id, in sorted order.
        assertEquals(List.of("all", "alpha", "beta"), dispatcher.getCompletionSuggestions("plinth reload ", operator).getList());
        // Only ids starting with the typed "b" remain.
        assertEquals(List.of("beta"), dispatcher.getCompletionSuggestions("plinth validate b", operator).getList());

        // A level-0 source: the plinth node does not exist for it, so running the command throws,
        // nothing is completed and no message is sent.
        CommandSourceStack player = new CommandSourceStack(0, message -> messages.add(message.getString()), message -> messages.add(message.getString()));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("plinth list", player));
        assertEquals(List.of(), dispatcher.getCompletionSuggestions("pl", player).getList());
        assertTrue(messages.isEmpty());
    }

    /**
     * Returns the command's int: 1 on success, 0 when the command reports a failure.
     */
    private int run(String line) throws CommandSyntaxException {
        return dispatcher.execute(line, operator);
    }

    /**
     * One common.toml per mod: size waits for a world reload (range 0 to 10), while name has no
     * policy and is applied at once.
     */
    private static void register(String modId, ModRegistration.ReloadListener listener) {
        ConfigSection section = ConfigSection.builder()
            .intValue("size", 1, "Size", 0, 10, ReloadPolicy.WORLD_RELOAD)
            .stringValue("name", "a", "Name")
            .build();
        Plinth.registerMod(new ModRegistration(modId, "1", List.of(new ConfigDefinition(modId, "common.toml", ConfigScope.COMMON, section)), configs -> { }, listener));
    }

    private void edit(String modId) throws Exception {
        Path file = gameDir.resolve("config/plinth/" + modId + "/common.toml");
        // The plain text replacements depend on the codec writing exactly "size = 1" and name =
        // "a". If the format differs, nothing changes and the pending counts in the reload test
        // shift.
        Files.writeString(file, Files.readString(file).replace("size = 1", "size = 5").replace("name = \"a\"", "name = \"b\""));
    }
}
