import app.license.Gnupg;

/**
 * Background task creating the user's keypair from the keypair form, while
 * the progress view is shown.
 */
final class KeypairGenerator extends BackgroundTask {
	/** The main window holding the form and the progress view. */
	private MyPrivacyKey owner;

	/** The owner's name, from the form. */
	private String name;

	/** The owner's e-mail address, from the form. */
	private String email;

	/** The comment, from the form. */
	private String comment;

	/** The passphrase protecting the new secret key. */
	private char[] passphrase;

	/**
	 * Creates the task from the keypair form's data and the owner's passphrase.
	 *
	 * @param owner the main window holding the form and the progress view
	 */
	KeypairGenerator(MyPrivacyKey owner) {
		super();
		this.owner = owner;
		name = owner.nameField.getText().trim();
		email = owner.emailField.getText().trim();
		comment = owner.commentField.getText().trim();
		passphrase = owner.passphrase;
	}

	/**
	 * Starts creating the keypair in the background.
	 */
	final void launch() {
		start();
	}

	/**
	 * Has gpg create the keypair.
	 *
	 * @return Boolean.TRUE when the keypair was created
	 */
	@Override
	public final Object doInBackground() {
		return Boolean.valueOf(owner.cryptoEngine.generateKeypair(name, email, comment, passphrase));
	}

	/**
	 * Records the result: a new keypair becomes the primary keypair.
	 */
	@Override
	public final void done() {
		owner.keypairGenerating = false;
		owner.progressBar.setIndeterminate(false);
		owner.clearPassphrase();
		if (owner.loadKeyring()) {
			owner.primaryKeyId = Gnupg.getKeyId();
			owner.keypairAction.setEnabled(false);
			owner.manageKeysAction.setEnabled(true);
			owner.progressLabel.setText("<html><center>Your keypair has been created.<br>Key ID: "
				+ owner.primaryKeyId + "<br>User ID: " + Gnupg.getEscapedUserId(true)
				+ "</center></html>");
		} else {
			owner.progressLabel.setText("Failed to create your keypair - check logs.");
		}
		owner.statusLabel.setText("Ready");
	}
}
