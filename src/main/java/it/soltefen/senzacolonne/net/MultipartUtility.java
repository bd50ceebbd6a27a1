/*
 * Builds and sends one multipart/form-data request. The constructor opens the connection and sets
 * the boundary, addFormField and addFilePart append parts to the body, and finish writes the
 * closing delimiter and reads the reply. The body stream is opened lazily by write on the first
 * part, which connects, so every request property must be set before then. Each instance serves a
 * single request.
 */
package it.soltefen.senzacolonne.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST over HttpURLConnection. Header fields go before the first part,
 * which opens the body.
 */
public class MultipartUtility {
	private static final String LINE_FEED = "\r\n";
	/**
	 * The creation time in milliseconds makes the boundary differ between requests; no part
	 * content may contain it.
	 */
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private HttpURLConnection httpConn;
	private OutputStream outputStream;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public void addHeaderField(String name, String value) {
		httpConn.setRequestProperty(name, value);
	}

	public void addFormField(String name, String value) throws IOException {
		// For name "title" and value "Buca" this writes the delimiter line, the disposition and
		// type headers, a blank line, the value, and a CRLF that ends the part.
		write("--" + boundary + LINE_FEED
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED
				+ "Content-Type: text/plain; charset=" + charset + LINE_FEED
				+ LINE_FEED + value + LINE_FEED);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		write("--" + boundary + LINE_FEED
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_FEED
				+ "Content-Type: application/octet-stream" + LINE_FEED
				+ "Content-Transfer-Encoding: binary" + LINE_FEED
				+ LINE_FEED);

		// The bytes go straight to outputStream, which the header write just above has already
		// opened.
		InputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1)
			outputStream.write(buffer, 0, bytesRead);
		inputStream.close();
		write(LINE_FEED);
	}

	/**
	 * Closes the body and returns the reply's lines; a status other than 200 throws.
	 */
	public List<String> finish() throws IOException {
		// The two trailing dashes mark the last delimiter; closing the stream sends the body
		// before the status is read.
		write("--" + boundary + "--" + LINE_FEED);
		outputStream.close();

		int status = httpConn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK)
			throw new IOException("Server returned non-OK status: " + status);

		List<String> response = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
		String line;
		while ((line = reader.readLine()) != null)
			response.add(line);
		reader.close();
		httpConn.disconnect();
		return response;
	}

	/**
	 * Every text write goes through here, so the first call opens the body stream and fixes the
	 * request headers.
	 */
	private void write(String text) throws IOException {
		if (outputStream == null)
			outputStream = httpConn.getOutputStream();
		outputStream.write(text.getBytes(charset));
	}
}
