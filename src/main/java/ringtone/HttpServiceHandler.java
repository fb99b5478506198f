/*
 * Sends one HTTP request to the ad service and returns the reply body as a string. The host comes
 * from the system property ringtone.adService, with a fixed default. Parameters go either into a
 * form-encoded POST body or into a UTF-8 query string for GET.
 */
package ringtone;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpServiceHandler {

	/**
	 * The result is kept in a field, so a failed call on an instance that succeeded before returns
	 * the earlier reply. HomeActivity creates a new instance for each request.
	 */
	String response = null;
	public final static int GET = 1;
	public final static int POST = 2;

    public String makeServiceCall(int method, List<NameValuePair> params) {
        try {
            // The address uses plain http. Only the host part can be changed, through the system
            // property; the path is fixed.
            String url = "http://" + System.getProperty("ringtone.adService", "203.0.113.10") + "/mobile_application/adService/ad/v1.0/script/get.php";
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = null;
            if(method == POST) {
                HttpPost httpPost = new HttpPost(url);
                if (params != null) {
                    // Parameters are form-encoded into the POST body. With null params the post is
                    // sent with no body.
                    httpPost.setEntity(new UrlEncodedFormEntity(params));
                }

                httpResponse = httpClient.execute(httpPost);
            } else if (method == GET) {
                if (params != null) {
                    String paramString = URLEncodedUtils.format(params, "utf-8");
                    // For GET, the parameters are URL-encoded as UTF-8 and appended after a
                    // question mark.
                    url += "?" + paramString;
                }
                HttpGet httpGet = new HttpGet(url);

                httpResponse = httpClient.execute(httpGet);
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            response = EntityUtils.toString(httpEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Any encoding, protocol or I/O error is only logged. The caller then gets null, or the
        // earlier reply if this instance has one.
        return response;
    }
}
