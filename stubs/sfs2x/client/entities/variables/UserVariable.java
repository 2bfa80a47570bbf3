package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFox client's UserVariable, written from this project's calls.
 */
public class UserVariable {
	private final Object value;

	public UserVariable(Object value) {
		this.value = value;
	}

	public String getStringValue() {
		return (String) value;
	}

	public int getIntValue() {
		return ((Number) value).intValue();
	}
}
