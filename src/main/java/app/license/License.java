package app.license;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * This class represents the license information of the application.
 */
public class License {

    /**
     * Each of these is a version string for the license format.
     */
    private static String[] supportedVersions = {"1.0", "2.0", "3.0"};
    /**
     * The date format used in the license file.
     */
    public static final SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyyMMdd");

    /** The gnupg engine given upon creation */
    private Gnupg engine;

    /** A license ID */
    String licenseId;

    /** License issue date */
    Date    issued;

    /** Licensee information */
    LicenseInfo licensee;

    /** Crypto book limit */
    int cryptoBookLimit;

    /** Address book limit */
    int addressBookLimit;

    /** Password book limit */
    int passwordBookLimit;

    /**
     * Free-text notes, which are HTML-escaped when displayed.
     */
    String notes;

    /** Just reset the data to defaults */
    private void reset() {
        // Defaults are a random ID, the current time, an empty licensee, limits of zero and empty
        // notes.
        licenseId = UUID.randomUUID().toString();
        issued = new Date();
        licensee = new LicenseInfo();
        cryptoBookLimit = 0;
        addressBookLimit = 0;
        passwordBookLimit = 0;
        notes = "";
    }

    /**
     * This simple function escapes any HTML special characters.
     */
    static String escapeHtml(String src) {
        String escamp = "&amp;";
        String esclt = "&lt;";
        String escgt = "&gt;";
        String escquot = "&quot;";
        String escapos = "&apos;";

        // The ampersand must be replaced first. Otherwise the ampersands of the entities added
        // below would be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        String rst = src.replaceAll("&", escamp);
        rst = rst.replaceAll("<", esclt);
        rst = rst.replaceAll(">", escgt);
        rst = rst.replaceAll("\"", escquot);
        rst = rst.replaceAll("'", escapos);

        return rst;
    }

    /**
     * Creates a license manager instance
     */
    public License(Gnupg engine) {
        assert null != engine;
        this.engine = engine;

        // Just reset the values:
        reset();
    }

    /**
     * Returns the issue date of this instance, shall not return null.
     */
    public final Date getIssued() {
        assert null != issued;
        return issued;
    }

    /**
     * Returns the licensee information.  Shall not return null.
     */
    public final LicenseInfo getLicensee() {
        assert null != licensee;
        return licensee;
    }

    /**
     * Returns the crypto book limits.
     */
    public final int getCryptoBookLimit() {
        return cryptoBookLimit;
    }

    /**
     * Returns the address book limits.
     */
    public final int getAddressBookLimit() {
        return addressBookLimit;
    }

    /**
     * Returns the password book limits.
     */
    public final int getPasswordBookLimit() {
        return passwordBookLimit;
    }

    /**
     * Return an html data for display purposes
     */
    public final String toHtml() {

        StringBuilder builder = new StringBuilder();

        builder.append("<html>");

        builder.append("<center>");
        builder.append("<table border cellspacing=0 cellpadding=5>");
        builder.append("<caption><b>License Data</b></caption>");

        builder.append("<tr>");
        builder.append("<th>Id</th>");
        builder.append("<td>" + licenseId + "</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>date</th>");
        builder.append("<td>" + dateFormat.format(issued) + "</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>Licensee</th>");
        // The licensee name and notes are escaped because the result is rendered as HTML. The ID,
        // date and limits are generated values and are not escaped.
        builder.append("<td>" + escapeHtml(licensee.getFullName()) + "</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>Crypto Book</th>");
        builder.append("<td>");
        builder.append("At most " + String.valueOf(cryptoBookLimit) + " items");
        builder.append("</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>Address Book</th>");
        builder.append("<td>");
        builder.append("At most " + String.valueOf(addressBookLimit) + " items");
        builder.append("</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>Password Book</th>");
        builder.append("<td>");
        builder.append("At most " + String.valueOf(passwordBookLimit) + " items");
        builder.append("</td>");
        builder.append("</tr>");

        builder.append("<tr>");
        builder.append("<th>Notes</th>");
        builder.append("<td>" + escapeHtml(notes)  + "</td>");
        builder.append("</tr>");

        builder.append("</table>");
        builder.append("</center>");


        builder.append("</html>");

        return builder.toString();
    }

    /**
     * Verifies and loads the license file; returns true on success.
     */
    public final boolean loadLicense(String filepath) {
        assert null != engine;
        // Any failed file check sets path to null, which ends the method with false.
        String path = filepath;
        File file = new File(path);
        if ( !file.exists() ) {
            System.err.println("File '" + path + "' does not exist!");
            path = null;
        } else if ( file.isDirectory() ) {
            System.err.println("File '" + path + "' is not a data file but a directory!");
            path = null;
        } else if ( !file.canRead() ) {
            System.err.println("File '" + path + "' cannot be read!");
            path = null;
        }
        if ( null == path ) return false;

        // Validate the license by checking if the signing key is valid

        try {
            // First, the fixed key ID must resolve on the key ring to exactly the expected
            // fingerprint. Then the file's signer must be that same key ID. Both checks come
            // before reset(), so a rejected file leaves the current data untouched.
            if ( ! "5CDA029C3B51B4A6A7BC14D557F3F4023178CF45".equals(
                    engine.getFingerprint("57F3F4023178CF45")) ) {
                System.err.println("MPK license key not seen on the key ring!");
                return false;
            }
            if ( ! "57F3F4023178CF45".equals(
                engine.getSignerKeyId(new FileInputStream(filepath)))) {
                System.err.println("Fake license detected!");
                return false;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            return false;
        }

        // Get a fresh start:
        reset();

        // Ok, now let's do the decryption + parsing simultaneously
        boolean returnCode = false;
        try {

            // Decryption writes into the pipe while the reader thread parses from the other end. A
            // piped writer blocks when the pipe buffer is full, so both sides cannot run on one
            // thread.
            PipedOutputStream pos = new PipedOutputStream();
            PipedInputStream pis = new PipedInputStream(pos);
            InputStreamReader isr = new InputStreamReader(pis);
            BufferedReader reader = new BufferedReader(isr);

            XmlReaderThread readerThread = new XmlReaderThread(this, reader);

            // The reader thread is joined only after a successful decrypt. On failure the method
            // returns false with the data already reset to defaults.
            if ( engine.decryptStream(new FileInputStream(filepath), pos) ) {
                readerThread.join();
                returnCode = true;
            }

        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }

        return returnCode;
    }

}
