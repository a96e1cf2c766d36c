package cn.com.lanranex;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The test network of stubs/device/testnet.sh, which the tests bring up and down: the stand-in
 * device(s) in their own network namespace, their standard input and their log; and the vendor's
 * server stand-in (stubs/server) on this machine.
 */
public class TestNet {

	private static Process server;

	/** The vendor's server stand-in at Phone.SERVER (127.0.0.1:65500), serving stubs/server/files. */
	public static void startServer() throws Exception {
		server = new ProcessBuilder("java", "-jar", "stubs/server/target/server.jar", "65500", "127.0.0.1",
				"stubs/server/files").redirectErrorStream(true).start();
		server.getInputStream().read();
	}

	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	public static void start(String kind) throws Exception {
		run("start", kind);
	}

	public static void stop() throws Exception {
		run("stop");
	}

	/** Types a line on the stand-in's standard input ("usb in", "usb out", "sd", "off", "on"). */
	public static void type(String line) throws IOException {
		try (FileOutputStream fifo = new FileOutputStream("/tmp/mrmdev/stdin")) {
			fifo.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** What the stand-in has logged so far. */
	public static String log() throws IOException {
		return new String(Files.readAllBytes(Paths.get("/tmp/mrmdev/device.log")), StandardCharsets.UTF_8);
	}

	private static void run(String... args) throws Exception {
		String[] command = new String[args.length + 2];
		command[0] = "sh";
		command[1] = "stubs/device/testnet.sh";
		System.arraycopy(args, 0, command, 2, args.length);
		// The script's output goes through this JVM's own output, and with its failure into the report.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (process.waitFor() != 0) {
			throw new IllegalStateException("testnet.sh " + String.join(" ", args) + " failed:\n" + output);
		}
		System.out.print(output);
	}
}
