package unnamed;

/**
 * The toolbar search of DBFragmentActivity.setupSearchMenu.
 */
public interface SearchListener {

	// The query text changed
	void onTitleChanged(String text);

	// The query was submitted
	void onArtistChanged(String text);

	// The search view opened
	void onLoadStart();

	// The search view closed
	void onLoadEnd();
}
