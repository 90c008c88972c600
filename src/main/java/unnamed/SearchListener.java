package unnamed;

/**
 * The toolbar search of DBFragmentActivity.setupSearchMenu.
 */
public interface SearchListener {

	// The query text changed
	void onQueryTextChanged(String query);

	// The query was submitted
	void onQuerySubmitted(String query);

	// The search view opened
	void onSearchOpened();

	// The search view closed
	void onSearchClosed();
}
