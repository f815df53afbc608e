/*
 * Request codes sent with permission requests so each result can be matched to location or camera.
 */
package uk.co.selbevel.lebistrotpierre;

public class Constant {
    public static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 99;
    public static final int PERMISSIONS_REQUEST_CAMERA = 101;
}
