// Stand-in for Domino's Java API (Notes.jar): the stand-in needs no per-thread setup.
package lotus.domino;

public class NotesThread {
	/**
	 * Does nothing here, unlike Notes.jar, where this sets up the thread for Notes calls.
	 */
	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
