/*
 * Static HTTP helpers: GETs through the Apache HttpClient, status checks, reading bodies into
 * strings or JSON, connections that carry an ETag, and downloading images into temp files. Methods
 * that take an HttpResponse read the entity through a fixed-size buffer. They call
 * consumeContent() in finally, so the entity is released even when reading throws. The
 * HttpURLConnection helpers print exceptions and return null or whatever was read instead of
 * throwing.
 */
package com.brivirel.help.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	/**
	 * Size in bytes of the read buffer used by the HttpResponse readers.
	 */
	private static final int DEFAULT_RECIVE_BUFFER_COUNT = 8096; 

	@SuppressWarnings("unused")
	private static final String TAG = HttpUtils.class.getSimpleName();

	public static HttpResponse doRemoteGet(String url) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		return doRemoteGet(client, context, url);
	}

	/**
	 * Lets callers reuse one client and context across several requests.
	 */
	public static HttpResponse doRemoteGet(HttpClient client, HttpContext context, String url) throws IOException {
		HttpGet req = new HttpGet(url);
		return client.execute(req, context);
	}

	public static boolean haveHTTPOk(String url) {
		HttpClient client = new DefaultHttpClient();
		HttpContext context = new BasicHttpContext();
		return haveHTTPOk(client, context, url);
	}

	/**
	 * Any IOException counts as not OK; the body is consumed so the client's connection can be
	 * reused.
	 */
	public static boolean haveHTTPOk(HttpClient client, HttpContext context, String url) {
		try {
			HttpResponse response = doRemoteGet(client, context, url);
			StatusLine status = response.getStatusLine(); 
			boolean result = status.getStatusCode() == HttpURLConnection.HTTP_OK;
			response.getEntity().consumeContent();
			return result;
		} catch (IOException e) {
		} 
		return false;
	}
	
	/**
	 * Downloads the address, decodes it into a Bitmap and re-encodes it as PNG in a new .tmp file
	 * in tempFolder, whatever the source format. It returns null on any IOException, including
	 * content that BitmapFactory cannot decode.
	 */
	public static File imageToTempFile(String addr, String tempFolder){
		File f=null;
		FileOutputStream fout=null;
		HttpURLConnection c=null;
		InputStream is=null;
		try{
			f = File.createTempFile("httpresp", ".tmp", new File(tempFolder));
			fout= new FileOutputStream(f);
			URL url = new URL(addr);
			c=( HttpURLConnection )url.openConnection();
			c.setDoInput(true);
			c.connect();
			is=c.getInputStream();
			// decodeStream returns null for data that is not a decodable image; that is turned
			// into an IOException, so the catch returns null.
			Bitmap map=BitmapFactory.decodeStream(is);
			if (map==null){
				throw new IOException("Remote content not an image");
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			map.compress(Bitmap.CompressFormat.PNG, 100, fout);
			if (fout!=null){
				fout.close();
			}
			if (c!=null){
				c.disconnect();	
			}
			if (map!=null){
				map.recycle();
			}
			
		} catch (IOException ex){
			ex.printStackTrace();
			f=null;
		} finally {
			try {
				if (is!=null){
					is.close();
				}
				if (fout!=null){
					fout.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (c!=null){
				c.disconnect();
			}
		}
		return f;
	} 
	
	
	/**
	 * Unlike the URL variant, the bytes are written exactly as received and only checked
	 * afterwards, not re-encoded.
	 */
	public static File imageToTempFile(HttpResponse response, String tempFolder) throws IOException{
		HttpEntity httpEntity = response.getEntity();
		InputStream is = null;
		int size = 0;
		File temp = File.createTempFile("httpresp", ".tmp",new File(tempFolder));
		FileOutputStream fos = new FileOutputStream(temp);
		try {
			is = httpEntity.getContent();
			byte[] buffer = new byte[DEFAULT_RECIVE_BUFFER_COUNT];
			int count = -1;
			while ((count = is.read(buffer))!=-1){
				size += count;
				fos.write(buffer, 0, count);
			} 
			// An empty body is rejected before any decoding is attempted.
			if (size == 0) {
				throw new IOException("Remote content empty");
			}
			 
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the image header is read; outWidth and outHeight stay -1 when the file is not a
			// recognised image.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(temp.getAbsolutePath(), opt);
			if (opt.outWidth == -1 || opt.outHeight == -1) {
				throw new IOException("Remote content not an image");
			}
			
		} finally {
			if (is!=null){
				is.close();
			}
			if (fos!=null){
				fos.close();
			}
			httpEntity.consumeContent();
		}
		return temp;
	}

	
	/**
	 * This only creates the connection object; nothing is sent until the caller asks for the
	 * response code or stream. etag must be non-null, and an empty string gives an unconditional
	 * request. Returns null if the URL is malformed or opening fails.
	 */
	public static HttpURLConnection openConnection(String url, String etag) {
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if(etag.length() > 0){
				// conditional request with the stored ETag
				conn.setRequestProperty("If-None-Match", etag);
			}
			return conn;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	public static String readStringFromConnection(
			HttpURLConnection mConnection) {
		BufferedReader in = null;
		String temp = "";
		StringBuilder buffer = new StringBuilder();
		try {
			in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
			// readLine strips line terminators and they are not re-added, so e.g. "<p>\nhi" comes
			// back as "<p>hi".
			while ((temp = in.readLine()) != null) {
				buffer.append(temp);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After any exception, the text read up to that point is returned, which may be empty.
		return buffer.toString();
	}
	
	public static JSONObject toJSONResult(HttpResponse httpResponse) throws IOException, JSONException{
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		try {
			is = httpEntity.getContent();
			byte[] buffer = new byte[DEFAULT_RECIVE_BUFFER_COUNT];
			int count = -1;
			while ((count = is.read(buffer))!=-1){
				baos.write(buffer, 0, count);
			} 
		} finally {
			if (is!=null){
				is.close();
			}
			httpEntity.consumeContent();
		}
		// new String uses the platform default charset, not the charset the response declares.
		String jsonString = new String(baos.toByteArray());
		return new JSONObject(jsonString);
	}

	/**
	 * Same buffered read as toJSONResult, but the bytes are returned as text without parsing.
	 */
	public static String toStringResult(HttpResponse httpResponse) throws IOException{
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		try {
			is = httpEntity.getContent();
			byte[] buffer = new byte[DEFAULT_RECIVE_BUFFER_COUNT];
			int count = -1;
			while ((count = is.read(buffer))!=-1){
				baos.write(buffer, 0, count);
			} 
		} finally {
			if (is!=null){
				is.close();
			}
			httpEntity.consumeContent();
		}
		return new String(baos.toByteArray());
	}
	

}
