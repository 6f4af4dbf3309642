/**
 * The views and working states of the main window.
 */
enum ViewState {
	/** Home page shown at start. */
	INIT,
	/** Between two views. */
	TRANSIT,
	/** Keypair data entry form. */
	GEN_KEYPAIR_FORM,
	/** Keypair generation in progress. */
	GEN_KEYPAIR_PROG,
	/** Key management. */
	MANAGE_KEYS,
	/** Data encryption. */
	PRIVACY_ENCRYPT,
	/** Data decryption. */
	PRIVACY_DECRYPT,
	/** Data signing. */
	PRIVACY_SIGN,
	/** Signature verification. */
	PRIVACY_VERIFY,
	/** Password book. */
	PWD_BOOK,
	/** Address book. */
	ADDR_BOOK,
	/** Crypto book. */
	CRYPTO_BOOK,
	/** License request form. */
	GET_LICENSE_FORM,
	/** License request data. */
	GET_LICENSE_REQUEST,
	/** License installation. */
	SET_LICENSE,
	/** Application terminating. */
	END;

	/** True when the view holds data that has not been saved. */
	boolean modified;
}
