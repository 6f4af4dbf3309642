package app.license;

import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for Licenses.
 */
final class LicenseHandler extends DefaultHandler {

	/**
	 * License being filled in from the parsed elements.
	 */
	private License license;

	/**
	 * Accumulates Character Data.
	 */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Construct a Handler from a given License.
	 *
	 * @param   lic
	 */
    LicenseHandler(License lic) {
		super();

		license = lic;
	}

	/**
	 * Invoked for each Start Tag.
	 *
	 * @param   uri
	 * @param   lName               Local Name
	 * @param   qName               Qualified Name
	 * @param   attributes          Attribute List
	 */
	@Override
    public final void startElement(String uri, String lName, String qName,
											Attributes attributes)
	{
		// A new buffer per start tag means an element's text is only what follows its own opening
		// tag.
		buffer = new StringBuffer();

		String eName = lName;
		// Without namespace processing the local name can be empty, so the qualified name is used
		// instead.
		if (lName.equals("")) {
			eName = qName;
		}

		if (eName.equals("license") && attributes != null) {
			String rnum = "";
			for (int ii = 0; ii < attributes.getLength(); ++ii) {
				String aName = attributes.getLocalName(ii);
				if (aName.equals("")) {
					aName = attributes.getQName(ii);
				}
				if (aName.equals("version")) {
					rnum = attributes.getValue(ii);
				}
			}
		}
	}

	/**
	 * Invoked for each End Tag.
	 *
	 * @param   uri
	 * @param   lName               Local Name
	 * @param   qName               Qualified Name
	 *
	 * @exception SAXException
	 */
	@Override
    public final void endElement(String uri, String lName, String qName)
		throws SAXException
	{
		String eName = lName;
		if (eName.equals("")) {
			eName = qName;
		}

		if (eName.equals("id")) {
			// Trimming drops the surrounding whitespace and line breaks left by indentation in the
			// document.
			license.licenseId = buffer.toString().trim();
		} else if (eName.equals("date")) {
			try {
				// A malformed date is rethrown as SAXException, which stops the whole parse.
				license.issued = License.dateFormat.parse(buffer.toString().trim());
			} catch (ParseException e) {
				throw new SAXException("Date Format Error", e);
			}
		} else if (eName.equals("licensee")) {
			// container element; its name parts are handled by their own tags
		} else if (eName.equals("last")) {
			// The name parts require license.licensee to exist before parsing starts.
			license.licensee.lastName = buffer.toString().trim();
		} else if (eName.equals("middle")) {
			license.licensee.middleName = buffer.toString().trim();
		} else if (eName.equals("first")) {
			license.licensee.firstName = buffer.toString().trim();
		} else if (eName.equals("cryptobook")) {
			// Empty or non-numeric text makes parseInt throw NumberFormatException, which is not
			// wrapped.
			license.cryptoBookLimit = Integer.parseInt(buffer.toString().trim());
		} else if (eName.equals("addrbook")) {
			license.addressBookLimit = Integer.parseInt(buffer.toString().trim());
		} else if (eName.equals("pwdbook")) {
			license.passwordBookLimit = Integer.parseInt(buffer.toString().trim());
		} else if (eName.equals("notes")) {
			license.notes = buffer.toString().trim();
		}

		buffer = null;
	}

	/**
	 * Entry point for all Character Data.
	 *
	 * @param   ch  Character Array
	 * @param   offset
	 * @param   length
	 */
	@Override
	public final void characters(char ch[], int offset, int length) {
		buffer = buffer.append(ch, offset, length);
	}
}
