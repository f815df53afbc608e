/*
 * Runs one postcode look-up. doInBackground builds the request URL from the configured host, the
 * postcode stripped of spaces and the API key, then parses the JSON reply with Gson off the main
 * thread. onPostExecute passes the result to the listener on the main thread. An exception, or a
 * body that parses to null, falls through to a new blank PostcodeResponse.
 */
package uk.co.selbevel.lebistrotpierre;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import uk.co.selbevel.lebistrotpierre.model.responses.PostcodeResponse;

/**
 * One-shot task that looks up the addresses of a postcode and hands the parsed reply to the
 * listener. A failed request delivers a blank PostcodeResponse (code 0), not null.
 */
public class PostcodeAPIAsync extends AsyncTask<Void, Void, PostcodeResponse> {

    public interface OnResponseCompletionListener {
        void onResponseCompletion(PostcodeResponse response);
    }

    private String _postcode;
    private OnResponseCompletionListener _onResponseCompletionListener;

    public PostcodeAPIAsync(String postcode, OnResponseCompletionListener onResponseCompletionListener) {
        _postcode = postcode;
        _onResponseCompletionListener = onResponseCompletionListener;
    }

    @Override
    protected PostcodeResponse doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // "SA1 1AA" becomes SA11AA before encoding; the format string adds no separator after
            // the host, so POSTCODE_HOST must end with a slash.
            URL url = new URL(String.format("%spostcodes/%s?api_key=%s", BuildConfig.POSTCODE_HOST,
                    URLEncoder.encode(_postcode.replace(" ", ""), "UTF-8"), URLEncoder.encode(BuildConfig.POSTCODE_API_KEY, "UTF-8")));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept", "application/json");
            // Unknown postcodes come back as 404 with a JSON body, read from the error stream.
            boolean failed = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST;
            InputStreamReader reader = new InputStreamReader(failed ? connection.getErrorStream() : connection.getInputStream(), "UTF-8");
            PostcodeResponse response = new Gson().fromJson(reader, PostcodeResponse.class);
            reader.close();
            // Gson returns null for an empty body, which ends in the blank response below.
            if (response != null) {
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on both the success path and the exception path.
                connection.disconnect();
            }
        }
        return new PostcodeResponse();
    }

    @Override
    protected void onPostExecute(PostcodeResponse response) {
        // Runs on the main thread; doInBackground returns a non-null response on every path, so
        // the listener needs no null check.
        _onResponseCompletionListener.onResponseCompletion(response);
    }
}
