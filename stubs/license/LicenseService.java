// Stand-in for the maker's licence service, which activates a product key (POST /activate) or issues a trial licence
// (POST /trial) for the driver's SYS_ACTIVATELICENSE and SYS_INSTALLTRIALLICENSE. The real service can't be had here,
// so this one refuses every request; the driver finds it through the system property dynamicscrm.licenseserver.
// Start: java -cp target/classes license.LicenseService [port]; in tests LicenseService.start(0) ... stop().
package license;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseService {
	private final HttpServer server;

	private LicenseService(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			byte[] out = ("{\"error\":\"refused\",\"error_description\":\"The licence service refused the request: "
				+ (x.getRequestURI().getPath().endsWith("/trial") ? "no trial licence can be issued" : "the product key could not be activated")
				+ " for this machine.\"}").getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			x.sendResponseHeaders(403, out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public static LicenseService start(int port) throws Exception {
		return new LicenseService(port);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Licence service stand-in (always refuses) at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 5556).getUrl());
	}
}
