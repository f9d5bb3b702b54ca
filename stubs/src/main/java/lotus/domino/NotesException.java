// Stand-in for Domino's Java API (Notes.jar): the error that its calls throw.
package lotus.domino;

public class NotesException extends Exception {
	public int id;
	public String text;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
		this.text = text;
	}
}
