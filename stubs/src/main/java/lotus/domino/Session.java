// Stand-in for Domino's Java API (Notes.jar): a signed-in user's session on the server.
package lotus.domino;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Session {
	private final Properties directory;
	private final String userName;

	Session(Properties directory, String userName) {
		this.directory = directory;
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public Name createName(String name) {
		return new Name(name);
	}

	public DbDirectory getDbDirectory(String server) {
		return new DbDirectory(directory);
	}

	/**
	 * Ignores server, unlike Domino; the database is open only if fileName appears in the
	 * directory's comma-separated databases list.
	 */
	public Database getDatabase(String server, String fileName) {
		boolean open = Arrays.asList(directory.getProperty("databases", "").split(",")).contains(fileName);
		return new Database(directory, open);
	}

	public Registration createRegistration() {
		return new Registration(directory);
	}

	/**
	 * Empty here; Domino's recycle frees the session's native back-end objects.
	 */
	public void recycle() {
	}

	// Only the servlet's allow/deny formula: the last entry of nlist that equals, ignoring case, one of @UserNamesList, or "".
	public Vector evaluate(String formula, Document document) throws NotesException {
		List<String> userNames = new ArrayList<String>(Arrays.asList(userName, new Name(userName).getAbbreviated(), new Name(userName).getAbbreviated().split("/")[0]));
		String[] entry = NotesFactory.findUser(directory, userName);
		if (entry != null && entry[4].length() > 0) {
			userNames.addAll(Arrays.asList(entry[4].split(",")));
		}
		String found = "";
		Matcher quoted = Pattern.compile("\"([^\"]*)\"").matcher(formula.substring(0, formula.indexOf(";")));
		while (quoted.find()) {
			for (String name : userNames) {
				if (name.trim().equalsIgnoreCase(quoted.group(1))) {
					found = quoted.group(1);
				}
			}
		}
		Vector result = new Vector();
		result.add(found);
		return result;
	}
}
