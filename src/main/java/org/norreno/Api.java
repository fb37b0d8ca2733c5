/*
 * Sends account, login, profile, impression, country and prize-purchase requests to a backend over
 * HTTPS, with one AsyncTask subclass per endpoint. Every task follows the same path.
 * doInBackground runs on a worker thread: it builds a URL from host plus query parameters taken
 * from its varargs, sets the method and an optional Bearer header, reads the status code and the
 * whole body, and parses the body as JSON. onPostExecute then hands the parsed value and the
 * status to the delegate on the UI thread. Callers must set delegate before execute. Only the
 * registration task uses the static result field; the other tasks declare their own.
 */
package org.norreno;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes the backend API
 *
 */
public class Api {
    /**
     * Static, so every doRegistryTask instance reads and writes this one value. The other tasks
     * declare an instance field of the same name, which hides this one.
     */
    private static JSONObject result;
    /**
     * Tag under which every task writes its verbose log lines.
     */
    private static String TAG = "myApp";
    // the backend address; the system property api.host points it elsewhere
    private static String host = System.getProperty("api.host", "https://www.rewards.example/api/");

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class doRegistryTask extends AsyncTask<String, Void, String> {

        /**
         * Must be assigned before execute(). onPostExecute calls it without a null check, so a
         * null delegate throws on the UI thread.
         */
        public AsyncResponse delegate = null;//Call back interface
        /**
         * Holds 0, the int default, when an exception is thrown before getResponseCode returns.
         * Delegates therefore see status 0 for a request that never got an answer.
         */
        int status;
        /**
         * Collects the body. It is per instance, and an AsyncTask instance can execute only once,
         * so it starts empty for each request.
         */
        String response = "";

        /**
         * params are name, email and password in that order. With fewer than three, the array
         * access throws inside the try, and the task ends with a null result.
         */
        @Override
        protected String doInBackground(String... params) {
            // a failed request must not hand on the answer to an earlier registration
            result = null;
            try {
                String url_str = host+"auth/register?name="+URLEncoder.encode(params[0])+"&email="+URLEncoder.encode(params[1])+"&password="+URLEncoder.encode(params[2]);

                URL url = new URL(url_str);//Create URL object

                // The cast holds because host is an https URL. If api.host were set to an http
                // address, openConnection would return a plain HttpURLConnection and this cast
                // would throw.
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Set Request Method; the default is GET
                connection.setRequestMethod("POST");

                // getResponseCode sends the request, so the method and any headers must be set
                // before this line. status is stored before the body is read, so the delegate
                // still gets it if reading or parsing fails.
                status = connection.getResponseCode();

                Log.v(TAG, "Return: "+status);

                try {
                    // For status codes of 400 and above, HttpURLConnection throws here instead of
                    // returning a stream. result then stays null, and only status tells the
                    // delegate what happened.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // readLine strips line breaks, so a multi-line body is joined into one string.
                    // JSON parsing does not need whitespace between tokens.
                    while((line=reader.readLine())!= null) {
                        response += line;
                        Log.v(TAG, line);
                    }
                    Log.v(TAG, response);
                    // Throws JSONException when the body is not a JSON object, for example an HTML
                    // page or an empty string. result is then left null.
                    result = new JSONObject(response);
                    Log.v(TAG, result.toString());
                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                Log.v(TAG, ex.getMessage());
                ex.printStackTrace();
            }

            // Always null, so the response argument of onPostExecute is null too. The outcome
            // travels only through result and status.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG, result.toString());
            try {
                // Runs on the UI thread, so the delegate may update views. result is null here
                // whenever connecting, reading or parsing failed.
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class doLoginTask extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;//Call back interface
        int status;
        /**
         * Instance field that hides the static Api.result, so a login never picks up a
         * registration's answer.
         */
        JSONObject result = null;

        @Override
        protected String doInBackground(String... params) {
            String result_str = "";
            try {
                // Expects email then password, both URL-encoded the same way as in registration.
                String url_str = host+"auth/login?email="+URLEncoder.encode(params[0])+"&password="+URLEncoder.encode(params[1]);

                URL url = new URL(url_str);//Create URL object
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                status = connection.getResponseCode();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    // the response holds the session token, so it is not logged
                    result = new JSONObject(result_str);

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // A failed request reaches the delegate as a null result plus the status, or 0 if no
            // response arrived.
            try {
                delegate.processFinish(result, status );//Data transferring
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class doFacebookLogin extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;
        int status;
        JSONObject result = null;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // params are the token then the id. They are appended without encoding, so both
                // must already be URL-safe.
                String url_str = host+"auth/FBlogin?token="+params[0]+"&fb_id="+params[1];

                URL url = new URL(url_str);//Create URL object
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                status = connection.getResponseCode();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    // Parsing failure leaves result null and skips the log line below.
                    result = new JSONObject(result_str);
                    Log.v(TAG, result.toString());
                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if(result != null)
                Log.v(TAG, result.toString());
            try {
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class doGoogleLogin extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;
        int status;
        JSONObject result = null;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // email=params[0] google_id=params[1] name=params[2] picture=params[3]
                String url_str = host+"auth/GoogleLogin?email="+params[0]+"&google_id="+params[1]+"&name="+URLEncoder.encode(params[2])+"&picture="+params[3] ;

                // Only the name is encoded. Email, id and picture must already be URL-safe,
                // because an & or # inside them would change the query.
                URL url = new URL(url_str);//Create URL object
                Log.v(TAG, url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                // Sending happens here, after the POST method has been set above.
                status = connection.getResponseCode();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    result = new JSONObject(result_str);
                    Log.v(TAG,result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG,result.toString());
            try {
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class getUserDashboard extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;
        int status;
        JSONObject result = null;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // Bearer token (params[0])
                String url_str = host+"me";

                // GET on host followed by "me", with no query parameters; the token is the only
                // input.
                URL url = new URL(url_str);//Create URL object
                Log.v(TAG, url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                // Must be set before getResponseCode opens the connection. With the token abc, the
                // header reads "Bearer abc".
                connection.setRequestProperty("Authorization", "Bearer "+params[0]);
                //Set Request Method; the default is GET
                connection.setRequestMethod("GET");

                connection.setDoInput(true);
                // No body goes with this GET, so output stays off.
                connection.setDoOutput(false);

                status = connection.getResponseCode();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    result = new JSONObject(result_str);

                    Log.v(TAG,result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG,result.toString());
            try {
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class addImpressionToUser extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;
        int status;
        JSONObject result = null;
        String resp_txt;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // user/impression?unitId={unitId}
                String url_str = host+"user/impression?unitId="+params[0];

                // params are the unit id, appended unencoded, then the token. This order differs
                // from the calls that take the token first.
                URL url = new URL(url_str);//Create URL object
                Log.v(TAG,url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                // Token comes from params[1] and is set before the connection opens.
                connection.setRequestProperty("Authorization", "Bearer "+params[1]);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Set Request Method; the default is GET
                connection.setRequestMethod("POST");

                status = connection.getResponseCode();
                // Reason phrase that comes with the numeric code, such as OK.
                resp_txt =  connection.getResponseMessage();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;

                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    result = new JSONObject(result_str);
                    Log.v(TAG, result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG,result.toString());
            else
                if (response != null)
                    Log.v(TAG,response);
            // Logs 0 when no response code was read.
            Log.v(TAG,String.valueOf(status));

            try {
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    public static class getCountries extends AsyncTask<String, Void, String> {

        public AsyncResponseCountries delegate = null;
        int status;
        /**
         * A JSONArray rather than an object, which is why this task reports through
         * AsyncResponseCountries.
         */
        JSONArray result = null;
        String resp_txt;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // Bearer token (params[0])
                String url_str = host+"countries";

                URL url = new URL(url_str);//Create URL object
                Log.v(TAG,url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setRequestProperty("Authorization", "Bearer "+params[0]);
                //Set Request Method; the default is GET
                connection.setRequestMethod("GET");

                connection.setDoInput(true);
                connection.setDoOutput(false);

                status = connection.getResponseCode();
                resp_txt =  connection.getResponseMessage();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    // Throws JSONException when the body is an object rather than an array,
                    // leaving result null.
                    result = new JSONArray(result_str);
                    Log.v(TAG, result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG,result.toString());
            else if (response != null)
                Log.v(TAG,response);
            Log.v(TAG,String.valueOf(status));
            // String.valueOf turns a null resp_txt into the text "null" when getResponseMessage
            // was never reached.
            Log.v(TAG,String.valueOf(resp_txt));
            try {
                // Receives null and the status when the list could not be read or parsed.
                delegate.processFinishCountries(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static class updateProfile extends AsyncTask<String, Void, String> {

        public AsyncResponseUpdate delegate = null;
        int status;
        JSONObject result = null;
        String resp_txt;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                //Bearer token (params[0])
                //name = params[1]
                //country = params[2]
                //sex = params[3]
                //birthdate = params[4]

                String url_str = host+"user/profile?name="+ URLEncoder.encode(params[1]) +"&country="+URLEncoder.encode(params[2])+"&sex="+params[3]+"&birthdate="+URLEncoder.encode(params[4]);

                // params are token, name, country, sex and birthdate. All except sex are encoded,
                // so sex must be URL-safe as given. A birthdate of 1990-05-01 passes through
                // encoding unchanged, since digits and '-' are not escaped.
                URL url = new URL(url_str);//Create URL object

                Log.v(TAG,url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                // The token in params[0] identifies the user; the profile fields come from
                // params[1] to params[4].
                connection.setRequestProperty("Authorization", "Bearer "+params[0]);

                connection.setDoInput(true);
                connection.setDoOutput(true);

                connection.setRequestMethod("PUT");

                // The PUT is sent here, with the fields carried in the query string.
                status = connection.getResponseCode();
                resp_txt =  connection.getResponseMessage();


                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    result = new JSONObject(result_str);

                    Log.v(TAG, result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG, result.toString());
            else if (response != null)
                Log.v(TAG, response);
            Log.v(TAG, String.valueOf(status));

            try {
                // Reports through AsyncResponseUpdate, the same callback sendDeleteRequest uses.
                delegate.processFinishUpdate(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    public static class sendDeleteRequest extends AsyncTask<String, Void, String> {

        public AsyncResponseUpdate delegate = null;
        int status;
        JSONObject result = null;
        String resp_txt;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                //Bearer token (params[0])
                String url_str = host+"user";

                // DELETE on host followed by "user". The account is identified only by the Bearer
                // token in params[0].
                URL url = new URL(url_str);//Create URL object
                Log.v(TAG,url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setRequestProperty("Authorization", "Bearer "+params[0]);
                //Set Request Method; the default is GET
                connection.setRequestMethod("DELETE");

                connection.setDoInput(true);
                connection.setDoOutput(false);

                // Sending happens here; method and header must already be set.
                status = connection.getResponseCode();
                resp_txt =  connection.getResponseMessage();

                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    // A successful delete must still return a JSON object. An empty body makes
                    // this parse throw and leaves result null.
                    result = new JSONObject(result_str);

                    Log.v(TAG, result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG, result.toString());
            else if (response != null)
                Log.v(TAG, response);
            Log.v(TAG, String.valueOf(status));
            Log.v(TAG, String.valueOf(resp_txt));

            try {
                delegate.processFinishUpdate(result, status );//Data transferring
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    public static class buyPrize extends AsyncTask<String, Void, String> {

        public AsyncResponse delegate = null;
        int status;
        JSONObject result = null;
        String resp_txt;

        @Override
        protected String doInBackground(String... params) {
            String result_str ="";
            try {
                // param[0] = token; param[1] = prize_id
                String url_str = host+"purchase?prize="+params[1];

                // params are the token, then the prize id. The id is appended unencoded, so id 2
                // gives the path purchase?prize=2.
                URL url = new URL(url_str);//Create URL object
                Log.v(TAG, url_str);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();//Open url connection

                connection.setRequestProperty("Authorization", "Bearer "+params[0]);
                //Set Request Method; the default is GET
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                // Only the prize query parameter is sent; no body is written with this POST.
                connection.setDoOutput(false);

                status = connection.getResponseCode();
                resp_txt =  connection.getResponseMessage();


                try {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line=reader.readLine())!= null) {
                        result_str += line;
                    }
                    result = new JSONObject(result_str);

                    Log.v(TAG, result.toString());

                } finally {
                    //close the connection
                    connection.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (result != null)
                Log.v(TAG, result.toString());
            else if (response != null)
                Log.v(TAG, response);
            Log.v(TAG, String.valueOf(status));
            Log.v(TAG,String.valueOf(resp_txt));

            try {
                // The delegate reads the new coin total from the balance key of result.
                delegate.processFinish(result, status );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
