import java.util.Base64;

/**
 * Base64 as the protocol uses it (the "#!" password, options file lines, mail attachments):
 * standard alphabet with padding and no line breaks.
 */
public class MimeEncoder {

	public static String encodeB64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and a missing padding are tolerated. */
	public static byte[] decodeB64(String s) {
		return Base64.getMimeDecoder().decode(s);
	}
}
