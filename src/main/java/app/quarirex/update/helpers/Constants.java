/*
 * Holds the address of the pastebin document. It is read from a system property once, when the
 * class loads, so the property must be set before first use.
 */
package app.quarirex.update.helpers;

public class Constants {

    /**
     * The pastebin document holding "iTelAPI" and "Servers"; the system property
     * quarirex.pastebin points it at another address.
     */
    public static final String PASTEBIN_URL = System.getProperty("quarirex.pastebin", "https://pastebin.com/raw/7XE9pLBk");
}
