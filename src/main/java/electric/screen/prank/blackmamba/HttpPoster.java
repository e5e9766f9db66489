/*
 * Makes one blocking HTTP POST to a fixed URL and returns the response body as a string.
 */
package electric.screen.prank.blackmamba;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPoster{
	 private String url;																	
	 
	 public HttpPoster(String url){
		  this.url=url;
	 }
	 
	 public String post(){
		    String result=new String();
	    	HttpParams httpParameters=new BasicHttpParams();
	    	// The socket and connect timeouts are both 50000 ms, so a single call can block for
	    	// close to a minute.
	    	httpParameters.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000) 
	    			.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000)
	    			.setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, true);		    	
	    	DefaultHttpClient client=new DefaultHttpClient();
	    	HttpPost post=new HttpPost(url);
	    	client.setParams(httpParameters);
	    	HttpResponse response;
	    	try {
	        	// The body is always the fixed form string a=a, sent as urlencoded form data.
	        	ByteArrayEntity bae=new ByteArrayEntity("a=a".getBytes());
	        	post.setHeader("Content-Type", "application/x-www-form-urlencoded");
	        	post.setEntity(bae);
	        	response=client.execute(post);
				// Status 200 returns the body, any other status returns the empty string, and any
				// exception returns null, so callers can tell the three cases apart.
				if(response.getStatusLine().getStatusCode()==200){
		    	result=EntityUtils.toString(response.getEntity());
				}		    	  
		    	
		    	} catch (ClientProtocolException e) {
		    		result=null;
		    	} 
		    	  catch (IOException e) {
		    		result=null;
		    	}
		    	  catch (Exception e) {
		    		result=null;
		    	}
		    	
		    	return result;	
	 }
	
}
