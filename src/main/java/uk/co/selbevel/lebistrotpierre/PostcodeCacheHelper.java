package uk.co.selbevel.lebistrotpierre;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.selbevel.lebistrotpierre.model.responses.PostcodeResult;

/**
 * Keeps postcode look-up results in memory for the life of the process.
 */
public class PostcodeCacheHelper {

    private static final HashMap<String, ArrayList<PostcodeResult>> _postcodes = new HashMap<>();

    /**
     * Returns the results stored for the postcode, or null when none are cached.
     */
    public static ArrayList<PostcodeResult> getPostcodes(String postcode) {
        return _postcodes.get(postcode);
    }

    public static void setPostcodes(String postcode, ArrayList<PostcodeResult> results) {
        _postcodes.put(postcode, results);
    }
}
