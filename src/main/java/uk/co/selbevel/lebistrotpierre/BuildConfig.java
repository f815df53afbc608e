package uk.co.selbevel.lebistrotpierre;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uk.co.bistrotpierre.monpierre";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 63;
    public static final String VERSION_NAME = "1.3.1";
    public static final String SCV_HOST = System.getProperty("scv.host", "https://scv-api.example/api-v1/");
    public static final String SCV_PREFCENTRE = "https://preferences.example/campaigns?token=%s";
    public static final String SCV_PASS = "YOUR_SCV_PASSWORD";
    public static final String SCV_USER = "YOUR_SCV_USER";
    public static final String POSTCODE_HOST = System.getProperty("postcode.host", "https://postcodes.example/v1/");
    public static final String POSTCODE_API_KEY = "YOUR_POSTCODE_API_KEY";
}
