package library;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the online image library that com.t4l.swing.P4LBrowser reads. It serves, from a
 * folder, what the browser parses: the category list (query.xml?category=root), the image
 * records of a category or subcategory (query.xml?category=A&subcategory=B) and of a search
 * (query.xml?query=words; every word must appear in the name, caption or categories), and the
 * pictures and their thumbnails under catalog/. The folder holds library.txt, one image a line:
 * category, subcategory (may be empty), file in images/, name, photographer, date, location and
 * caption, separated by tabs. The browser reaches it as its HTTP proxy, so any host name is
 * answered here.
 * Usage: java -cp ... library.ImageLibraryServer [port [folder]] (port 0 or none: a free port;
 * folder: stubs/library); prints the port and runs until stopped.
 */
public class ImageLibraryServer implements HttpHandler {
	static final int THUMBNAIL_SIZE = 80;

	File folder;
	/** One String[] of library.txt's fields for each image. */
	Vector records = new Vector();
	HttpServer server;

	public ImageLibraryServer(int port, File folder) throws IOException {
		this.folder = folder;
		BufferedReader in = new BufferedReader(new FileReader(new File(folder, "library.txt")));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0)
				records.add(line.split("\t", -1));
		}
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			String type = "text/xml";
			if (path.startsWith("/catalog/")) {
				boolean thumbnail = path.startsWith("/catalog/thumbs/");
				File file = new File(folder, "images/" + new File(path).getName());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				BufferedImage image = ImageIO.read(file);
				if (thumbnail)
					image = thumbnail(image);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				body = out.toByteArray();
				type = "image/png";
			} else {
				body = query(exchange).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		} finally {
			exchange.close();
		}
	}

	String query(HttpExchange exchange) throws IOException {
		Hashtable params = new Hashtable();
		String raw = exchange.getRequestURI().getRawQuery();
		String[] pairs = raw == null ? new String[0] : raw.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		StringBuffer sb = new StringBuffer("<library>\n");
		String category = (String) params.get("category");
		if ("root".equals(category)) {
			Vector categories = new Vector();
			for (int i = 0; i < records.size(); i++) {
				String c = ((String[]) records.get(i))[0];
				if (!categories.contains(c))
					categories.add(c);
			}
			for (int i = 0; i < categories.size(); i++) {
				sb.append("<category name=\"" + categories.get(i) + "\">\n");
				Vector subcategories = new Vector();
				for (int j = 0; j < records.size(); j++) {
					String[] r = (String[]) records.get(j);
					if (r[0].equals(categories.get(i)) && r[1].length() > 0 && !subcategories.contains(r[1])) {
						subcategories.add(r[1]);
						sb.append("<subcategory name=\"" + r[1] + "\">\n");
					}
				}
			}
		} else {
			String subcategory = (String) params.get("subcategory");
			String[] words = params.get("query") == null ? null : ((String) params.get("query")).toLowerCase().split("\\s+");
			String host = exchange.getRequestHeaders().getFirst("Host");
			for (int i = 0; i < records.size(); i++) {
				String[] r = (String[]) records.get(i);
				boolean match;
				if (words != null) {
					String text = (r[0] + " " + r[1] + " " + r[3] + " " + r[7]).toLowerCase();
					match = true;
					for (int w = 0; w < words.length; w++)
						match &= text.indexOf(words[w]) != -1;
				} else {
					match = r[0].equals(category) && (subcategory == null || r[1].equals(subcategory));
				}
				if (match)
					appendRecord(sb, r, host);
			}
		}
		return sb.append("</library>\n").toString();
	}

	void appendRecord(StringBuffer sb, String[] r, String host) throws IOException {
		BufferedImage image = ImageIO.read(new File(folder, "images/" + r[2]));
		BufferedImage thumb = thumbnail(image);
		String[] keys = { "name", "thumbsrc", "thumbwidth", "thumbheight", "src", "width", "height", "photographer", "date",
				"location", "caption" };
		String[] values = { r[3], "thumbs/" + r[2], "" + thumb.getWidth(), "" + thumb.getHeight(),
				"http://" + host + "/catalog/" + r[2], "" + image.getWidth(), "" + image.getHeight(), r[4], r[5], r[6], r[7] };
		sb.append("<image>\n");
		for (int i = 0; i < keys.length; i++)
			sb.append("<" + keys[i] + ">" + values[i] + "</" + keys[i] + ">\n");
		sb.append("</image>\n");
	}

	static BufferedImage thumbnail(BufferedImage image) {
		double scale = (double) THUMBNAIL_SIZE / Math.max(image.getWidth(), image.getHeight());
		int w = (int) Math.round(image.getWidth() * scale), h = (int) Math.round(image.getHeight() * scale);
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return thumb;
	}

	public static void main(String[] args) throws IOException {
		ImageLibraryServer s = new ImageLibraryServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				new File(args.length > 1 ? args[1] : "stubs/library"));
		System.out.println("Image library on 127.0.0.1:" + s.getPort()
				+ " - use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
	}
}
