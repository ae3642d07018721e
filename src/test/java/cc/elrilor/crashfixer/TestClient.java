package cc.elrilor.crashfixer;

import cc.elrilor.crashfixer.config.CrashFixerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * The stand-in client as the tests drive it: in this JVM, which runs with the mixin agent, or as a
 * new process started the README's way.
 */
final class TestClient {
    private TestClient() {
    }

    /** A new client on an empty level, with the config back at its defaults. */
    static Main fresh() throws IllegalAccessException {
        CrashFixerConfig defaults = new CrashFixerConfig();
        for (Field field : CrashFixerConfig.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.set(CrashFixerConfig.get(), field.get(defaults));
            }
        }
        Main client = new Main();
        client.handle("leave");
        return client;
    }

    static CrashFixerConfig config() {
        return CrashFixerConfig.get();
    }

    /** What the client answers to each line. */
    static List<String> send(Main client, String... lines) {
        List<String> answers = new ArrayList<>();
        for (String line : lines) {
            answers.add(client.handle(line));
        }
        return answers;
    }

    /** Everything printed while the lines run: answers, gizmos and log lines. */
    static String printed(Main client, String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            send(client, lines).forEach(System.out::println);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }

    /** Starts the client in dir with the agent, feeds it the lines and returns all it printed. */
    static String start(Path dir, List<String> jvmOptions, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        try (PrintStream in = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8)) {
            for (String line : lines) {
                in.println(line);
            }
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}
