import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse an address book's XML file.
 */
final class AddrBookXmlHandler extends DefaultHandler {

    /** A reference to our store */
    private List entries;

    /** The character data of the element being read. */
    private StringBuffer text = new StringBuffer();

    /** The fields of the entry being read. */
    private String name, phones, emails, address, notes;

    /**
     * Creates a handler adding the parsed entries to a list.
     *
     * @param entries the list receiving the entries
     */
    public AddrBookXmlHandler(List entries) {
        super();
        this.entries = entries;
    }

    /**
     * Starts an element: reads the book's version or starts an entry.
     *
     * @param uri the namespace URI
     * @param localName the local name
     * @param qName the qualified name
     * @param attributes the element's attributes
     */
    public final void startElement (
        String uri,
        String localName,
        String qName,
        Attributes attributes)
    {
        String localOrQ = localName.equals("") ? qName : localName;
        text = new StringBuffer();

        if ( localOrQ.equals("addrbook") ) {
            for ( int idx = 0; null != attributes && idx < attributes.getLength(); idx++ ) {
                localOrQ = attributes.getLocalName(idx);
                localOrQ = localOrQ.equals("") ? attributes.getQName(idx) : localOrQ;
                if ( localOrQ.equals("version") )
                    AddressEntry.VERSION = attributes.getValue(idx);
            }
        } else if ( localOrQ.equals("entry") ) {
            name = phones = emails = address = notes = "";
        }
    }

    /**
     * Ends an element: stores its text in its field or adds the entry.
     *
     * @param uri the namespace URI
     * @param localName the local name
     * @param qName the qualified name
     */
    public final void endElement (String uri, String localName, String qName)
    {
        String localOrQ = localName.equals("") ? qName : localName;

        if ( localOrQ.equals("name") ) name = text.toString().trim();
        else if ( localOrQ.equals("phones") ) phones = text.toString().trim();
        else if ( localOrQ.equals("emails") ) emails = text.toString().trim();
        else if ( localOrQ.equals("address") ) address = text.toString().trim();
        else if ( localOrQ.equals("notes") ) notes = text.toString().trim();
        else if ( localOrQ.equals("entry") ) {
            if ( ! entries.add(new AddressEntry(name, phones, emails, address, notes)) )
                System.out.println("failed to add new entry");
        }
        text = new StringBuffer(); // clear the buffer
    }

    /**
     * Collects character data.
     *
     * @param ch the characters
     * @param start the first character's index
     * @param length the number of characters
     */
    public final void characters (char ch[], int start, int length)
    {
        text = text.append(ch, start, length);
    }
}
