/*
 * Fetches an XML config from the URL on a new background thread and keeps the text of the first ip
 * element and the parsed first port element. Callers poll parsingComplete and read getIp and
 * getPort once it turns false. If anything fails, ip stays null and port stays 0.
 */
package viral.farkle.farklemobile.utils;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches the multiplayer config document, &lt;config&gt;&lt;ip&gt;..&lt;/ip&gt;&lt;port&gt;..&lt;/port&gt;&lt;/config&gt;,
 * off the main thread. parsingComplete stays true until the address is read, or the fetch fails.
 */
public class FoxInitXMLParser {
	private final String url;
	private String ip;
	private int port;
	public volatile boolean parsingComplete = true;

	public FoxInitXMLParser(String url) {
		this.url = url;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public void fetchXML() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
					in.close();
					ip = doc.getElementsByTagName("ip").item(0).getTextContent().trim();
					port = Integer.parseInt(doc.getElementsByTagName("port").item(0).getTextContent().trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after both the success path and the catch. Because the flag is
				// volatile and written after ip and port, a thread that sees it false also sees
				// those two values.
				parsingComplete = false;
			}
		});
		thread.start();
	}
}
