/*
 * Builds CryptoBookEntry objects from SAX events and adds them to a list supplied by the caller.
 * startElement clears the text buffer, and on an entry element it blanks the five field values.
 * characters collects the text, and endElement stores the trimmed text in the matching field. On
 * the closing entry tag, endElement constructs the entry from the five current values. The version
 * attribute of the cryptobook root is copied into the static CryptoBookEntry.version.
 */
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse a book's XML file.
 */
final class BookXmlHandler extends DefaultHandler {

    /** A reference to our store */
    private List entries;

    /**
     * Holds the character data seen since the last start or end tag. Both tag callbacks replace
     * it, so only the innermost element's text is kept.
     */
    private StringBuffer text = new StringBuffer();
    private String date, subject, contact, file, notes;

    public BookXmlHandler(List entries) {
        super();
        this.entries = entries;
    }

    public final void startElement (
        String uri,
        String localName,
        String qName,
        Attributes attributes)
    {
        int idx = 0;
        String localOrQ = null;
        text = new StringBuffer();

        // A parser that is not namespace-aware reports an empty local name, so the qualified name
        // is used instead. The same fallback is applied to attribute names below.
        localOrQ = localName.equals("") ? qName : localName;
        if ( localOrQ.equals("cryptobook") ) {

            // Extract attributes:
            if ( null != attributes ) {
                for ( idx = 0; idx < attributes.getLength(); idx++ ) {
                    localOrQ = attributes.getLocalName(idx);
                    localOrQ = localOrQ.equals("") ? attributes.getQName(idx) : localOrQ;
                    if ( localOrQ.equals("version") )
                        CryptoBookEntry.version = attributes.getValue(idx);
                }
            }
        } else if ( localOrQ.equals("entry") ) {
            // Fields are blanked only when an entry starts, so a child element missing from an
            // entry yields an empty string rather than the previous entry's value.
            date = subject = contact = file = notes = "";
        }
    }

    public final void endElement (String uri, String localName, String qName)
    {
        String localOrQ = localName.equals("") ? qName : localName;

        if ( localOrQ.equals("date") ) date = text.toString().trim();
        else if ( localOrQ.equals("subject") ) subject = text.toString().trim();
        else if ( localOrQ.equals("contact") ) contact = text.toString().trim();
        else if ( localOrQ.equals("file") ) file = text.toString().trim();
        else if ( localOrQ.equals("notes") ) notes = text.toString().trim();
        else if ( localOrQ.equals("entry") ) {
            // Add entry to our list
            if ( ! entries.add(new CryptoBookEntry(date, file, subject, contact, notes)) )
                System.out.println("failed to add new entry");
        }
        text = new StringBuffer(); // clear the buffer
    }

    public final void characters (char ch[], int start, int length)
    {
        text = text.append(ch, start, length);
    }
}
