package beldazo.dotcall.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class WebSender {
	/**
	 * 200 marks the sender as idle; any other value means a request is in progress.
	 */
	private int iStatus=200;
	/**
	 * Holds the last HTTP code received; it is not reset between requests.
	 */
	private int iHttpStatus = 200;	
	private Object iMutex=new Object();
	private String iResponseString = "";
	private String _url;
	
	public WebSender(){
	}
	
	public static boolean isWebSupported(){
		return true;
	}
	
	public String getHttpContent(){
		return iResponseString;
	}
	
	public int getHttpCode(){
		return iHttpStatus;
	}
	
	/**
	 * sends the request to URL
	 * @param url - request URL
	 * @return 0 - on success
	 * @return -1 - can't create connection
	 * @return -2 - on sending error
	 * @return -3 - interrupted while waiting for a request in progress 
	 */
	public int sendURL(String url){
		int status=-3; //assume that there is error 
		//make sure that only one request are in progress
		
		try{		
		 synchronized(iMutex){
		 while(iStatus!=200) iMutex.wait();
		 // Stored in a field because the worker thread reads the URL from here.
		 _url = url;
		 iStatus=0; // in progress
		}
		}catch(Exception e){
		//waiting was interrupted, status is error
		return status;
		}
		 
		// The request runs on its own thread; the caller waits until the thread ends.
		Thread thread=new Thread(new Runnable(){
			public void run() {
				HttpURLConnection hcon=null;
				try {	
				hcon = (HttpURLConnection) (new URL(_url)).openConnection();
				
				}catch(Exception e){
					//no cannection - return error
					iStatus=-1; //error
					}
				System.err.println(iStatus);
				if (iStatus==0){											
				try {
				hcon.setDoOutput(false);					
				Log.v("dotCall","HTTP repsonse code: "+hcon.getResponseCode() );
				iHttpStatus = hcon.getResponseCode();
				
				// The body is read only for codes below 300; otherwise the previous content is
				// kept.
				if(iHttpStatus<300){
					InputStream is=hcon.getInputStream();
					BufferedInputStream  bis=new BufferedInputStream(is);
					//content length is -1 when unknown
					ByteArrayBuffer baf = new ByteArrayBuffer(Math.max(hcon.getContentLength(), 0));

					 int current = 0;
			            while((current = bis.read()) != -1) {
			            baf.append((byte) current);
			            }
			        // Bytes are decoded with the platform default charset.
			        iResponseString= new String(baf.toByteArray());
			        Log.v("dotCall","HTTP repsonse content: "+iResponseString );
				}
				
				}catch(Exception e){
					iStatus=-2;
				}
				hcon.disconnect();
				}
			}			
	}); 
		
		thread.start(); //go to thread....		
		
		while(thread.isAlive()){
		try{
			thread.join();
		}catch(Exception e){}		
		}
		
		// Reads the result, then resets the status to 200 so the sender is idle again.
		status=iStatus;
		iStatus=200;
		
		try{
			synchronized(iMutex){
				iMutex.notify();
			}
		}catch(Exception e){}
		
		return status;
	
	}
}
