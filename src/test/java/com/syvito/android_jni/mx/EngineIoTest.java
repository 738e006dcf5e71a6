package com.syvito.android_jni.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import host.EngineCalls;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineIoTest {
	@Rule public EngineCalls engine = new EngineCalls();
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	private MatrixEngineJniLib jnilib;
	private HttpServer server;

	@Before
	public void setUp() {
		MatrixEngineSetting setting = Engines.setting();
		jnilib = Engines.jnilib(Engines.show(Robolectric.buildActivity(Activity.class).setup().get(), setting));
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Downloads url into a new file on the transfer's own thread; gives the result the engine got. */
	private String download(String url, File out) throws Exception {
		engine.clear();
		Object http = jnilib.httpOpen(7, url.getBytes(), out.getPath().getBytes(), null, null, null, 1, false);
		assertTrue(jnilib.httpConnect(http));
		assertFalse(jnilib.httpConnect(http));
		for (int i = 0; i < 500; i++) {
			for (String call : engine.list()) {
				if (call.startsWith("httpSetResultStatus")) {
					return call;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	@Test
	public void downloadGoesIntoAFileWithTheUserFromTheUrl() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/stage.dat", exchange -> {
			byte[] body = "stage data".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("stages") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals("player") && password.equals("secret");
			}
		});
		server.createContext("/bad.dat", exchange -> {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
		});
		server.start();
		String base = "http://player:secret@127.0.0.1:" + server.getAddress().getPort() + "/";

		// a user with no password is asked for and refused
		assertEquals("httpSetResultStatus(h, 401)", download(base.replace(":secret", "") + "stage.dat", new File(folder.getRoot(), "refused.dat")));
		File out = new File(folder.getRoot(), "stage.dat");
		assertEquals("httpSetResultStatus(h, 0)", download(base + "stage.dat", out));
		assertEquals("stage data", new String(Files.readAllBytes(out.toPath())));
		assertTrue(engine.list().contains("httpSetConnectionStatus(h, 9, 10, 10)"));

		assertEquals("httpSetResultStatus(h, 404)", download(base + "missing.dat", new File(folder.getRoot(), "missing.dat")));
		assertEquals("httpSetResultStatus(h, 400)", download(base + "bad.dat", new File(folder.getRoot(), "bad.dat")));

		assertEquals("http://127.0.0.1/stages/2.dat",
				new String(jnilib.httpCombineUrl("http://127.0.0.1/stages/1.dat".getBytes(), "2.dat".getBytes())));
		assertEquals("http://127.0.0.1/top.dat",
				new String(jnilib.httpCombineUrl("http://127.0.0.1/stages/1.dat".getBytes(), "/top.dat".getBytes())));
		assertEquals("http://127.0.0.1/a.dat", new String(jnilib.httpCombineUrl(null, "http://127.0.0.1/a.dat".getBytes())));
	}

	@Test
	public void assetIsReadSeekedAndSkipped() {
		// the content header: "MXENGINEMXR", 12 bytes, chunk 0, ScreenWidth 640, ScreenHeight 960
		assertEquals(0, jnilib.assetOpen("CubePuzzleForSP.mxra".getBytes()));
		assertEquals(34, jnilib.assetGetSize());
		assertEquals('M', jnilib.assetReadByte());
		assertEquals(10, jnilib.assetReadBytes(10));
		assertEquals("XENGINEMXR", new String(jnilib.assetGetBytes(), 0, 10));
		assertEquals(11, jnilib.assetGetPos());

		assertEquals(0, jnilib.assetSeek(24));
		assertEquals(16, jnilib.assetReadByte());
		assertEquals(0, jnilib.assetSeek(3));
		assertEquals('N', jnilib.assetReadByte());
		assertEquals(0, jnilib.assetSkip(25));
		assertEquals(29, jnilib.assetGetPos());
		assertEquals(17, jnilib.assetReadByte());
		assertEquals(4, jnilib.assetReadBytes(8192));
		assertEquals(0xc0, jnilib.assetGetBytes()[0] & 0xff);
		assertTrue(jnilib.assetIsEof());
		assertEquals(-1, jnilib.assetReadByte());

		assertEquals(0, jnilib.assetSeek(1));
		assertFalse(jnilib.assetIsEof());
		assertEquals(0, jnilib.assetSkip(33));
		assertEquals(34, jnilib.assetGetPos());
		assertTrue(jnilib.assetIsEof());

		jnilib.assetClose();
		assertEquals(-1, jnilib.assetGetPos());
		assertEquals(-1, jnilib.assetOpen("missing.mxra".getBytes()));
		assertEquals(-1, jnilib.assetReadBytes(4));
	}
}
