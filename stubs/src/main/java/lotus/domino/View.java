// Stand-in for Domino's Java API (Notes.jar): a view's documents in order.
package lotus.domino;

import java.util.List;

public class View {
	private final List<Document> documents;

	View(List<Document> documents) {
		this.documents = documents;
	}

	public Document getFirstDocument() {
		return documents.isEmpty() ? null : documents.get(0);
	}

	public Document getNextDocument(Document document) {
		int next = documents.indexOf(document) + 1;
		return next < documents.size() ? documents.get(next) : null;
	}
}
