// Stand-in for the OOO addin task on the Domino server. It creates MQ$OutOfOffice and MQ$OOOServletList,
// fills the list with reply queue names, then answers each request file whose path arrives on MQ$OutOfOffice
// on the queue that the file's MQName names. Out-of-office settings are kept in memory while it runs.
package addin;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lotus.notes.internal.MessageQueue;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class OOOAddin {
	static final String REQUESTS = "MQ$OutOfOffice";
	static final String REPLY_LIST = "MQ$OOOServletList";
	static final String[] REPLY_QUEUES = { "MQ$OOOServlet1", "MQ$OOOServlet2", "MQ$OOOServlet3", "MQ$OOOServlet4" };

	// each user's settings, by the canonical name that the request's Username text holds
	static final Map<String, Map<String, String>> settings = new TreeMap<String, Map<String, String>>();

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread(OOOAddin::removeQueues));
		removeQueues();
		MessageQueue requests = new MessageQueue();
		MessageQueue replyList = new MessageQueue();
		requests.create(REQUESTS, 0, 0);
		replyList.create(REPLY_LIST, 0, 0);
		requests.open(REQUESTS, 0);
		replyList.open(REPLY_LIST, 0);
		for (String name : REPLY_QUEUES) {
			replyList.put(0, name, name.length(), 0, 0);
		}
		System.out.println("OOO addin stand-in: waiting on " + MessageQueue.folder(REQUESTS));
		while (true) {
			StringBuffer path = new StringBuffer();
			if (requests.get(path, 4096, 0, 1000) == 0) {
				answer(path.toString());
			}
		}
	}

	static void removeQueues() {
		for (String name : new String[] { REQUESTS, REPLY_LIST, REPLY_QUEUES[0], REPLY_QUEUES[1], REPLY_QUEUES[2], REPLY_QUEUES[3] }) {
			File[] messages = MessageQueue.folder(name).listFiles();
			for (int i = 0; messages != null && i < messages.length; i++) {
				messages[i].delete();
			}
			MessageQueue.folder(name).delete();
		}
	}

	static void answer(String path) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			System.out.println("OOO addin stand-in: cannot read " + path);
			return;
		}
		Matcher mqName = Pattern.compile("MQName=\"([^\"]*)\"").matcher(text);
		String reply = "OK";
		try {
			org.w3c.dom.Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			Element user = (Element) request.getElementsByTagName("Username").item(0);
			String name = user.getTextContent().trim();
			if (!settings.containsKey(name)) {
				settings.put(name, new TreeMap<String, String>());
			}
			Map<String, String> kept = settings.get(name);
			String fileName = new File(path).getName();
			if (fileName.startsWith("ND_REQUEST_")) {
				String kind = fileName.startsWith("ND_REQUEST_MOBILE_OOO_") ? "mobile" : fileName.startsWith("ND_REQUEST_INSTALL_IOS_OOO_") ? "iOS installation" : "desktop";
				StringBuilder page = new StringBuilder("<html><head><title>Out of office</title></head><body>\n");
				page.append("<h1>Out of office: ").append(html(URLDecoder.decode(user.getAttribute("LoginName"), "UTF-8"))).append("</h1>\n");
				page.append("<p>Server: ").append(html(URLDecoder.decode(user.getAttribute("LoginServer"), "UTF-8"))).append("</p>\n");
				page.append("<p>Page: ").append(kind).append("</p>\n<table>\n");
				for (Map.Entry<String, String> setting : kept.entrySet()) {
					page.append("<tr><td>").append(setting.getKey()).append("</td><td>").append(html(setting.getValue())).append("</td></tr>\n");
				}
				Files.write(new File(path).toPath(), page.append("</table>\n</body></html>").toString().getBytes(StandardCharsets.UTF_8));
			} else if (fileName.startsWith("ND_OOO_") && user.getAttribute("Action").equals("2")) {
				NamedNodeMap attributes = user.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					if (!attributes.item(i).getNodeName().equals("MQName") && !attributes.item(i).getNodeName().equals("Action")) {
						kept.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
					}
				}
			} else if (fileName.startsWith("ND_OOO_") && user.getAttribute("Action").equals("1")) {
				for (Map.Entry<String, String> setting : kept.entrySet()) {
					user.setAttribute(setting.getKey(), setting.getValue());
				}
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(request), new StreamResult(new File(path)));
			} else {
				reply = "OOO addin: unknown request " + fileName;
			}
		} catch (Exception e) {
			reply = "OOO addin: cannot parse " + path;
		}
		if (mqName.find()) {
			MessageQueue back = new MessageQueue();
			if (back.open(mqName.group(1), 0) == 0) {
				back.put(0, reply, reply.length(), 0, 0);
				back.close(0);
			}
		}
	}

	static String html(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
