/*
 * Collects suggestion strings from an XML stream in one forward pass of an XmlPullParser. Of all
 * the start tags, only those named suggestion are used, and their data attribute is kept. The
 * method owns the stream and closes it on every path.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the search-suggestion XML:
 * &lt;toplevel&gt;&lt;CompleteSuggestion&gt;&lt;suggestion data="..."/&gt;&lt;/CompleteSuggestion&gt;...&lt;/toplevel&gt;
 */
public class SuggestionParser {

	/**
	 * Returns the data attributes of the suggestion elements in document order, or null if the
	 * XML can't be read. The stream is closed here.
	 */
	public static ArrayList<String> parse(InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work out the encoding from the XML declaration
			// itself.
			parser.setInput(in, null);
			ArrayList<String> suggestions = new ArrayList<String>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "suggestion".equals(parser.getName())) {
					String data = parser.getAttributeValue(null, "data");
					// A suggestion element without a data attribute is skipped rather than added
					// as null.
					if (data != null) {
						suggestions.add(data);
					}
				}
				event = parser.next();
			}
			// Returns an empty list, not null, for a valid document that has no suggestions.
			return suggestions;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
