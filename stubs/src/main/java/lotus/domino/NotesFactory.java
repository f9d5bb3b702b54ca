// Stand-in for Domino's Java API (Notes.jar): sessions are signed in against the server's directory,
// a properties file that is read anew for each session (system property domino.directory names it;
// the default is domino-directory.properties in this jar).
package lotus.domino;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class NotesFactory {

	// the server's own session
	public static Session createSession() throws NotesException {
		Properties directory = directory();
		return new Session(directory, directory.getProperty("server"));
	}

	// the user that the request's Basic credentials name, as Domino's HTTP task signs users in; else Anonymous
	public static Session createSession(String server, HttpServletRequest request) throws NotesException {
		String authorization = request.getHeader("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			try {
				return createSession(server, credentials[0], credentials.length > 1 ? credentials[1] : "");
			} catch (NotesException e) {
				// a wrong name or password leaves the request anonymous
			}
		}
		return new Session(directory(), "Anonymous");
	}

	public static Session createSession(String server, String user, String password) throws NotesException {
		Properties directory = directory();
		String[] entry = findUser(directory, user);
		if (entry == null || !entry[1].equals(password)) {
			throw new NotesException(4063, "Invalid user name or password for " + user);
		}
		return new Session(directory, entry[0]);
	}

	// a user's entry: canonical name; password; mail server; mail file; groups (comma-separated), found by short, abbreviated or canonical name
	static String[] findUser(Properties directory, String name) {
		for (String key : directory.stringPropertyNames()) {
			if (key.startsWith("user.")) {
				String[] entry = directory.getProperty(key).split(";", -1);
				if (key.substring(5).equalsIgnoreCase(name) || entry[0].equalsIgnoreCase(name)
						|| new Name(entry[0]).getAbbreviated().equalsIgnoreCase(name)) {
					return entry;
				}
			}
		}
		return null;
	}

	static Properties directory() throws NotesException {
		Properties directory = new Properties();
		String file = System.getProperty("domino.directory");
		try (InputStream in = file != null ? new FileInputStream(file) : NotesFactory.class.getResourceAsStream("/domino-directory.properties")) {
			directory.load(in);
		} catch (IOException e) {
			throw new NotesException(4005, "Cannot read the server's directory: " + e.getMessage());
		}
		return directory;
	}
}
