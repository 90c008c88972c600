/*
 * Its one method takes no arguments and returns nothing, so any result must be read elsewhere.
 */
package unnamed;

/**
 * A one-method callback fired when an action has finished.
 */
public interface Callback {
	void onAction();
}
