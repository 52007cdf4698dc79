/*
 * Sends authenticated HTTPS requests to the app's server with OkHttp and passes the results back
 * to either a MainActivity or a SyncService, whichever one the constructor received. Every
 * exec*Request method ends in execRequestNoLoginWithoutLog. That method runs init, builds the URL
 * from the owner's server, and builds the Basic, Authorization-Type and AppId headers. It then
 * calls client_execute, which sends the call on the current thread, stores the reply in
 * httpResponse and hands it to a Middleware along with the tag. getData is a separate path that
 * reads the body itself and returns it as a JSONArray. Parameters travel as "name##value" strings,
 * and values[0] names the authorization type.
 */
package com.obvilin.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import com.facebook.FacebookSdk;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiddlewareHttpClient {
    // PUT and DELETE send their encoded parameters as a form body of this type.
    private static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * The two constructors set exactly one of main and mainService and leave the other null. Later
     * code picks the server, the app id and the error handling by testing which one is non-null.
     */
    public MainActivity main;
    public SyncService mainService;
    
    /**
     * init replaces this client before every request that goes through
     * execRequestNoLoginWithoutLog. getData uses whatever client is stored here, so init must have
     * run at least once before it.
     */
    public OkHttpClient httpclient;

    /**
     * Both constructors overwrite login and password with the owner's values, and execRequest
     * sends them as Basic credentials.
     */
    public String login = "0000";
    public String password = "0000";
    public String middlewareSecretKey = "0000";
    /**
     * Holds only the response of the most recent request sent by client_execute on this instance.
     */
    public Response httpResponse;
    
    /**
     * Copies the activity's login and password once, so later changes on the activity are not seen
     * by this client.
     */
    public MiddlewareHttpClient(MainActivity main) {
        this.main = main;
        this.login = main.login;
        this.password = main.password;
        this.mainService = null;
    }
    
    /**
     * Copies the service's login and password once, so later changes on the service are not seen
     * by this client.
     */
    public MiddlewareHttpClient(SyncService main) {
        this.main = null;
        this.mainService = main;
        this.login = this.mainService.login;
        this.password = this.mainService.password;
    }
    
    /**
     * Sets read and write timeouts of 60000 ms (60 s); the connect timeout keeps OkHttp's default.
     * The browser-compatible verifier checks host names and accepts wildcard certificate names.
     */
    public void init() {
        httpclient = new OkHttpClient();
        Integer Timeout = 60000;
        httpclient.setReadTimeout(Timeout, TimeUnit.MILLISECONDS);
        httpclient.setWriteTimeout(Timeout, TimeUnit.MILLISECONDS);
        httpclient.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    public Response execGetRequest(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequest(a_url, values, credential, "GET", tag);
    }
    
    /**
     * Returns main.jdata, not the response, so the result is whatever the activity holds after the
     * call. It dereferences main, so it needs the MainActivity constructor.
     */
    public JSONArray execGetRequest2(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        this.execRequest(a_url, values, credential, "GET", tag);
        
        return this.main.jdata;
    }

    public Response execPostRequest(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequest(a_url, values, credential, "POST", tag);
    }

    public Response execPutRequest(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequest(a_url, values, credential, "PUT", tag);
    }

    public Response execDeleteRequest(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequest(a_url, values, credential, "DELETE", tag);
    }
    
    /**
     * Behaves the same as execDeleteRequest; both send DELETE.
     */
    public Response execDelRequest(String a_url, String[] values, String credential, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequest(a_url, values, credential, "DELETE", tag);
    }

    /**
     * The credentials sent are the login and password copied at construction.
     */
    public Response execRequest(String a_url, String[] values, String a_postValue, String method, String tag) throws IOException, InterruptedException, ExecutionException {
        return this.execRequestNoLogin(a_url, values, a_postValue, method, this.login, this.password, tag);
    }
    
    /**
     * Also stores the result in httpResponse, the same field client_execute writes.
     */
    public Response execRequestNoLogin(String a_url, String[] values, String a_postValue, String method, String login, String password, String type) throws IOException, InterruptedException, ExecutionException 
    {
        httpResponse = this.execRequestNoLoginWithoutLog(a_url, values, a_postValue, method, login, password, type);
        return httpResponse;
    }
    
    /**
     * Builds the URL and the header list, then sends the request synchronously. It returns
     * this.httpResponse, which client_execute sets to this request's response before it returns
     * (it is left unchanged when nothing is sent).
     */
    public Response execRequestNoLoginWithoutLog(String a_url, String[] values, String a_postValue, String method, String login, String password, String type) throws IOException, InterruptedException, ExecutionException 
    {
        // A fresh client is built for each call, so the timeouts and verifier are in place before
        // client_execute uses httpclient.
        this.init();
        
        String url = "";
                
        if(this.main!=null){
            url = "https://"+this.main.server+"/"+a_url;
        }
        if(this.mainService!=null){
            url = "https://"+this.mainService.server+"/"+a_url;
        }
        // Each header is written as "Name##Value"; client_execute splits it on "##" and adds the
        // pair.
        String[] headers = new String[3];
        
        // For the "Facebook" type (an == test on values[0]), values[1] becomes the login and the
        // password becomes empty, so the credential is values[1] followed by a colon.
        if(values[0]=="Facebook"){
            login = values[1];
            password = "";
        }

        System.out.println(type+" =======CUSTOM CLIENT GET======="+login);
        
        // For example, login "ann" and password "pw" give "ann:pw", which is then Base64-encoded
        // into the Basic token.
        String credential = login+":"+password;

        // Standard Base64 with no line breaks (Base64.NO_WRAP), as Basic authentication expects.
        headers[0] = "Authorization##Basic "+Base64.encodeToString(credential.getBytes(), Base64.NO_WRAP);
        // values[0] is sent unchanged as the authorization type, and client_execute leaves it out
        // of the request parameters.
        headers[1] = "Authorization-Type##"+values[0];
        
        // Takes the app id from whichever owner is present. If both were null, headers[2] would
        // stay null and client_execute would skip that header.
        if(this.main==null){
            headers[2] = "AppId##"+this.mainService.appID;
        }
        if(this.mainService==null){
            headers[2] = "AppId##"+this.main.appID;
        }
        
        // This call is synchronous. With a MainActivity, though, the Middleware callback is only
        // posted to the UI thread and may run after this method returns.
        client_execute(method,url,type,values,headers);
        
        return this.httpResponse;
    }
    
    /**
     * Returns the response body as a JSONArray, or null when values is null or empty, the call
     * throws, the status is not 200, or the body is not JSON. It adds no authentication headers.
     * Parameters start at values[0], so the type entry is also sent as a parameter unless it is
     * "Facebook".
     */
    public JSONArray getData(String type, String url, String[] values) {

        final Request.Builder builder = new Request.Builder();
        
        builder.header("User-Agent", "ANDROID OBVILIN");

        JSONArray jdata = null;
        if (values == null) {
            return null;
        }
        if(values.length>0){
        
            try {
                String urPlus = "";
                // tcheck=1 leads the parameters only when the URL has no query yet. Otherwise
                // urPlus begins with "&", ready to be appended to the existing query.
                if(url.indexOf("?")<0){
                    urPlus = "tcheck=1";
                }

                if (values != null) {
                    int startIdx = 0;
                    if(values[0]=="Facebook"){
                        startIdx = 2;
                    }
                    // Null entries are skipped. An entry that does not split into exactly two
                    // parts on "##" is sent as its name with an empty value. Example: {"x##a
                    // b","flag"} gives "&x=a+b&flag=", because URLEncoder turns a space into "+".
                    for (int i = startIdx; i < values.length; i++) {
                        if(values[i]!=null){
                            String[] mVal = values[i].split("##");
                            if(mVal.length==2){
                                urPlus += "&" + mVal[0] + "=" + URLEncoder.encode(mVal[1], "UTF-8");
                            }else{
                                urPlus += "&" + mVal[0] + "=";
                            }
                        }
                    }
                }
                // POST sends the same pairs as a form body; FormEncodingBuilder does the encoding,
                // so urPlus is only logged here.
                if (type == "POST") {
                    builder.url(url);
                    System.out.println("=======CUSTOM CLIENT POST=======" + url);
                    System.out.println("=======CUSTOM CLIENT POST=======" + urPlus);
                    
                    FormEncodingBuilder formBuilder = new FormEncodingBuilder();

                    if (values != null) {
                        int startIdx = 0;
                        if(values[0]=="Facebook"){
                            startIdx = 2;
                        }
                        for (int i = startIdx; i < values.length; i++) {
                            if(values[i]!=null){
                                String[] mVal = values[i].split("##");
                                if(mVal.length==2){
                                    System.out.println(mVal[0]);
                                    System.out.println(mVal[1]);
                                    formBuilder.add(mVal[0], mVal[1]);
                                }else{
                                    System.out.println(mVal[0]);
                                    System.out.println("");
                                    formBuilder.add(mVal[0], "");
                                }
                            }
                        }
                    }
                    builder.post(formBuilder.build());
                    
                } else if (type == "PUT") {
                    builder.url(url);
                    
                    // The encoded parameter string is sent as a form body.
                    builder.put(RequestBody.create(FORM_URLENCODED , urPlus)); 
                    
                    
                } else if (type == "DELETE") {
                    builder.url(url);
                    
                    // DELETE carries the encoded parameter string as its body, the same way PUT
                    // does.
                    builder.delete(RequestBody.create(FORM_URLENCODED , urPlus)); 
                    
                } else {
                    if(urPlus!="" && url.indexOf("?")<0){
                    // Ajout des parametres en GET
                        urPlus = "?" + urPlus;
                    }
                    builder.url(url+urPlus);
                    System.out.println("=======CUSTOM CLIENT GET=======" + url + urPlus);
                }
                System.out.println("=======CUSTOM CLIENT befrore execute=======");
                // This call blocks until the reply arrives or a timeout throws IOException, so
                // getData cannot run on Android's main thread.
                Response response = httpclient.newCall(builder.build()).execute();
                System.out.println("=======CUSTOM CLIENT after execute======= ");
                
                if(response==null){
                    return null;
                }

                StringBuilder total;
                BufferedReader r;
                try{
                    InputStream is = response.body().byteStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    // available() only sets the builder's initial capacity; the loop below reads
                    // until the end of the stream.
                    total = new StringBuilder(is.available());
                    r = new BufferedReader(isr);
                }catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                try{
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one line,
                    // which JSON allows between tokens.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    r.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
                String json = total.toString();
                System.out.println("=======CUSTOM CLIENT response======= "+json);
                // The body has already been read and closed here, so a reply that is not 200 still
                // releases its stream before null is returned.
                if (response.code() == 200) {}else{
                    return null;
                }
                
                if(isJSONValid(json)){
                    try {
                        // The brackets always produce an array: the object {"a":1} becomes
                        // [{"a":1}], while the array [1,2] becomes [[1,2]], nested one level
                        // deeper.
                        jdata = this.getJson("["+json+"]");
                        return jdata;
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }

                // Reached when the body is neither a JSON object nor a JSON array; jdata is still
                // null at this point.
                return jdata;

            } catch (IOException ex) {
                // A service has no screen: the error is only printed. For an activity the message
                // and the home screen are shown on the UI thread.
                if (main != null) main.runOnUiThread(new Runnable() {
                    public void run() {
                try {
                    main.loadMessage("Ooops. Problème de connexion aux serveurs ! Vos données seront synchronisées ultérieurement !");
                    main.loadHome(true,false);
                } catch (IOException ex1) {
                    ex1.printStackTrace();
                } catch (InterruptedException ex1) {
                    ex1.printStackTrace();
                } catch (ExecutionException ex1) {
                    ex1.printStackTrace();
                }
                    }
                });
                ex.printStackTrace();
                return null;
            }
        }else{
            return null;
        }

    }
    
      /**
       * Returns null for null, for empty text and for the literal text null. Any other text must
       * parse as a JSON array, or JSONException goes to the caller.
       */
      public JSONArray getJson(String json) throws JSONException {
        if(json==null){
            return null;
        }
        
        try{
            if(json.equals("")){
                return null;
            }
            
            if(json.equals("null")){
                return null;
            }
        }catch(IllegalStateException e){
            return null;
        }
        
        try{
            return new JSONArray(json);
        }catch(IllegalStateException e){
            return null;
        }
    }
    
    /**
     * Accepts text that parses as either a JSON object or a JSON array. Anything else, including a
     * bare number such as 5, returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // in case a JSONArray is valid instead
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends one request on the calling thread, stores it in httpResponse and hands it to
     * Middleware.getResponse with the tag. Every non-null header must contain "##", because
     * mVal[1] is read without a length check. With null or empty values nothing is sent and
     * httpResponse keeps its previous value.
     */
    public void client_execute(String type,final String url, final String tag, String[] values, String[] headers) {
        Request.Builder builder = new Request.Builder();
        
        builder.header("User-Agent", "ANDROID OBVILIN");
        for (int i = 0; i < headers.length; i++) {
            if(headers[i]!=null){
                String[] mVal = headers[i].split("##");

                builder.addHeader(mVal[0], mVal[1]);
                // Authorization values are logged as ***; every other header value is printed in
                // full.
                System.out.println(tag+" HTTP Headers POST set : name: "+mVal[0]+" value: "+("Authorization".equals(mVal[0]) ? "***" : mVal[1]));
            }
        }
        
        if(values != null && values.length>0){
        
            try {
                String urPlus = "";
                if(url.indexOf("?")<0){
                    urPlus = "tcheck=1";
                }

                if (values != null) {
                    int startIdx = 1;
                    if(values[0]=="Facebook"){
                        startIdx = 2;
                    }
                    for (int i = startIdx; i < values.length; i++) {
                        if(values[i]!=null){
                            String[] mVal = values[i].split("##");
                            if(mVal.length==2){
                                urPlus += "&" + mVal[0] + "=" + URLEncoder.encode(mVal[1], "UTF-8");
                            }else{
                                urPlus += "&" + mVal[0] + "=";
                            }
                        }
                    }
                }
                // POST keeps the bare url and sends the pairs from values[startIdx] onward as a
                // form body, without tcheck.
                if (type == "POST") {
                    builder.url(url);
                    System.out.println("=======CUSTOM CLIENT POST=======" + url);
                    System.out.println("=======CUSTOM CLIENT POST=======" + urPlus);
                    
                    FormEncodingBuilder formBuilder = new FormEncodingBuilder();

                    if (values != null) {
                        int startIdx = 1;
                        if(values[0]=="Facebook"){
                            startIdx = 2;
                        }
                        for (int i = startIdx; i < values.length; i++) {
                            if(values[i]!=null){
                                String[] mVal = values[i].split("##");
                                if(mVal.length==2){
                                    System.out.println(mVal[0]);
                                    System.out.println(mVal[1]);
                                    formBuilder.add(mVal[0], mVal[1]);
                                }else{
                                    System.out.println(mVal[0]);
                                    System.out.println("");
                                    formBuilder.add(mVal[0], "");
                                }
                            }
                        }
                    }
                    builder.post(formBuilder.build());
                } else if (type == "PUT") {
                    builder.url(url);
                    
                    // PUT sends urPlus as the form body, including tcheck=1 when the URL had no
                    // query.
                    builder.put(RequestBody.create(FORM_URLENCODED , urPlus)); 
                    
                } else if (type == "DELETE") {
                    System.out.println("=======CUSTOM CLIENT DELETE=======" + url);
                    System.out.println("=======CUSTOM CLIENT DELETE=======" + urPlus);
                    
                    builder.url(url);
                    builder.delete(RequestBody.create(FORM_URLENCODED , urPlus)); 
                    
                } else {
                    
                    // Ajout des parametres en GET
                    builder.url(url.indexOf("?") > -1 ? url+"&"+urPlus :url+"?"+urPlus);
                    System.out.println("=======CUSTOM CLIENT GET=======" + (url.indexOf("?") > -1 ? url+"&"+urPlus :url+"?"+urPlus));
                }
                System.out.println("=======CUSTOM CLIENT befrore execute=======");
                // This call blocks the current thread until the reply arrives or a timeout throws.
                final Response mhttpReponse = httpclient.newCall(builder.build()).execute();
                System.out.println("=======CUSTOM CLIENT after execute======= ");
                // Set on this thread, so execRequestNoLoginWithoutLog reads this response when
                // this method returns.
                httpResponse = mhttpReponse;
                // On the activity path, getResponse is posted to the UI thread and so runs after
                // client_execute has returned.
                if(main!=null){
                    main.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Middleware middleware = new Middleware(main);
                            try {
                                System.out.println(" in in onPostExecute");

                                middleware.getResponse(mhttpReponse, tag);
                                System.out.println(" after in onPostExecute");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            } catch (ExecutionException ex) {
                                ex.printStackTrace();
                            
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                
                // On the service path, getResponse runs right here on the caller's thread, before
                // client_execute returns.
                if(mainService!=null){
                    try {
                        Middleware middleware = new Middleware(mainService);
                        middleware.getResponse(mhttpReponse, tag);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    } catch (ExecutionException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (IOException ex) {
                // A SyncService has no screen for the dialog: the next timer run tries again.
                if (main == null) {
                    ex.printStackTrace();
                    return;
                }
                // The screen is changed on the UI thread; this method runs on a worker thread.
                main.runOnUiThread(new Runnable() {
                    public void run() {
                // Hides main.myLayout while the dialog is shown.
                main.myLayout.setVisibility(View.INVISIBLE);
                
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(main);
                // The dialog cannot be cancelled, so the user must pick Relancer, which opens
                // SplashScreen, or Quitter.
                dialogBuilder.setMessage("Une erreur s'est produite lors de la synchronisation des données. Merci de vérifier votre connexion internet. Si le problème persiste patientez quelques instants puis réessayez.")
                .setCancelable(false)
                .setPositiveButton("Relancer", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(FacebookSdk.getApplicationContext(),SplashScreen.class);
                        main.startActivity(intent);
                    }
                })
                .setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // finishAffinity needs API 16 (Jelly Bean); on older versions only
                        // System.exit(0) runs, which ends the process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            main.finishAffinity();
                        }
                        System.exit(0);
                    }
                });
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
                    }
                });
                
                ex.printStackTrace();
            } 
        }
    }
}
