/*
 * Stand-in for the magazine's content server, which can't be had here: a small HTTP server on
 * this machine that serves a folder as it is (list.json, the covers, one zip per issue).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class ContentServer {

	private final HttpServer mServer;

	/** Serves root on this machine at the port of the given address, such as the app's issue list address. */
	public ContentServer(final File root, String address) throws IOException {
		int port = new URL(address).getPort();
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isDirectory())
				file = new File(file, "index.html");
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}
}
