/*
 * Checks that parammain, watching a temporary directory on a background thread, rewrites the
 * automaticShutdown value in project.settings from "60" to "30". It also checks that other keys
 * survive, that other.settings stays unchanged, and that a truncated write does not stop the
 * watcher.
 */
package paramc;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.parser.JSONParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class parammaintest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void setsShutdownTo30AndKeepsOtherKeysAndFiles() throws Exception {
		Path dir = tmp.getRoot().toPath();
		Path settings = dir.resolve("project.settings");
		Path other = dir.resolve("other.settings");
		String sixty = "{\"keep\":1,\"instance\":{\"@automaticShutdown\":\"60\",\"x\":\"y\"}}";
		// Exceptions from main are swallowed, so a failed watcher shows up only as the file never
		// reaching "30".
		Thread watcher = new Thread(() -> {
			try {
				parammain.main(new String[] { dir.toString() });
			} catch (Exception e) {
			}
		});
		// Daemon so the endlessly watching thread cannot keep the JVM alive after the test.
		watcher.setDaemon(true);
		watcher.start();

		String now = writeUntil30(other, settings, sixty);
		JSONParser parser = new JSONParser();
		// Parsed JSON is compared, so key order and whitespace in the rewritten file do not
		// matter.
		assertEquals(parser.parse(sixty.replace("60", "30")), parser.parse(now));
		assertEquals(sixty, new String(Files.readAllBytes(other)));

		// a file read while still being written must not end the watcher
		Files.write(settings, "{\"instance\":".getBytes());
		Thread.sleep(500);
		now = writeUntil30(other, settings, sixty);
		assertEquals(parser.parse(sixty.replace("60", "30")), parser.parse(now));
	}

	// main watches only once it has registered: write again until the file changes
	private static String writeUntil30(Path other, Path settings, String sixty) throws Exception {
		String now = "";
		// After ten seconds the last read content is returned, and the caller's assertion reports
		// the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!now.contains("\"30\"") && System.currentTimeMillis() < end) {
			Files.write(other, sixty.getBytes());
			Files.write(settings, sixty.getBytes());
			Thread.sleep(500);
			now = new String(Files.readAllBytes(settings));
		}
		return now;
	}
}
