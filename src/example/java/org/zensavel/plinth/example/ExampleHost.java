package org.zensavel.plinth.example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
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

import org.zensavel.plinth.api.ConfigChange;
import org.zensavel.plinth.api.ModRegistration;
import org.zensavel.plinth.api.Plinth;
import org.zensavel.plinth.config.ConfigDefinition;
import org.zensavel.plinth.config.ConfigInstance;
import org.zensavel.plinth.config.ConfigScope;
import org.zensavel.plinth.config.ConfigSection;
import org.zensavel.plinth.config.ReloadPolicy;
import org.zensavel.plinth.neoforge.PlinthNeoForgeEntrypoint;

/**
 * Plays NeoForge's part, which no registry serves: launches a dedicated server in the given game
 * directory with the stand-ins of stubs/, constructs Plinth's entry point, registers one example
 * consumer mod, posts {@link RegisterCommandsEvent}, then runs each line of standard input as an
 * operator's command. A line starting with {@code ?} prints the suggestions for the rest of it.
 */
public final class ExampleHost {
    public enum Difficulty { PEACEFUL, NORMAL, HARD }

    private ExampleHost() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        IModInfo plinth = IModInfo.of("plinth", plinthVersion());
        FMLLoader.launch(Dist.DEDICATED_SERVER, gameDir, new VersionInfo("1.21.1", "21.1.0"), List.of(plinth, IModInfo.of("examplemod", "1.0.0")));
        new PlinthNeoForgeEntrypoint(new ModContainer(plinth));
        registerExampleMod();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        CommandSourceStack operator = new CommandSourceStack(4,
            message -> System.out.println(message.getString()),
            message -> System.out.println("FAILED: " + message.getString()));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                if (line.startsWith("?")) {
                    System.out.println("suggestions: " + dispatcher.getCompletionSuggestions(line.substring(1).replaceFirst("^/", ""), operator).getList());
                } else if (!line.isBlank()) {
                    System.out.println("result: " + dispatcher.execute(line.strip().replaceFirst("^/", ""), operator));
                }
            } catch (CommandSyntaxException exception) {
                System.out.println("syntax error: " + exception.getMessage());
            }
        }
    }

    /**
     * What a consumer mod does: describe its config, register it, read the committed values.
     */
    static void registerExampleMod() {
        ConfigSection spawning = ConfigSection.builder()
            .intValue("maxMobs", 70, "Most mobs alive at once", 0, 200, ReloadPolicy.WORLD_RELOAD)
            .doubleValue("rate", 0.5, "Chance a spawn attempt succeeds", 0.0, 1.0)
            .enumValue("difficulty", Difficulty.NORMAL, "Spawn difficulty", Difficulty.class)
            .listValue("biomes", List.of("plains", "forest"), "Biomes where mobs spawn", String.class)
            .build();
        ConfigSection root = ConfigSection.builder()
            .booleanValue("enabled", true, "Turns the example mod on")
            .stringValue("greeting", "Hello", "Greeting shown to joining players")
            .stringValue("storage", "world", "Folder for saved data", ReloadPolicy.GAME_RESTART)
            .section("spawning", spawning)
            .build();
        Plinth.registerMod(new ModRegistration("examplemod", "1.0.0",
            List.of(new ConfigDefinition("examplemod", "common.toml", ConfigScope.COMMON, root)),
            configs -> {
                String greeting = configs.get("common.toml").get("greeting");
                if (greeting.isBlank()) throw new IllegalArgumentException("greeting must not be blank");
            },
            context -> {
                for (ConfigChange change : context.changes())
                    System.out.println("[examplemod] " + change.key() + ": " + change.oldValue() + " -> " + change.newValue() + " (" + change.reloadPolicy() + ")");
            }));
        ConfigInstance config = Plinth.configs().get("examplemod");
        System.out.println("[examplemod] greeting=" + config.get("greeting") + ", spawning.maxMobs=" + config.get("spawning.maxMobs"));
    }

    private static String plinthVersion() throws IOException {
        try (Reader reader = new InputStreamReader(ExampleHost.class.getResourceAsStream("/META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            List<UnmodifiableConfig> mods = new TomlParser().parse(reader).get("mods");
            return mods.get(0).get("version");
        }
    }
}
