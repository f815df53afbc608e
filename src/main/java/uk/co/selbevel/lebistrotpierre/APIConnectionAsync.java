/*
 * Performs one JSON HTTP request against the API host set in BuildConfig on an AsyncTask worker
 * thread and passes the parsed result to a listener on the main thread. A constructor fixes the
 * path, the HTTP verb, an optional body object and optional flag headers, and setOptionalHeaders
 * can add more headers before execute. doInBackground serialises the body with a Gson that only
 * handles @Expose fields, sends it with Basic auth, reads the success or error stream, and picks a
 * response subclass from the path segments, falling back to a plain BaseResponse. Exceptions are
 * logged and yield the BaseResponse built so far instead of propagating.
 */
package uk.co.selbevel.lebistrotpierre;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import uk.co.selbevel.lebistrotpierre.model.BooleanTypeAdapter;
import uk.co.selbevel.lebistrotpierre.model.SCVObject;
import uk.co.selbevel.lebistrotpierre.model.responses.BaseResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerAssignCardResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerCardResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerInteractionsResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.CustomerRewardsResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.MenusResponse;
import uk.co.selbevel.lebistrotpierre.model.responses.VenuesResponse;

public class APIConnectionAsync extends AsyncTask<Void, Void, BaseResponse> {

    /**
     * Called on the main thread with whatever doInBackground returned; the concrete subclass
     * depends on the request path, so a receiver must check the type before casting.
     */
    public interface OnResponseCompletionListener {
        void onResponseCompletion(BaseResponse response);
    }

    private String _HTTPMethod = "GET";
    private String _method;
    private SCVObject _object;
    private Gson _gson;
    private OnResponseCompletionListener _onResponseCompletionListener;
    /**
     * Starts empty so the header loop can iterate it even when setOptionalHeaders is never called.
     */
    private HashMap<String, String> _optHeaders = new HashMap<>();
    /**
     * Stays null unless the five-argument constructor is used, in which case each entry becomes a
     * request header.
     */
    private HashMap<String, String> _flags;

    public APIConnectionAsync(String method, String HTTPMethod, OnResponseCompletionListener onResponseCompletionListener) {
        _method = method;
        _HTTPMethod = HTTPMethod;
        _onResponseCompletionListener = onResponseCompletionListener;
        setupGSON();
    }

    public APIConnectionAsync(String method, String HTTPMethod, SCVObject object, OnResponseCompletionListener onResponseCompletionListener) {
        _method = method;
        _HTTPMethod = HTTPMethod;
        _onResponseCompletionListener = onResponseCompletionListener;
        _object = object;
        setupGSON();
    }

    public APIConnectionAsync(String method, String HTTPMethod, SCVObject object, HashMap<String, String> flag, OnResponseCompletionListener onResponseCompletionListener) {
        _method = method;
        _HTTPMethod = HTTPMethod;
        _onResponseCompletionListener = onResponseCompletionListener;
        _object = object;
        _flags = flag;
        setupGSON();
    }

    /**
     * Keeps the caller's map itself, not a copy, so the header loop in doInBackground empties that
     * same map; a null map makes doInBackground throw before the request is sent and return the
     * empty fallback.
     */
    public void setOptionalHeaders(HashMap<String, String> optHeaders) {
        _optHeaders = optHeaders;
    }

    private void setupGSON() {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());

        // Fields without @Expose are neither written into request bodies nor filled in from
        // replies, and Boolean values go through BooleanTypeAdapter.
        _gson = builder.excludeFieldsWithoutExposeAnnotation().create();
    }

    @Override
    protected BaseResponse doInBackground(Void... params) {
        // Starts as an empty BaseResponse so failures before the body is parsed still return a
        // non-null object.
        BaseResponse response = new BaseResponse();
        HttpURLConnection connection = null;

        try {

            String jsonObject = "{}";
            if (_object != null) {
                jsonObject = _gson.toJson(_object);
            }

            // The path is appended to the host with no separator, so _method is relative to the
            // host's base path and may carry a query string, which the routing below strips.
            URL connectURL = new URL(String.format("%s%s", BuildConfig.SCV_HOST, _method));
            connection = (HttpURLConnection) connectURL.openConnection();

            String auth = BuildConfig.SCV_USER + ":" + BuildConfig.SCV_PASS;
            // NO_WRAP keeps the Base64 credentials on one line, since a header value must not
            // contain a line break.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("x-allow-email-conflict", "0");
            connection.setRequestProperty("x-allow-mobile-conflict", "0");

            // Flag and optional headers are set after the defaults, so a flag with the same name,
            // such as x-allow-email-conflict set to 1, replaces the preset 0 instead of being
            // added alongside it.
            if (_flags != null) {
                String[] key = _flags.keySet().toArray(new String[0]);
                for (int i = 0; i < _flags.size(); i++) {
                    connection.setRequestProperty(key[i], _flags.get(key[i]));
                    Log.i("SCV/API", "Request Property added :- " + key[i] + " = " + _flags.get(key[i]));
                }
            }

            // Optional headers are applied once and then cleared
            final Iterator<Map.Entry<String, String>> iter = _optHeaders.entrySet().iterator();

            while (iter.hasNext()) {
                final Map.Entry<String, String> header = iter.next();
                connection.setRequestProperty(header.getKey(), header.getValue());
                iter.remove();
            }

            // The verb must be set before getOutputStream below, because it cannot be changed once
            // the connection is open.
            connection.setRequestMethod(_HTTPMethod);
            connection.setUseCaches(false);

            // A body is only written for POST, PUT or PATCH with a non-null object; other verbs
            // send no body even when an object was given.
            if (connection.getRequestMethod().equalsIgnoreCase("POST") || connection.getRequestMethod().equalsIgnoreCase("PUT") || connection.getRequestMethod().equalsIgnoreCase("PATCH")) {
                if (_object != null) {
                    jsonObject = _gson.toJson(_object);
                    // The length is counted on the same default-charset bytes written below, so
                    // the header matches the body.
                    connection.setRequestProperty("Content-Length", Integer.toString(jsonObject.getBytes().length));
                    // Android's connection allows a body without this; the JVM's needs it.
                    connection.setDoOutput(true);
                    // getOutputStream opens the connection itself, so the body is fully written
                    // before connect() is reached, which then has nothing left to do.
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(jsonObject.getBytes());
                    wr.flush();
                    wr.close();
                }
            }

            //Connect
            connection.connect();


            int code;
            try {
                // A failed first read of the status is retried once; if that also throws, the
                // outer catch returns the empty fallback.
                code = connection.getResponseCode();
            } catch (Exception e1) {
                code = connection.getResponseCode();
            }

            try {

                InputStream in;
                // Status 400 and above carry their body on the error stream, so JSON error replies
                // are parsed the same way as successes.
                if (code >= HttpURLConnection.HTTP_BAD_REQUEST)
                    in = connection.getErrorStream();
                else
                    in = connection.getInputStream();

                BufferedReader rd = new BufferedReader(new InputStreamReader(in));

                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line body is joined into one string,
                // which does not change how the JSON parses.
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }

                rd.close();
                // Parsing into a JSONObject checks that the body is a JSON object; any other body,
                // including an empty one, throws here and the inner catch returns the empty
                // BaseResponse.
                new JSONObject(result.toString());
                String resultString = result.toString();
                try {
                    // This base parse is what gets returned when the path matches none of the
                    // cases below.
                    response = _gson.fromJson(resultString, response.getClass());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (resultString.length() > 0) {
                    String path = _method;

                    // The query string is cut at the last question mark, so customer/login?x=1
                    // becomes customer/login.
                    if (path.contains("?")) {
                        path = path.substring(0, path.lastIndexOf("?"));
                    }

                    // Pick the response type from the request path
                    String[] components = TextUtils.split(path, "/");
                    // Routing uses the first and last segments: customer/42/rewards has first
                    // customer and last rewards, giving CustomerRewardsResponse, while customer/42
                    // ends in 42 and falls to CustomerResponse.
                    if (components.length > 0) {
                        // A loyalty path not ending in available yields card data unless it ends
                        // in rewards; one ending in available matches no later branch either, so
                        // it keeps the base parse.
                        if (components[0].equalsIgnoreCase("loyalty") && !components[components.length - 1].equalsIgnoreCase("available")) {
                            if (components[components.length - 1].equalsIgnoreCase("rewards")) {
                                return _gson.fromJson(resultString, CustomerRewardsResponse.class);
                            } else {
                                return _gson.fromJson(resultString, CustomerCardResponse.class);
                            }
                        } else if (components[0].equalsIgnoreCase("venues")) {
                            return _gson.fromJson(resultString, VenuesResponse.class);
                        } else if (components[0].equalsIgnoreCase("customers")) {
                            return _gson.fromJson(resultString, CustomerResponse.class);
                        } else if (components[0].equalsIgnoreCase("customer")) {

                            if (components[components.length - 1].equalsIgnoreCase("login")) {
                                return _gson.fromJson(resultString, CustomerResponse.class);
                            } else if (components[components.length - 1].equalsIgnoreCase("interactions")) {
                                return _gson.fromJson(resultString, CustomerInteractionsResponse.class);
                            } else if (components[components.length - 1].equalsIgnoreCase("rewards")) {
                                return _gson.fromJson(resultString, CustomerRewardsResponse.class);
                            } else if (components[components.length - 1].equalsIgnoreCase("loyalty")) {
                                return _gson.fromJson(resultString, CustomerAssignCardResponse.class);
                            } else {
                                return _gson.fromJson(resultString, CustomerResponse.class);
                            }
                        } else if (components[0].equalsIgnoreCase("storage") && components.length > 1 && components[1].equalsIgnoreCase("menus")) {
                            MenusResponse menusResponse = new MenusResponse();

                            try {
                                menusResponse = _gson.fromJson(resultString, menusResponse.getClass());
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            return menusResponse;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return response;
        } finally {
            // Runs on every return path, including the early typed returns, so the connection is
            // released once the body has been read.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(BaseResponse response) {
        // The listener is called unconditionally, so it must not be null.
        _onResponseCompletionListener.onResponseCompletion(response);
    }
}
