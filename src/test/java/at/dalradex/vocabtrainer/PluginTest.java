package at.dalradex.vocabtrainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the plug-in in the stand-in server, loaded from plugin.yml as the server loads a jar, in a
 * clean plugins/ folder whose config.yml turns shuffling off.
 */
abstract class PluginTest {

	static final File FOLDER = new File("plugins/VocabTrainer");
	ByteArrayOutputStream out;
	Server server;

	@BeforeEach
	void cleanFolder() throws IOException {
		if (new File("plugins").exists()) {
			try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		write("config.yml", "settings:\n  shuffle: false\n");
	}

	@AfterEach
	void stop() {
		if (server != null) server.disable();
	}

	static void write(String path, String text) throws IOException {
		File file = new File(FOLDER, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static String read(String path) throws IOException {
		return Files.readString(new File(FOLDER, path).toPath());
	}

	void enable() throws Exception {
		out = new ByteArrayOutputStream();
		server = new Server(new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(getClass().getClassLoader());
	}

	/**
	 * @return What the senders received while the lines were handled.
	 */
	String run(String... lines) {
		out.reset();
		for (String line : lines) server.handle(line);
		return out.toString(StandardCharsets.UTF_8);
	}
}
