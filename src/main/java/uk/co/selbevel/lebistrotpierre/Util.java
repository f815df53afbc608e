package uk.co.selbevel.lebistrotpierre;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.Locale;

public class Util {

    /**
     * The date of birth as sent to the API; Customer.canSignUp parses the same pattern.
     */
    public static final SimpleDateFormat BIRTHDAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
    public static final SimpleDateFormat BIRTHDAY_DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);

    /**
     * Lowercase hex SHA-1, as the login screen hashes the password it sends.
     */
    public static String sha1(String source) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.update(source.getBytes());
            Formatter formatter = new Formatter();
            for (byte b : crypt.digest()) {
                formatter.format("%02x", b);
            }
            sha1 = formatter.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sha1;
    }
}
