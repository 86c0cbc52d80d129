package dev.galrafen.lightnewbie;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs LightNewbie on the stand-in server in a fresh server folder, driven by console lines. No
 * test reaches the network: https answers with latestVersion, or cannot be read while it is null.
 */
abstract class ServerTest {
	static volatile String latestVersion;
	static final AtomicInteger updateRequests = new AtomicInteger();

	static {
		URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() throws IOException {
						updateRequests.incrementAndGet();
						if (latestVersion == null) {
							throw new IOException("offline");
						}
						return new ByteArrayInputStream(latestVersion.getBytes());
					}
				};
			}
		});
	}

	@TempDir
	File folder;
	Server server;

	boolean withWorldGuard() {
		return false;
	}

	@BeforeEach
	void startServer() {
		latestVersion = null;
		server = new Server(folder, withWorldGuard());
		server.load(getClass().getClassLoader());
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	LightNewbie plugin() {
		return (LightNewbie) server.getPluginManager().getPlugin("LightNewbie");
	}

	UUID id(String name) {
		return server.getPlayer(name).getUniqueId();
	}

	/**
	 * What these console lines printed, without colours.
	 */
	String run(String... lines) throws IOException {
		server.output.clear();
		for (String line : lines) {
			server.console(line);
		}
		return output();
	}

	String ticks(int count) {
		server.output.clear();
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return output();
	}

	String output() {
		return ChatColor.stripColor(String.join("\n", server.output));
	}

	/**
	 * Keeps the server ticking, up to five seconds, until asynchronous tasks are done.
	 */
	void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			server.tick();
		}
	}
}
