// Stand-in for Domino's Java API (Notes.jar): looks users up in the server's directory.
package lotus.domino;

import java.util.Properties;
import java.util.Vector;

public class Registration {
	private final Properties directory;

	Registration(Properties directory) {
		this.directory = directory;
	}

	/**
	 * The server is ignored here, unlike Notes.jar.
	 */
	public void setRegistrationServer(String server) {
	}

	// appends the user's mail server and mail file; nothing for an unknown user or one without a mail file
	public void getUserInfo(String userName, StringBuffer mailServer, StringBuffer mailFile, StringBuffer mailDomain, StringBuffer forwardingAddress, Vector userGroups) throws NotesException {
		String[] entry = NotesFactory.findUser(directory, userName);
		if (entry != null && entry[3].length() > 0) {
			mailServer.append(entry[2]);
			mailFile.append(entry[3]);
		}
	}
}
