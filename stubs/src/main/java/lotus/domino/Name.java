// Stand-in for Domino's Java API (Notes.jar): a hierarchical name such as CN=Ann Lee/OU=Sales/O=Gartaza.
package lotus.domino;

public class Name {
	private final String canonical;

	Name(String canonical) {
		this.canonical = canonical;
	}

	public String getAbbreviated() {
		return canonical.replaceAll("(^|/)(CN|OU|O|C)=", "$1");
	}
}
