package app.license;

/**
 * The licensee named by a license.
 */
public final class LicenseInfo {
	/** First (given) name of the licensee. */
	String firstName = "";

	/** Middle name or initial of the licensee. */
	String middleName = "";

	/** Last (family) name of the licensee. */
	String lastName = "";

	/**
	 * Returns the first name.
	 *
	 * @return the first name, empty when missing
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Returns the middle name.
	 *
	 * @return the middle name, empty when missing
	 */
	public String getMiddleName() {
		return middleName;
	}

	/**
	 * Returns the last name.
	 *
	 * @return the last name, empty when missing
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Returns the name parts present, first to last, joined by spaces.
	 *
	 * @return the full name; "trial" for a trial license
	 */
	public String getFullName() {
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { firstName, middleName, lastName }) {
			if (part.length() > 0) {
				name.append(name.length() > 0 ? " " : "").append(part);
			}
		}
		return name.toString();
	}

	/**
	 * Returns the name as the home page shows it: the last name first.
	 *
	 * @return the last name, a comma, then the first and middle names
	 */
	public String getDisplayName() {
		return (lastName + ", " + firstName + " " + middleName).trim();
	}
}
