/*
 * Routes Swing action commands to the main application object. actionPerformed compares the
 * command string against a fixed chain of names, the first match wins, and unknown strings fall
 * through to the final branch. Several commands depend on the owner's current view state, so Open,
 * Save, StartOver and Accept call different owner methods per view. The view commands call
 * switchView to change that state. All shared state lives on the owner, and this class keeps only
 * the owner reference and reports through the owner's status label or standard error.
 */
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Command listener that dispatches the issued action commands to its owner.
 */
final class CommandListener extends AbstractAction {

    /** Our parent */
    private MyPrivacyKey owner;

    /** Create the command listener */
    CommandListener (MyPrivacyKey owner) {
        super();
        // The owner is not checked for null, and every branch below dereferences it, so a null
        // owner fails on the first command handled.
        this.owner = owner;
    }

    /** Process all commands issued */
    public final void actionPerformed(ActionEvent evt) {
        // Comparisons below are exact, case-sensitive matches on this string. A null command would
        // throw at the first equals call.
        String cmd = evt.getActionCommand();

        // ========================================================================
        // ============================================================= New Command
        // ========================================================================
        if ( cmd.equals("New") )
            owner.statusLabel.setText("No action needs to be taken");

        // ========================================================================
        // ============================================================= Open Command
        // ========================================================================
        else if ( cmd.equals("Open") ) {
            // Open reads a data file in the key-management view and the four privacy views, and a
            // license file in the license-setting view. The book views and the remaining views
            // only get the no-action message.
            if ( owner.state == ViewState.MANAGE_KEYS ||
                 owner.state == ViewState.PRIVACY_ENCRYPT ||
                 owner.state == ViewState.PRIVACY_DECRYPT ||
                 owner.state == ViewState.PRIVACY_SIGN ||
                 owner.state == ViewState.PRIVACY_VERIFY )
                owner.openDataFile();
            else if ( owner.state == ViewState.SET_LICENSE )
                owner.openLicenseFile();
            else
                owner.statusLabel.setText("No action needs to be taken");
        }

        // ========================================================================
        // ============================================================= Save Command
        // ========================================================================
        else if ( cmd.equals("Save") ) {
            // Save is refused in the key and privacy views, which are pointed to Save As instead.
            // Each book view saves its own book file, and any view not listed, such as the license
            // forms, gets the no-action message.
            if ( owner.state == ViewState.MANAGE_KEYS ||
                 owner.state == ViewState.PRIVACY_ENCRYPT ||
                 owner.state == ViewState.PRIVACY_DECRYPT ||
                 owner.state == ViewState.PRIVACY_SIGN ||
                 owner.state == ViewState.PRIVACY_VERIFY )
                owner.statusLabel.setText("Please use \"Save As...\" instead");
            else if ( owner.state == ViewState.PWD_BOOK ) {
                owner.savePasswordBookFile();
            } else if ( owner.state == ViewState.ADDR_BOOK ) {
                owner.saveAddressBookFile();
            } else if ( owner.state == ViewState.CRYPTO_BOOK ) {
                owner.saveCryptoBookFile();
            } else
                owner.statusLabel.setText("No action needs to be taken");
        }

        // ========================================================================
        // ========================================================== Save As Command
        // ========================================================================
        else if ( cmd.equals("SaveAs") ) {
            // Save As calls saveDataFile only in the same five views where Open calls
            // openDataFile, so the book views have no Save As.
            if ( owner.state == ViewState.MANAGE_KEYS ||
                 owner.state == ViewState.PRIVACY_ENCRYPT ||
                 owner.state == ViewState.PRIVACY_DECRYPT ||
                 owner.state == ViewState.PRIVACY_SIGN ||
                 owner.state == ViewState.PRIVACY_VERIFY )
                owner.saveDataFile();
            else
                owner.statusLabel.setText("No action needs to be taken");
        }

        // ========================================================================
        // =========================================================== Exit Command
        // ========================================================================
        else if ( cmd.equals("Exit") ) {
            // Exit is accepted in any view, and this method does no saving of its own before
            // delegating.
            owner.exitApplication();
        }

        // ========================================================================
        // ===================================================== GenKeypair Command
        // ========================================================================
        else if ( cmd.equals("GenKeypair") )
            owner.switchView(ViewState.GEN_KEYPAIR_FORM);

        // ========================================================================
        // ======================================================== Manage Keys View
        // ========================================================================
        else if ( cmd.equals("ManageKeys") )
            owner.switchView(ViewState.MANAGE_KEYS);

        // ========================================================================
        // ============================================================ Encrypt View
        // ========================================================================
        else if ( cmd.equals("Encrypt") )
            owner.switchView(ViewState.PRIVACY_ENCRYPT);

        // ========================================================================
        // ============================================================ Decrypt View
        // ========================================================================
        else if ( cmd.equals("Decrypt") )
            owner.switchView(ViewState.PRIVACY_DECRYPT);

        // ========================================================================
        // ============================================================== Sign View
        // ========================================================================
        else if ( cmd.equals("Sign") )
            owner.switchView(ViewState.PRIVACY_SIGN);

        // ========================================================================
        // ============================================================ Verify View
        // ========================================================================
        else if ( cmd.equals("Verify") )
            owner.switchView(ViewState.PRIVACY_VERIFY);

        // ========================================================================
        // ====================================================== Passphrase Action
        // ========================================================================
        else if ( cmd.equals("Passphrase") ) {
            // The Passphrase command toggles: with no passphrase held it asks for one, otherwise
            // it clears the stored one. The status is set to Ready once getPassphrase returns,
            // whatever its outcome, since no result is checked here.
            if ( null == owner.passphrase ) {
                owner.getPassphrase();
                owner.statusLabel.setText("Ready");
            } else
                owner.clearPassphrase();
        }

        // ========================================================================
        // ======================================================= StartOver Action
        // ========================================================================
        else if ( cmd.equals("StartOver") ) {
            // StartOver resets the form of the current view, and the three books share one
            // resetBook call. Any state not listed here shows Coding Error instead of resetting
            // anything.
            if ( owner.state == ViewState.GEN_KEYPAIR_FORM )
                owner.resetGenKeypairForm();
            else if ( owner.state == ViewState.MANAGE_KEYS )
                owner.resetManageKeys();
            else if ( owner.state == ViewState.PRIVACY_ENCRYPT )
                owner.resetEncryptForm();
            else if ( owner.state == ViewState.PRIVACY_DECRYPT )
                owner.resetDecryptForm();
            else if ( owner.state == ViewState.PRIVACY_SIGN )
                owner.resetSignForm();
            else if ( owner.state == ViewState.PRIVACY_VERIFY )
                owner.resetVerifyForm();
            else if ( owner.state == ViewState.PWD_BOOK ||
                      owner.state == ViewState.ADDR_BOOK ||
                      owner.state == ViewState.CRYPTO_BOOK )
                owner.resetBook();
            else if ( owner.state == ViewState.GET_LICENSE_FORM )
                owner.resetGetLicenseForm();
            else if ( owner.state == ViewState.SET_LICENSE )
                owner.resetSetLicenseForm();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // ========================================================= Accept Command
        // ========================================================================
        else if ( cmd.equals("Accept") ) {
            // Accept runs the main operation of the current view. MANAGE_KEYS has no Accept action
            // and lands in the Coding Error branch, even though StartOver does have a reset for
            // it.
            if ( owner.state == ViewState.GEN_KEYPAIR_FORM )
                owner.doGenKeyPair();
            else if ( owner.state == ViewState.PRIVACY_ENCRYPT )
                owner.doPrivacyEncrypt();
            else if ( owner.state == ViewState.PRIVACY_DECRYPT )
                owner.doPrivacyDecrypt();
            else if ( owner.state == ViewState.PRIVACY_SIGN )
                owner.doPrivacySign();
            else if ( owner.state == ViewState.PRIVACY_VERIFY )
                owner.doPrivacyVerify();
            else if ( owner.state == ViewState.PWD_BOOK ||
                      owner.state == ViewState.ADDR_BOOK ||
                      owner.state == ViewState.CRYPTO_BOOK )
                owner.applyBookChanges();
            else if ( owner.state == ViewState.GET_LICENSE_FORM )
                owner.doGetLicense();
            else if ( owner.state == ViewState.SET_LICENSE )
                owner.doSetLicense();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // ======================================================= Entry/Add Command
        // ========================================================================
        else if ( cmd.equals("Add") ) {
            // Add, and Delete below, act only in the three book views. Reaching them from another
            // view is treated as a programming error and shown as Coding Error.
            if ( owner.state == ViewState.PWD_BOOK ||
                 owner.state == ViewState.ADDR_BOOK ||
                 owner.state == ViewState.CRYPTO_BOOK )
                owner.addBookEntry();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // ================================================== Entry/Delete Command
        // ========================================================================
        else if ( cmd.equals("Delete") ) {
            if ( owner.state == ViewState.PWD_BOOK ||
                 owner.state == ViewState.ADDR_BOOK ||
                 owner.state == ViewState.CRYPTO_BOOK )
                owner.deleteBookEntry();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // =============================================== Key Ring/Export Key Command
        // ========================================================================
        else if ( cmd.equals("ExportKey") ) {
            // The Export, Import and Delete Key commands each repeat the same guard and act only
            // in MANAGE_KEYS.
            if ( owner.state == ViewState.MANAGE_KEYS )
                owner.doExportKeys();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // =============================================== Key Ring/Import Key Command
        // ========================================================================
        else if ( cmd.equals("ImportKey") ) {
            if ( owner.state == ViewState.MANAGE_KEYS )
                owner.doImportKeys();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // =============================================== Key Ring/Delete Key Command
        // ========================================================================
        else if ( cmd.equals("DeleteKey") ) {
            if ( owner.state == ViewState.MANAGE_KEYS )
                owner.doDeleteKeys();
            else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // ===========================================================Output File...
        // ========================================================================
        else if ( cmd.equals("OutputFile") ) {
            // Output File is offered only in the four privacy views. The chosen path is copied
            // into the shared output field, and no file is opened or created here.
            if ( owner.state == ViewState.PRIVACY_ENCRYPT ||
                 owner.state == ViewState.PRIVACY_DECRYPT ||
                 owner.state == ViewState.PRIVACY_SIGN ||
                 owner.state == ViewState.PRIVACY_VERIFY ) {
                // The chooser starts in the owner's data directory, and single selection keeps
                // getSelectedFile to one file.
                JFileChooser fileChooser = new JFileChooser(owner.dataDirectory);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle("File");
                // The dialog is modal to the main frame, so this call blocks until the user closes
                // it.
                int retVal = fileChooser.showOpenDialog(owner.mainFrame);
                // Cancel or an error in the dialog leaves the output field unchanged.
                if ( retVal == JFileChooser.APPROVE_OPTION ) {
                    File file = fileChooser.getSelectedFile();
                    owner.outputField.setText(file.getAbsolutePath());
                }
            } else
                owner.statusLabel.setText("Coding Error");
        }

        // ========================================================================
        // ========================================================== PwdBook Action
        // ========================================================================
        else if ( cmd.equals("PwdBook") )
            owner.switchView(ViewState.PWD_BOOK);

        // ========================================================================
        // ========================================================= AddrBook Action
        // ========================================================================
        else if ( cmd.equals("AddrBook") )
            owner.switchView(ViewState.ADDR_BOOK);

        // ========================================================================
        // ========================================================= CryptoBook Action
        // ========================================================================
        else if ( cmd.equals("CryptoBook") )
            owner.switchView(ViewState.CRYPTO_BOOK);

        // ========================================================================
        // ====================================================== GetLicense Action
        // ========================================================================
        else if ( cmd.equals("GetLicense") )
            owner.switchView(ViewState.GET_LICENSE_FORM);

        // ========================================================================
        // ====================================================== SetLicense Action
        // ========================================================================
        else if ( cmd.equals("SetLicense") )
            owner.switchView(ViewState.SET_LICENSE);

        // ========================================================================
        // ================================================================ Options
        // ========================================================================
        else if ( cmd.equals("Options") ) {
            // A null result from ConfigDialog is treated as no change, and nothing is written.
            Properties newConfig =
                ConfigDialog.showDialog(owner.mainFrame, owner.config);
            if ( null != newConfig ) {
                // The properties are written to the owner's config file with a header comment, and
                // try-with-resources closes the stream even when store fails. The new values are
                // only persisted here, because owner.config is not reassigned in this method.
                try (FileOutputStream configOut = new FileOutputStream(owner.configFile)) {
                    newConfig.store(configOut, "MyPrivacyKey Configurations");
                } catch (FileNotFoundException exception) {
                    // FileNotFoundException covers a config file that cannot be created or opened
                    // for writing. It must be caught before IOException, its superclass, or the
                    // code would not compile, and both paths show the same message and print the
                    // stack trace.
                    owner.statusLabel.setText("Options not saved");
                    exception.printStackTrace();
                } catch (IOException exception) {
                    owner.statusLabel.setText("Options not saved");
                    exception.printStackTrace();
                }
            }
        }

        // ========================================================================
        // =================================================================== Logs
        // ========================================================================
        else if ( cmd.equals("Logs") ) {
            // Both log files are opened and handed to the log dialog. If either file is missing,
            // the dialog is not shown and only a stack trace is printed, with no status message.
            try {
                // Null is passed rather than the main frame as the first argument, and fresh
                // streams are opened for both files on each Logs command.
                LogDialog logDialog = LogDialog.getInstance(null,
                        new FileInputStream(owner.outputLogFile),
                        new FileInputStream(owner.errorLogFile));
                logDialog.setVisible(true);
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            }
        }

        // ========================================================================
        // =============================================================== License
        // ========================================================================
        else if ( cmd.equals("License") ) {
            // JOptionPane renders a message string as formatted HTML when it begins with the html
            // tag.
            JOptionPane.showMessageDialog(owner.mainFrame,
                owner.licenseManager.toHtml(),
                "License",
                JOptionPane.INFORMATION_MESSAGE);
        }

        // ========================================================================
        // ================================================================= About
        // ========================================================================
        else if ( cmd.equals("About") ) {
            // About shows the constant application info in a plain information dialog, in any
            // view.
            JOptionPane.showMessageDialog(owner.mainFrame,
                    AppInfo.APP_INFO,
                    "About",
                    JOptionPane.INFORMATION_MESSAGE);
        }

        // ========================================================================
        // ================================================= Unrecognized Action
        // ========================================================================
        else {
            // An unknown command is logged to standard error with its name and also reported in
            // the status bar.
            System.err.println(cmd + " not implemented.");
            owner.statusLabel.setText("Command not implemented");
        }

    }
}
