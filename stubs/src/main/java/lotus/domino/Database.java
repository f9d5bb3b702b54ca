// Stand-in for Domino's Java API (Notes.jar): a database; its view holds the OOO database's setup documents,
// the directory's setup.N.Server, setup.N.AllowList and setup.N.DenyList entries (lists comma-separated).
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class Database {
	private final Properties directory;
	private final boolean open;

	Database(Properties directory, boolean open) {
		this.directory = directory;
		this.open = open;
	}

	public boolean isOpen() {
		return open;
	}

	public Document createDocument() {
		return new Document(new Properties());
	}

	public View getView(String name) {
		TreeSet<String> numbers = new TreeSet<String>();
		for (String key : directory.stringPropertyNames()) {
			if (key.startsWith("setup.")) {
				numbers.add(key.split("\\.")[1]);
			}
		}
		List<Document> documents = new ArrayList<Document>();
		for (String number : numbers) {
			Properties items = new Properties();
			for (String item : new String[] { "Server", "AllowList", "DenyList" }) {
				items.setProperty(item, directory.getProperty("setup." + number + "." + item, ""));
			}
			documents.add(new Document(items));
		}
		return new View(documents);
	}
}
