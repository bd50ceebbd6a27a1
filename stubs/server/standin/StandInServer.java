/*
 * Stand-in for the app's servers, which can't be had here: the news site (its feeds), the upload
 * of Tu Reporter, the login and Facebook's Graph /me. stubs/hosts points their host names at this
 * machine (java -Djdk.net.hosts.file=stubs/hosts); this server answers them on port 80, and the
 * login over TLS alone, on port 443, with the key of javax.net.ssl.keyStore (the build makes
 * target/standin.p12, password standin, which the tests also trust).
 *
 * Start: java -Djavax.net.ssl.keyStore=target/standin.p12 -Djavax.net.ssl.keyStorePassword=standin
 * stubs/server/standin/StandInServer.java [site folder] [uploads folder] [accounts file]
 * (defaults: stubs/site, stubs/uploads, stubs/accounts). The tests start it in-process.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StandInServer {

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		start(new File(args.length > 0 ? args[0] : "stubs/site"), new File(args.length > 1 ? args[1] : "stubs/uploads"),
				new File(args.length > 2 ? args[2] : "stubs/accounts"));
		System.out.println("Stand-in server on ports 80 and 443");
	}

	public static HttpServer[] start(File site, File uploads, File accounts) throws IOException, GeneralSecurityException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> sito(ex, site));
		server.createContext("/mobile_upload_photo.php", ex -> upload(ex, uploads));
		server.createContext("/me", ex -> graph(ex, accounts));
		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		tls.createContext("/app/login.php", ex -> login(ex, accounts));
		server.start();
		tls.start();
		return new HttpServer[] { server, tls };
	}

	/** The news site: the file of the site folder at the request's path, the query left out. */
	static void sito(HttpExchange ex, File site) throws IOException {
		File file = new File(site, ex.getRequestURI().getPath());
		if (file.isFile())
			rispondi(ex, 200, Files.readAllBytes(file.toPath()));
		else
			rispondi(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The upload: saves the userfile part under its file name, and the form fields beside it. */
	static void upload(HttpExchange ex, File uploads) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary=")) {
			rispondi(ex, 400, "multipart/form-data POST expected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder campi = new StringBuilder();
		String fileName = null;
		byte[] file = null;

		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String filename = valore(headers, "filename");
			if (filename != null) {
				fileName = new File(filename).getName();
				file = content;
			} else
				campi.append(valore(headers, "name")).append(": ").append(new String(content, StandardCharsets.UTF_8)).append('\n');
			start = next;
		}
		if (fileName == null) {
			rispondi(ex, 400, "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		uploads.mkdirs();
		Files.write(new File(uploads, fileName).toPath(), file);
		Files.write(new File(uploads, fileName + ".txt").toPath(), campi.toString().getBytes(StandardCharsets.UTF_8));
		rispondi(ex, 200, (campi + "userfile: " + fileName + " " + file.length + " bytes\n").getBytes(StandardCharsets.UTF_8));
	}

	/** The login: "corretti" when username and password match a login line of the accounts file. */
	static void login(HttpExchange ex, File accounts) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String coppia : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = coppia.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String esito = "errati";
		for (String[] account : account(accounts, "login"))
			if (account.length == 3 && account[1].equals(form.get("username")) && account[2].equals(form.get("password")))
				esito = "corretti";
		rispondi(ex, 200, esito.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Graph /me: name and e-mail of the Facebook account signed in on this device; with none, a 400
	 * and an OAuthException.
	 */
	static void graph(HttpExchange ex, File accounts) throws IOException {
		int status = 400;
		String json = "{\"error\":{\"message\":\"no Facebook account on this device\",\"type\":\"OAuthException\"}}";
		// The request's access_token and any fields parameter are never read here, unlike
		// Facebook's Graph API, which needs a valid token for /me and by default answers id and
		// name. Here any request gets the account of the last three-part facebook line, and the
		// reply has name and email but no id.
		for (String[] account : account(accounts, "facebook"))
			if (account.length == 3) {
				status = 200;
				json = "{\"name\":\"" + account[2].replace("\"", "\\\"") + "\",\"email\":\"" + account[1] + "\"}";
			}
		ex.getResponseHeaders().set("Content-Type", "application/json");
		rispondi(ex, status, json.getBytes(StandardCharsets.UTF_8));
	}

	/** The lines of the accounts file that start with tipo, split in three: tipo, key, rest. */
	static List<String[]> account(File accounts, String tipo) throws IOException {
		return Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8).stream()
				.map(line -> line.trim().split("\\s+", 3)).filter(a -> a[0].equals(tipo)).toList();
	}

	static String valore(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int start = i + name.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}

	static void rispondi(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
