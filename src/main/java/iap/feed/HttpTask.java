/*
 * Runs one HTTP or HTTPS request at a time on a background thread and stores the outcome on a
 * shared XPlayer. send() waits until the previous request has cleared the busy flag, forcing
 * cleanup if that request is more than 60 seconds old. It then builds the final URL from
 * methodIndex and the global response format, joins the old worker, arms a 60-second TimeoutTask
 * and starts a new thread that runs run(). run() opens the connection, through the carrier proxy
 * when on 3G, adds device, identity and app headers, and writes the body for POST and PUT. It then
 * hands the ETag, in-app hash, status code and body to the player, and cleanup() closes streams
 * and clears busy so the next send() can go ahead. Callers set methodIndex before calling send().
 */
package iap.feed;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.Links;
import com.solsatra.android2d.iap.utils.GZip;
import com.solsatra.android2d.iap.utils.RMS;
import com.solsatra.android2d.iap.utils.SUtils;
import com.solsatra.android2d.iap.utils.XPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpTask implements Runnable
{
    /**
     * Indexed by methodIndex: 0 is GET, 1 is POST, 2 is PUT; run() passes httpMethods[methodIndex]
     * to setRequestMethod.
     */
    public static final String[] httpMethods = new String[] {
        "GET", "POST", "PUT"
    };
    /**
     * Final request URL as built by send(), including any query data and format flag; isHttps()
     * and run() read it.
     */
    public String          url;
    public XPlayer         player             = null;
    /**
     * Recreated by each send() with its owner pointing back here; cancelTimeout() stops its timer
     * when the request ends.
     */
    public TimeoutTask     timeoutTask        = null;
    /**
     * Decoded body of the last 200 or 201 response, also passed to player.setResponseData.
     */
    public String          response;
    /**
     * 1 and 2 mean the data goes in the request body from postData; any other value puts the data
     * in the query string.
     */
    public int             methodIndex        = 0;
    /**
     * Empty means no Accept-Encoding header and the body is read as plain text; any other value is
     * sent as the header and the body is passed through GZip.Decompress.
     */
    public String          acceptEncoding     = "";
    /**
     * Thread running run() for the current request; send() joins it before starting another, and
     * cleanup() nulls it.
     */
    public Thread          worker             = null;
    /**
     * Points at whichever of httpConn or httpsConn is in use, so cleanup() can disconnect either
     * kind through one field.
     */
    public HttpURLConnection connection         = null;
    public HttpURLConnection httpConn             = null;
    public HttpsURLConnection httpsConn            = null;
    public InputStream     input              = null;
    public OutputStream    output             = null;
    /**
     * Body text, used only when methodIndex is 1 or 2; run() will not connect for those methods
     * while it is null.
     */
    public String          postData;
    /**
     * Set by send() and cleared by cleanup() and by run()'s exit paths; send() spins on it, so at
     * most one request is in flight per instance.
     */
    public boolean         busy               = false;
    /**
     * Reset to false when a request starts and set to true on the error and non-success exits of
     * run().
     */
    public boolean         finished           = false;
    /**
     * When true, the body is sent as "b=" followed by postData, e.g. postData "abc" gives body
     * "b=abc".
     */
    public boolean         formEncoded;

    
    /**
     * Stops the 60-second timer so the TimeoutTask does not fire after the request has ended; it
     * needs timeoutTask to be non-null, so send() must have run at least once.
     */
    public final void cancelTimeout()
    {
        if (this.timeoutTask.timer != null)
            this.timeoutTask.timer.cancel();
    }
    

    /**
     * Starts an asynchronous request and returns without waiting for the response; the result
     * arrives later through the player's response code and data.
     */
    public void send(String url, String data) 
    {
        // Polls every 50 ms until the previous request clears busy; if that request started more
        // than 60000 ms ago, cleanup() ends it and clears busy itself.
        while(this.busy)
        {
            try {
                if (System.currentTimeMillis() - player.requestStartTime > 60000L)
                    this.cleanup();
                
                // wait() requires holding this object's monitor; no code in this class calls
                // notify, so wait(50) only acts as a timed sleep.
                synchronized(this)
                {
                    this.wait(50L);
                }
            }
            catch (Exception e) {}
        }
        
        // Claims the instance and timestamps the request; the 60000 ms check above compares
        // against this time on the next send().
        this.busy = true;
        player.requestStartTime = System.currentTimeMillis();
        
        // POST and PUT keep the data for the body; other methods append it to the query string
        // instead.
        if (this.methodIndex == 1 || this.methodIndex == 2)
        {
            this.url = url;
            this.postData = data;
        }
        else
        {
            this.url = url + (url.indexOf("?") != -1 ? "&" : "?") + data;
        }
        
        // append the response format flag
        if (XPlayer.responseFormat.equals("TextHtml") ||
            XPlayer.responseFormat.equals("texthtml") ||
            XPlayer.responseFormat.equals("TEXTHTML"))
        {
            this.url += (this.url.indexOf("?") != -1 ? "&" : "?") + "texthtml=1";
        }
        else
        if (XPlayer.responseFormat.equals("TextPlain") ||
            XPlayer.responseFormat.equals("textplain") ||
            XPlayer.responseFormat.equals("TEXTPLAIN"))
        {
            this.url += (this.url.indexOf("?") != -1 ? "&" : "?") + "textplain=1";
        }

        // Waits for the earlier thread to leave run() so that two workers never share the
        // connection and stream fields at the same time.
        if (this.worker != null)
        {
            try {
                this.worker.join();
            }
            catch (Exception e) {}
        }
        
        // A new Timer is created for each request because a cancelled Timer cannot schedule again;
        // the task fires once after 60000 ms unless cancelTimeout() runs first.
        this.timeoutTask = new TimeoutTask();
        this.timeoutTask.owner = this;
        this.timeoutTask.timer = new Timer();
        this.timeoutTask.timer.schedule(this.timeoutTask, 60000L);
        // Cleared before the thread starts, so a caller polling finished cannot see the previous
        // request's true value.
        this.finished = false;
        this.worker = new Thread(this);
        this.worker.start();
    }


    /**
     * Stores the request settings and installs a process-wide default TLS socket factory; if that
     * setup throws, the exception is ignored and the platform default factory stays in place.
     */
    public HttpTask(XPlayer player, boolean formEncoded, String acceptEncoding)
    {
        this.player = player;
        this.formEncoded = formEncoded;
        this.acceptEncoding = acceptEncoding;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        catch (Exception e) {}
    }

    
    public final boolean isHttps() 
    {
        return this.url.startsWith("https");
    }
    

    /**
     * Releases the current connection and marks the instance idle. Each close sits in its own try
     * block, so a failure, including a null input when no body was read, does not skip the later
     * steps.
     */
    public void cleanup()
    {
        if (this.connection != null)
        {
            try {
                synchronized(connection)
                {
                    this.input.close();
                }
            }
            catch (Exception e) {}
            
            try {
                synchronized(connection)
                {
                    this.connection.disconnect();
                }
            }
            catch (Exception e) {}
            
            // Only POST and PUT open an output stream, so only those methods close one.
            if (this.methodIndex == 1 || this.methodIndex == 2)
            {
                try {
                    synchronized(output)
                    {
                        this.output.close();
                    }
                }
                catch (Exception e) {}
                
                this.output = null;
            }
        }
        
        // busy is cleared last, after the fields are nulled, so a send() waiting in its loop sees
        // a fully reset instance.
        this.input = null;
        this.connection = null;
        this.worker = null;
        System.gc();
        this.busy = false;
    }

    
    /**
     * Worker body with two nearly identical branches for HTTPS and HTTP. Every path ends by
     * clearing busy; success and exception paths reach the shared tail at the end, while refused
     * and non-2xx paths clean up and return early.
     */
    @Override
    public void run() 
    {
        if (this.isHttps())     // HTTPS Connection
        {
            // A POST or PUT with null postData is not sent; it goes to the else branch, which only
            // cleans up.
            if ((this.methodIndex != 1 && this.methodIndex != 2) || (this.postData != null))
            {
                try 
                {
                    this.finished = false;

                    // Reinstalls the default socket factory for every HTTPS request; null
                    // arguments to init select the default key managers, trust managers and random
                    // source.
                    SSLContext sslContext = SSLContext.getInstance("TLS");                                         // FORCE the encryption type
                    sslContext.init(null, null, null);
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    
                    // create connection
                    CarrierProxy carrierProxy = XPlayer.getCarrier();
                    // Sets a JVM-wide property, so it also affects any other connection opened in
                    // the process.
                    System.setProperty("http.keepAlive", "false");
                    URL httpsURL = new URL(url);
                    URLConnection urlConnection = null;
                    // A proxy is used only when the carrier defines one and the device is on 3G;
                    // on Wi-Fi or without a proxy the connection is direct.
                    if (carrierProxy.hasProxy() && SUtils.isUsing3G()) {
                        InetAddress addr = InetAddress.getByName(carrierProxy.getProxyHost());
                        SocketAddress socketAddr = new InetSocketAddress(addr, carrierProxy.getProxyPort());
                        Proxy prox = new Proxy(Proxy.Type.HTTP, socketAddr);
                        urlConnection = httpsURL.openConnection(prox);
                    } else {
                        urlConnection = httpsURL.openConnection();
                    }
                    // Kept in both fields: httpsConn is used for the HTTPS calls, and connection
                    // is what cleanup() disconnects.
                    this.connection = this.httpsConn = (HttpsURLConnection) urlConnection;
                    
                    // set basic request settings
                    this.httpsConn.setRequestMethod(httpMethods[this.methodIndex]);
                    this.httpsConn.setDoInput(true);
                    // setDoOutput must be true before getOutputStream is called below, otherwise
                    // the body write throws.
                    if (this.methodIndex == 1 || this.methodIndex == 2)
                        this.httpsConn.setDoOutput(true);

                    // set connection settings
                    this.httpsConn.setRequestProperty("Connection", "close");

                    // set user agent
                    if ((IAPLib.customUserAgent != null) && !(IAPLib.customUserAgent.equals("")))
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.customUserAgent);
                    else
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), XPlayer.getDevice().getUserAgent());

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSubno), XPlayer.getDevice().getLineNumber());

                    // Get_HDIDFV_Update picks the ID headers: 0 sends only IMEI, 2 sends only
                    // HDIDFV, and any other value such as 1 sends both.
                    if (IAPLib.Get_HDIDFV_Update() != 2) {
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
                    }
                    if (IAPLib.Get_HDIDFV_Update() != 0) {
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
                    }

                    // These three headers are sent only on Wi-Fi; the serial-key header is also
                    // skipped when no key is available.
                    if (SUtils.isUsingWIFI()) {
                        if (SUtils.GetSerialKey() != null)
                            this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerLineID), XPlayer.getDevice().getLineNumber());
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerMSISDN), XPlayer.getDevice().getLineNumber());
                    }

                    String credential = Links.IAP_GetUserCredential();
                    // A missing or "null:null" credential is still sent, but with an empty value
                    // rather than being left out.
                    if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
                        credential = "";
                    }
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), (XPlayer.getDevice().getNetworkRoaming()) + "");
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");
                    
                    // Falls back to "0" when the property is absent, so the header is always
                    // present.
                    String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
                    if (ggi == null)
                        ggi = "0";
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept), IAPLib.acceptHeader);
                    // Sends the ETag saved from an earlier response, which is updated from this
                    // response further down.
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.etag);

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXApp), IAPLib.getDemoCode());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));

                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), player.getNonce());
                    this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAmazonUserId), RMS.getUserID());

                    // The encoding header is added only when acceptEncoding is non-empty; the same
                    // test later decides whether to decompress the body.
                    if (!this.acceptEncoding.equalsIgnoreCase(""))
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), this.acceptEncoding);

                    String anonCredential = Links.IAP_GetAnonymousCredential();
                    // Unlike the user credential, an empty or "null:null" anonymous credential
                    // leaves the header out entirely.
                    if ( !TextUtils.isEmpty(anonCredential) && !anonCredential.equalsIgnoreCase("null:null") )
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerGLAnonCredentials), anonCredential);

                    // prepare (set content bytes) request header
                    if (this.methodIndex == 1 || this.methodIndex == 2)     // POST & PUT
                    {
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.contentType);
                        String data;
                        // Body text either has the "b=" prefix or is postData as is; a null
                        // postData cannot reach here because of the check above.
                        if (formEncoded)
                            data = "b=" + postData;
                        else
                            data = postData;
                        // getBytes() uses the platform default charset, and Content-Length counts
                        // bytes, not characters: under UTF-8, "b=é" is 3 characters but 4 bytes.
                        byte[] body = data.getBytes();
                        this.httpsConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(body.length));
                        
                        // preparing and filling out output stream, write post data
                        this.output = this.httpsConn.getOutputStream();
                        this.output.write(body, 0, body.length);
                        this.output.flush();
                    }

                    // For GET this is the first read of the response, so it sends the request and
                    // waits for the headers.
                    String sEtag = this.httpsConn.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
                    if (sEtag != null)
                        IAPLib.etag = sEtag;

                    player.setInAppHash(this.httpsConn.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash)));


                    // getErrorStream returns null when there is no error body; whatever it yields
                    // is stored first so that getResponseField("message") below can inspect the
                    // error body.
                    player.setResponseData(SUtils.convertInputStreamToString(this.httpsConn.getErrorStream()));

                    // A 409 response whose error body has a non-empty "message" field is reported
                    // to the player as 429; every other status is passed through unchanged.
                    if (!TextUtils.isEmpty(player.getResponseField("message")) && this.httpsConn.getResponseCode() == HttpURLConnection.HTTP_CONFLICT) {
                        player.setResponseCode(429);
                    }
                    else {
                        player.setResponseCode(this.httpsConn.getResponseCode());
                    }

                    // Only 200 and 201 have their body read; any other status, such as 304, leaves
                    // the error-stream text as the response data.
                    if (this.httpsConn.getResponseCode() == HttpURLConnection.HTTP_OK || this.httpsConn.getResponseCode() == HttpURLConnection.HTTP_CREATED)    // GET | POST
                    {
                        synchronized(this.httpsConn)
                        {
                            this.input = this.httpsConn.getInputStream();
                        }
                        
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        // Reads in 16-byte chunks until read returns -1, collecting the whole body
                        // in memory before decoding.
                        byte[] buff = new byte[16];
                        int bytesRead = 0;
                        while(bytesRead != -1) 
                        {
                            bytesRead = this.input.read(buff, 0, buff.length);
                            if(bytesRead != -1)
                                byteBuffer.write(buff, 0, bytesRead);
                        }
                        // An empty acceptEncoding means the bytes are plain text decoded with the
                        // default charset; otherwise they are gunzipped.
                        if (this.acceptEncoding.equalsIgnoreCase(""))
                            this.response = byteBuffer.toString();
                        else
                            this.response = GZip.Decompress(byteBuffer.toByteArray());
                        
                        // get the response
                        player.setResponseData(this.response);

                        // the response lines are split but not used
                        String[] line;
                        // Splits the response into lines; the loop below has no body, so the
                        // result has no effect.
                        line = this.response.split("\n");
                        for (int i = 0; i < line.length; i++)
                        {
                        }
                    }
                    else
                    {
                        // This non-success exit cancels the timer itself and returns, skipping the
                        // shared tail at the end of the method.
                        this.cleanup();
                        this.finished = true;
                        this.busy = false;
                        this.cancelTimeout();
                        return;
                    }
                } catch (SocketException ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-2);
                } catch (UnknownHostException ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-2);
                } catch (Exception ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-1);
                }
            }
            else
            {
                // Refused POST or PUT with no body: cleans up and stops the timer without opening
                // a connection.
                this.cleanup();
                this.finished = true;
                this.busy = false;
                this.cancelTimeout();
                return;
            }
        }
        else    // HTTP Connection
        {
            // Same flow as the HTTPS branch but without TLS setup, and without the X-App and
            // Amazon user id headers.
            if ((this.methodIndex != 1 && this.methodIndex != 2) || (this.postData != null))
            {
                try 
                {
                    // create connection
                    this.finished = false;
                    CarrierProxy carrierProxy = XPlayer.getCarrier();
                    System.setProperty("http.keepAlive", "false");
                    URL httpURL = new URL(url);
                    URLConnection urlConnection = null;
                    // As in the HTTPS branch, the carrier proxy is used only when one exists and
                    // the device is on 3G.
                    if (carrierProxy.hasProxy() && SUtils.isUsing3G()) {
                        InetAddress addr = InetAddress.getByName(carrierProxy.getProxyHost());
                        SocketAddress socketAddr = new InetSocketAddress(addr,
                                                                         carrierProxy.getProxyPort());
                        Proxy prox = new Proxy(Proxy.Type.HTTP, socketAddr);
                        urlConnection = httpURL.openConnection(prox);
                    } else {
                        urlConnection = httpURL.openConnection();
                    }
                    // connection aliases httpConn so cleanup() can disconnect it.
                    this.connection = this.httpConn = (HttpURLConnection)urlConnection;

                    // set basic request settings
                    this.httpConn.setRequestMethod(httpMethods[this.methodIndex]);
                    this.httpConn.setDoInput(true);
                    if (this.methodIndex == 1 || this.methodIndex == 2)
                        this.httpConn.setDoOutput(true);

                    // set connection settings
                    this.httpConn.setRequestProperty("Connection", "close");

                    // set user agent
                    if ((IAPLib.customUserAgent != null) && !(IAPLib.customUserAgent.equals("")))
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), IAPLib.customUserAgent);
                    else
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerUserAgent), XPlayer.getDevice().getUserAgent());

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerBuildModel), Build.MODEL);
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSubno), XPlayer.getDevice().getLineNumber());

                    // Same ID-header rule: 0 sends only IMEI, 2 sends only HDIDFV, and any other
                    // value sends both.
                    if (IAPLib.Get_HDIDFV_Update() != 2) {
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerIMEI), XPlayer.getDevice().getImei());
                    }
                    if (IAPLib.Get_HDIDFV_Update() != 0) {
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerHDIDFV), XPlayer.getDevice().getHdidfv());
                    }

                    if (SUtils.isUsingWIFI()) {
                        if (SUtils.GetSerialKey() != null)
                            this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerD), SUtils.GetSerialKey());
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerLineID), XPlayer.getDevice().getLineNumber());
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerMSISDN), XPlayer.getDevice().getLineNumber());
                    }

                    String credential = Links.IAP_GetUserCredential();
                    // Missing or "null:null" credentials are sent as an empty header value.
                    if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
                        credential = "";
                    }
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerCredential), credential);

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerFedClientID), Links.IAP_GetClientId());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerFederationDC), Links.IAP_GetDatacenter());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperator), XPlayer.getDevice().getSimOperator());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimOperatorName), XPlayer.getDevice().getSimOperatorName());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerSimCountryIso), XPlayer.getDevice().getSimCountryIso());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperator), XPlayer.getDevice().getNetworkOperator());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkOperatorName), XPlayer.getDevice().getNetworkOperatorName());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkCountryIso), XPlayer.getDevice().getNetworkCountryIso());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerNetworkRoaming), (XPlayer.getDevice().getNetworkRoaming()) + "");
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerTime), "1");

                    String ggi = SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameGGI));
                    if (ggi == null)
                        ggi = "0";
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerGGI), ggi);

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerPurchaseID), RMS.getWAPPurchaseID());

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerAccept), IAPLib.acceptHeader);
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerIfNoneMatch), IAPLib.etag);

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppVersion), IAPLib.getVersionNumber());
                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppProductId), SUtils.getJADProperty(SUtils.getStringRS(R.string.k_getJADGameProductId)));

                    this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerXAppNounce), player.getNonce());

                    if (!this.acceptEncoding.equalsIgnoreCase(""))
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerAcceptEncoding), this.acceptEncoding);

                    String anonCredential = Links.IAP_GetAnonymousCredential();
                    if ( !TextUtils.isEmpty(anonCredential) && !anonCredential.equalsIgnoreCase("null:null") )
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerGLAnonCredentials), anonCredential);

                    // prepare (set content bytes) request header
                    if (this.methodIndex == 1 || this.methodIndex == 2)     // POST & PUT
                    {
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentType), IAPLib.contentType);
                        String data;
                        if (formEncoded)
                            data = "b=" + postData;
                        else
                            data = postData;
                        // Content-Length is the byte count of the default-charset encoding,
                        // computed before the stream is opened.
                        byte[] body = data.getBytes();
                        this.httpConn.setRequestProperty(SUtils.getStringRS(R.string.k_headerContentLength), String.valueOf(body.length));
                        
                        // preparing and filling out output stream, write post data
                        this.output = this.httpConn.getOutputStream();
                        this.output.write(body, 0, body.length);
                        this.output.flush();
                    }

                    String sEtag = this.httpConn.getHeaderField(SUtils.getStringRS(R.string.k_headerEtag));
                    if (sEtag != null)
                        IAPLib.etag = sEtag; 

                    player.setInAppHash(this.httpConn.getHeaderField(SUtils.getStringRS(R.string.k_headerXInAppHash)));


                    // Stores the error body, if any, first so the 409-to-429 check below can read
                    // its "message" field.
                    player.setResponseData(SUtils.convertInputStreamToString(this.httpConn.getErrorStream()));

                    if (!TextUtils.isEmpty(player.getResponseField("message")) && this.httpConn.getResponseCode() == HttpURLConnection.HTTP_CONFLICT) {
                        player.setResponseCode(429);
                    }
                    else {
                        player.setResponseCode(this.httpConn.getResponseCode());
                    }
                    
                    // Only 200 and 201 read and decode the body; other statuses go to the
                    // early-exit branch below.
                    if (this.httpConn.getResponseCode() == HttpURLConnection.HTTP_OK || this.httpConn.getResponseCode() == HttpURLConnection.HTTP_CREATED)    // GET | POST
                    {
                        synchronized(this.httpConn)
                        {
                            this.input = this.httpConn.getInputStream();
                        }
                        
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                        byte[] buff = new byte[16];
                        int bytesRead = 0;
                        while(bytesRead != -1) 
                        {
                            bytesRead = this.input.read(buff, 0, buff.length);
                            if(bytesRead != -1)
                                byteBuffer.write(buff, 0, bytesRead);
                        }
                        // An empty acceptEncoding means plain text; otherwise the collected bytes
                        // are gunzipped before being stored.
                        if (this.acceptEncoding.equalsIgnoreCase(""))
                            this.response = byteBuffer.toString();
                        else
                            this.response = GZip.Decompress(byteBuffer.toByteArray());
                        
                        // get the response
                        player.setResponseData(this.response);
                    }
                    else
                    {
                        // Non-success exit: releases the connection, cancels the timer and returns
                        // before the shared tail.
                        this.cleanup();
                        this.finished = true;
                        this.busy = false;
                        this.cancelTimeout();
                        return;
                    }
                } catch (SocketException ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-2);
                } catch (UnknownHostException ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-2);
                } catch (Exception ex) {
                    this.finished = true;
                    this.busy = false;
                    this.player.setResponseCode(-1);
                }
            }
            else
            {
                // Refused POST or PUT with null postData on the HTTP branch; nothing is sent.
                this.cleanup();
                this.finished = true;
                this.busy = false;
                this.cancelTimeout();
                return;
            }
        }
        

        
        // Shared tail for successful reads and caught exceptions: releases the connection, clears
        // busy and stops the 60-second timer.
        this.cleanup();
        this.busy = false;
        this.cancelTimeout();
    }
}
