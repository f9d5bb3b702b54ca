// Stand-in for Domino's Java API (Notes.jar): a document's items; a list item's values are comma-separated.
package lotus.domino;

import java.util.Properties;
import java.util.Vector;

public class Document {
	private final Properties items;

	Document(Properties items) {
		this.items = items;
	}

	public String getItemValueString(String name) {
		return items.getProperty(name, "");
	}

	public Vector getItemValue(String name) {
		Vector values = new Vector();
		for (String value : getItemValueString(name).split(",")) {
			if (value.trim().length() > 0) {
				values.add(value.trim());
			}
		}
		return values;
	}

	public void recycle() {
	}
}
