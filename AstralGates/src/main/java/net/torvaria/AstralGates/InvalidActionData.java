/*
 * Checked exception that keeps its message in its own field.
 */
package net.torvaria.AstralGates;

public class InvalidActionData extends Exception {
	private static final long serialVersionUID = -5608146821716641403L;
	String message;

	public InvalidActionData(String message) {
		this.message = message;
	}
}
