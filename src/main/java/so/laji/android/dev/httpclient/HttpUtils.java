/*
 * Wraps Apache HttpClient GET, URL-encoded form POST and multipart POST calls, and returns the
 * responses as strings, byte arrays, raw streams or HttpResult objects. Most requests run on the
 * client from CustomerHttpClient. getImg instead builds a fresh DefaultHttpClient through
 * getDefaultHttpClient, which is the only place the retry handler, USER_AGENT and CHARSET_ENCODING
 * are applied. Bodies are decoded as UTF-8 through inputStreamToString and readFully, and the two
 * form posts unwrap gzip first when Content-Encoding says so. Non-200 replies become null, an
 * empty string or an empty HttpResult, and their entity is consumed or the request aborted.
 */
package so.laji.android.dev.httpclient;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import so.laji.android.dev.log.Logger;

/**
 * 封装http get和post请求,并返回字符串内容
 */
public class HttpUtils {

	/**
	 * Used by getImg, and by getDefaultHttpClient when it is passed a null charset; the field is
	 * public and non-final, so reassigning it changes every client built afterwards.
	 */
	public static String CHARSET_ENCODING = "UTF-8";

	/**
	 * Set only on clients made by getDefaultHttpClient; requests through CustomerHttpClient do not
	 * take it from here.
	 */
	public static String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 8.0; Win32)";

	/**
	 * The checks run in order and the first match decides: at executionCount 3 or more nothing is
	 * retried; otherwise a dropped connection is retried and an SSL handshake failure is not.
	 * Example: a GET failing with a plain IOException on execution 1 is retried, while a POST
	 * failing the same way is not.
	 */
	private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {
		// 自定义的恢复策略
		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			// 设置恢复策略，在发生异常时候自动重试，最多执行3次
			if (executionCount >= 3) {
				// 如果超过最大重试次数,那么就不要继续了
				return false;
			}
			// This check comes before the body check, so even a POST is retried when the server
			// closed the connection without answering, as long as the count is below 3.
			if (exception instanceof NoHttpResponseException) {
				// 如果服务器丢掉了连接，那么就重试
				return true;
			}
			if (exception instanceof SSLHandshakeException) {
				// 不要重试SSL握手异常
				return false;
			}
			// HttpClient stores the request being executed in the context under this key, which is
			// how the handler tells GET from POST.
			HttpRequest request = (HttpRequest) context
					.getAttribute(ExecutionContext.HTTP_REQUEST);
			// Only body-less requests such as GET are retried for other I/O errors; POST bodies are
			// not resent.
			boolean hasBody = (request instanceof HttpEntityEnclosingRequest);
			if (!hasBody) {
				// 如果请求被认为是幂等的，那么就重试
				return true;
			}
			return false;
		}
	};

	/**
	 * Returns the content stream of a 200 response, or null for any other status; the caller owns
	 * the stream and must close it, as getContent does.
	 */
	public static InputStream get(String url,
			List<BasicNameValuePair> headers, int flag)
			throws Exception {
		Logger.d("request url (get): ", url);
		HttpEntity entity = getEntity(url, headers);
		return entity != null ? entity.getContent() : null;
	}

	/**
	 * A 200 response yields HttpResult(true, body) and any other status yields null. An
	 * IOException is rethrown as a plain Exception that keeps only the message.
	 */
	public static HttpResult get(String strUrl,
			List<BasicNameValuePair> headers) throws Exception {
		try {
			HttpEntity entity = getEntity(strUrl, headers);
			HttpResult hr = null;
			if (entity != null) {
				String res = inputStreamToString(entity.getContent());
				hr = new HttpResult(true, res);
			}
			return hr;
		} catch (IOException e) {
			Logger.e("get, url->" + strUrl);
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Delegates with timeout 0, which selects the default client, and no etag, so no If-None-Match
	 * header is sent.
	 */
	public static HttpResult post(final String url, List<BasicNameValuePair> formparams) {
		return post(url, 0, formparams, null);
	}

	/**
	 * Returns the decoded body on 200, and null on 304 or any other status. Any exception,
	 * including one thrown while reading the body, is rethrown wrapped in a RuntimeException.
	 * Unlike the four-argument post, this method adds no Accept-Encoding header itself.
	 */
	public static String post(String url, List<BasicNameValuePair> formparams, List<BasicNameValuePair> headers) {
		HttpClient httpClient;
		HttpResponse response;
		HttpPost request;
		InputStream instream = null;
		String res = null;
		boolean success = false;
		try {
			Logger.d("request url (post): ", url);
			request = new HttpPost(url);
			if (headers != null) {
				for (BasicNameValuePair bnv : headers) {
					request.setHeader(bnv.getName(), bnv.getValue());
				}
			}

			if (formparams != null) {
				// Form fields are always encoded as UTF-8, whatever CHARSET_ENCODING holds.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				request.setEntity(entity);
			}

			httpClient = CustomerHttpClient.getHttpClient();
			response = httpClient.execute(request);
			final int status = response.getStatusLine().getStatusCode(); 

			if (status == HttpStatus.SC_OK) {
				success = true;
				HttpEntity e = response.getEntity();
				instream = e.getContent();
				Header header = response.getFirstHeader("Content-Encoding");
				// Only this overload's caller can ask for gzip, through a header in headers; a gzip
				// body is decompressed before decoding.
				if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}
				res = inputStreamToString(instream);
			}else if(status == HttpStatus.SC_NOT_MODIFIED){//304
				Logger.e("304状态.. ");
			}else{
				// Reading the rest of the entity lets the client release the connection for reuse.
				EntityUtils.consume(response.getEntity()); // 放回连接
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closing the outer stream, which may be the gzip wrapper, also closes the entity
			// stream beneath it.
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
		}

		// success is set before the body is read, so a read failure surfaces as an exception and
		// never as null; null means the status was not 200.
		return success ? res : null;
	}

	/**
	 * Passes null for both the form fields and the headers. Despite the declared checked
	 * exceptions, the four-argument overload catches every Exception and returns null instead.
	 */
	public static String postFile(File file, String url)
			throws ClientProtocolException, IOException {
		return postFile(file, url, null, null);
	}

	public static String postFile(File file, String url,
			List<NameValuePair> formparams) throws ClientProtocolException,
			IOException {
		return postFile(file, url, formparams, null);
	}

	/**
	 * Builds a multipart body with each form field as a UTF-8 text part, then the file, if given,
	 * under the part name "file". The response body is returned whatever the status code. Any
	 * exception is logged and null is returned.
	 */
	public static String postFile(File file, String url,
			List<NameValuePair> formparams, List<BasicNameValuePair> headers) {
		String result = null;
		try {
			FileBody bin = null;
			HttpClient httpclient = CustomerHttpClient.getHttpClient();
			HttpPost httppost = new HttpPost(url);
			if (file != null) {
				bin = new FileBody(file);
			}
			if (headers != null) {
				for (BasicNameValuePair bnv : headers) {
					httppost.setHeader(bnv.getName(), bnv.getValue());
				}
			}
			MultipartEntity reqEntity = new MultipartEntity();
			if (formparams != null) {
				for (NameValuePair nvp : formparams) {
					reqEntity.addPart(nvp.getName(), new StringBody(nvp.getValue(), Charset.forName(HTTP.UTF_8)));
				}
			}
			if (bin != null) {
				reqEntity.addPart("file", bin);
			}
			httppost.setEntity(reqEntity);
			Logger.d("执行: " + httppost.getRequestLine());

			HttpResponse response = httpclient.execute(httppost);
			Logger.d("statusCode is " + response.getStatusLine().getStatusCode());
			HttpEntity resEntity = response.getEntity();
			Logger.d("----------------------------------------");
			Logger.d(response.getStatusLine());
			if (resEntity != null) {
				Logger.d("返回长度: " + resEntity.getContentLength());
				Logger.d("返回类型: " + resEntity.getContentType());
				InputStream in = resEntity.getContent();
				Logger.d("in is " + in);
				result = inputStreamToString(in);
			}
			if (resEntity != null) {
				// Called after the body has been read, to release the connection; with a null
				// entity there is nothing to release.
				resEntity.consumeContent();
			}
		} catch (Exception ec) {
			Logger.exception(ec);
		}
		return result;
	}

	/**
	 * A non-empty etag is sent as If-None-Match. A 200 response gives HttpResult(true, body), a
	 * 304 gives an empty HttpResult(), and any other status gives null. A timeout above 0 requests
	 * a client with that timeout; 0 or a negative value uses the default client.
	 */
	public static HttpResult post(String url, int timeout, List<BasicNameValuePair> formparams, String etag) {
		HttpClient httpClient;
		HttpResponse response;
		HttpPost request;
		InputStream instream = null;
		HttpResult hr = null;
		boolean success = false;		
		String res; 
		
		try {
			Logger.d("request url (post): ", url);
			request = new HttpPost(url);
            // Asking for gzip is why the Content-Encoding check below is needed before decoding.
            request.addHeader("Accept-Encoding", "gzip");
            if( !TextUtils.isEmpty(etag) )
            	request.addHeader("If-None-Match", etag);
            
			if (formparams != null) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				request.setEntity(entity);
			}

			if( timeout > 0 )
				httpClient = CustomerHttpClient.getHttpClient(timeout);
			else
				httpClient = CustomerHttpClient.getHttpClient();
			
			response = httpClient.execute(request);
			final int status = response.getStatusLine().getStatusCode(); 
			if (status == HttpStatus.SC_OK) {
				success = true;
				HttpEntity e = response.getEntity();
				instream = e.getContent();
				Header header = response.getFirstHeader("Content-Encoding");
				if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}
				res = inputStreamToString(instream);
				hr = new HttpResult(true, res);
			}else if(status == HttpStatus.SC_NOT_MODIFIED){//304
				Logger.e("304状态.. ");
				hr = new HttpResult();
			}else{
				EntityUtils.consume(response.getEntity()); // 放回连接
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
		}
		return hr;
	}

	/**
	 * Issues the GET and returns the entity only for a 200 response. On any other status the
	 * request is aborted, so the connection is not held by an unread body, and null is returned.
	 */
	private static HttpEntity getEntity(final String strUrl, List<BasicNameValuePair> headers) throws Exception {
		HttpUriRequest request = new HttpGet(strUrl);
		// Set before the caller's headers, so a caller-supplied Accept-Charset replaces it,
		// because setHeader overwrites headers of the same name.
		request.setHeader("Accept-Charset", "UTF-8,*;q=0.5");
		if (headers != null) {
			for (BasicNameValuePair bnv : headers) {
				Logger.e("name :" + bnv.getName());
				request.setHeader(bnv.getName(), bnv.getValue());
			}
		}
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = null;
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
		} else {
			request.abort();
		}
		return entity;
	}

	/**
	 * get请求获取的内容
	 * @param strUrl  请求的url
	 */
	public static String getContent(final String strUrl) throws Exception {
		return getContent(strUrl, null);
	}

	/**
	 * get请求获取的内容
	 * @param strUrl  请求的url
	 * @param headers   请求带的header
	 */
	public static String getContent(final String strUrl, List<BasicNameValuePair> headers) throws Exception {
		// Copies the raw bytes in 1024-byte chunks. baos.toString() then decodes them with the
		// platform default charset, unlike inputStreamToString, which always uses UTF-8.
		InputStream is = get(strUrl, headers, 0);
		String content = null;
		if (is == null) {
			content = null;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				content = baos.toString();
			} catch (IOException e) {
				throw new Exception(e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Logger.exception(e);
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						Logger.exception(e);
					}
				}
			}
		}
		return content;
	}

	/**
	 * The body is decoded as UTF-8 whatever charset the response declares. readFully closes the
	 * reader, and with it the stream passed in.
	 */
	public static String inputStreamToString(InputStream inputstream) throws IOException {
		return readFully(new InputStreamReader(inputstream, Charset.forName(HTTP.UTF_8)));
	}

	/**
	 * Reads 1024-char chunks until read returns -1. Failures are logged and rethrown, and the
	 * reader is closed in every case, so the caller's stream never stays open.
	 */
	private static String readFully(Reader reader) throws IOException {
		StringWriter sw = new StringWriter();
		try {
			char[] buffer = new char[1024];
			do {
				int count = reader.read(buffer);
				if (count == -1)
					break;
				sw.write(buffer, 0, count);
			} while (true);
			return sw.toString();
		} catch (Exception e) {
			Logger.exception(e);
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Logger.exception(e);
				}
			}

			if (sw != null) {
				try {
					sw.close();
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}
	}
	
	/**
	 * Decodes with the platform default charset. An IOException is only logged, so the text read
	 * before the failure is returned. Both the stream and the reader are closed afterwards.
	 */
	public static String convertStreamToString(InputStream is){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			// readLine strips line terminators, so the lines are joined with '\n'; "a\nb" stays "a\nb".
			String separator = "";
			while ((line = reader.readLine()) != null) {
				sb.append(separator).append(line);
				separator = "\n";
			}
		} catch (IOException e) {
			Logger.exception(e);
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					Logger.exception(e);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * A field named "upload" (any case) is treated as a local file path and sent as a file part,
	 * or silently dropped if no file exists there. Every other field becomes a UTF-8 text part.
	 * The list must not be null, since the loop iterates it directly. The method returns the body
	 * for 200, and an empty string for other statuses or on an IOException.
	 */
	public static String postForFile(String url, List<NameValuePair> nameValuePairs){
		String strResult = ""; 
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
	        // BROWSER_COMPATIBLE mode writes the part headers the way browsers do, rather than in
	        // strict MIME form.
	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (NameValuePair nameValuePair : nameValuePairs) {
                if(nameValuePair.getName().equalsIgnoreCase("upload")){
                    Logger.d("httpServerAccess","nameValuePair:name" + nameValuePair.getName() + nameValuePair.getValue());
                    File uploadFile = new File(nameValuePair.getValue());
                    if(uploadFile.exists()){
                        entity.addPart(nameValuePair.getName(), new FileBody(uploadFile));
                    }
                }else{
                    entity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), Charset.forName(HTTP.UTF_8)));
                }
            }
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost,localContext);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK){
            	strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");		
            }else{
            	EntityUtils.consume(httpResponse.getEntity()); // 放回连接
            }		
        } catch (IOException e) {
            e.printStackTrace();
            strResult = "";
        }
        return strResult;
	}
	
	public static byte[] getImg(String url) throws ClientProtocolException, IOException{
			DefaultHttpClient httpclient = getDefaultHttpClient(CHARSET_ENCODING);
			HttpGet hg = new HttpGet(url);
			HttpResponse hr = httpclient.execute(hg);
			// The body is returned whatever the status code; each call builds a new client, shut down after it.
			try {
				return EntityUtils.toByteArray(hr.getEntity());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
	}
	
	/**
	 * Builds a new client on every call. A null charset falls back to CHARSET_ENCODING. Disabling
	 * Expect: 100-continue sends request bodies without waiting for an interim reply from the
	 * server. Cookies follow browser-compatible rules, and the shared retry handler is attached.
	 */
	private static DefaultHttpClient getDefaultHttpClient(String charset){
		final DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, USER_AGENT);
		httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, (charset == null ? CHARSET_ENCODING : charset));
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);		

		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY,CookiePolicy.BROWSER_COMPATIBILITY);
		httpclient.setHttpRequestRetryHandler(requestRetryHandler);
		return httpclient;
	}

}
