// Stand-in for Domino's Java API (Notes.jar): the server's databases.
package lotus.domino;

import java.util.Properties;

public class DbDirectory {
	private final Properties directory;

	DbDirectory(Properties directory) {
		this.directory = directory;
	}

	public Database openDatabase(String fileName) {
		return new Database(directory, true);
	}
}
