/*
 * Downloads one HTTP POST, GET or HEAD response into a file on a background thread, and reports
 * progress and the result to the native side through MatrixEngineJniLib, keyed by nativeHandle.
 * Callers call init first, then setParam for any headers, then connect, which runs run on a new
 * thread. run moves status through 3 to 8 as it connects, sends any body, opens the response and
 * copies it. It then ends with status 9 and an error code, unless the calling thread's disconnect
 * sets status 9 earlier.
 */
package com.syvito.android_jni.mx;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * HTTP GET/POST/HEAD transfer into a file.
 */
public class MatrixEngineHttp implements Runnable {
	private int status;
	/**
	 * 0 on success; 1, 3, 4 or 5 for the stage that threw; or an HTTP status of 400 or above.
	 */
	private int errorCode;

	private int nativeHandle;
	private String outFileStr;
	private String userStr;
	private String passwordStr;
	private byte[] requestBody;

	private HttpURLConnection con;
	private Thread thread;

	MatrixEngineJniLib jnilib;

	public boolean init(MatrixEngineJniLib lib, int handle, String inUrlStr,
			String outFile, String user, String passWord, byte[] body,
			int method, boolean bCache) {
		// Returns false without changing anything if a connection already exists, so each instance
		// handles one request.
		boolean result = false;
		do {
			if (con != null) {
				break;
			}
			jnilib = lib;
			nativeHandle = handle;
			userStr = user;
			// A user with no password gets an empty password, which MyAuthenticator relies on
			// because it calls toCharArray on it.
			if ((userStr != null) && (passWord == null)) {
				passwordStr = "";
			} else {
				passwordStr = passWord;
			}
			requestBody = body;
			status = 0;
			errorCode = 0;

			try {
				URL url = new URL(inUrlStr);
				if (userStr == null) {
					String userInfo = url.getUserInfo();
					if (userInfo != null) {
						// Credentials embedded in the URL are used only when no user was passed
						// in; for example, user info "u:pw" gives user "u" and password "pw".
						String[] token = userInfo.split(":");
						if (token != null) {
							if (token.length > 0) {
								userStr = token[0];
							}
							if (token.length > 1) {
								passwordStr = token[1];
							} else if (passwordStr == null) {
								// A user in the URL with no password gets an empty password too.
								passwordStr = "";
							}
						}
					}
				}
				con = (HttpURLConnection) url.openConnection();
				con.setUseCaches(bCache);
				con.setAllowUserInteraction(true);
				con.setInstanceFollowRedirects(true);
				con.setDoInput(true);
				// 0: POST, 1: GET, 2: HEAD
				switch (method) {
				case 0:
					con.setRequestMethod("POST");
					break;
				case 1:
					con.setRequestMethod("GET");
					break;
				case 2:
					con.setRequestMethod("HEAD");
					break;
				default:
					con.setRequestMethod("GET");
					break;
				}
			} catch (IOException e) {
				// A malformed URL also lands here, because MalformedURLException is an
				// IOException, and it leaves con null so later calls do nothing.
				con = null;
				break;
			}
			outFileStr = outFile;

			result = true;
		} while (false);
		return (result);
	}

	public void setParam(String key, String value) {
		if (con != null) {
			con.addRequestProperty(key, value);
		}
	}

	public boolean connect() {
		boolean result = false;
		// Starts the transfer thread only after a successful init and when no thread is currently
		// recorded; otherwise it returns false.
		if ((con != null) && (thread == null)) {
			thread = new Thread(this);
			thread.start();
			result = true;
		}
		return (result);
	}

	public void disconnect() {
		if (con != null) {
			con.disconnect();
			if (thread != null) {
				thread = null;
			}
			status = 9;
		}
	}

	/**
	 * Resolves inUrlStr against baseUrlStr; for example, a base ending in /a/b.html with "c.png"
	 * gives a URL ending in /a/c.png. A malformed URL yields an empty string.
	 */
	public static String combineUrl(String baseUrlStr, String inUrlStr) {
		String result = "";
		try {
			if (baseUrlStr == null) {
				result = new URL(inUrlStr).toExternalForm();
			} else {
				URL inUrl = new URL(new URL(baseUrlStr), inUrlStr);
				result = inUrl.toExternalForm();
			}
		} catch (MalformedURLException e) {
		}
		return (result);
	}

	private class MyAuthenticator extends Authenticator {
		private String userStr;
		private String passwordStr;

		MyAuthenticator(String user, String password) {
			userStr = user;
			passwordStr = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(userStr,
					passwordStr.toCharArray());
		}
	}

	@Override
	public void run() {
		if (con != null) {
			int consumed = 0;
			int total = 0;
			BufferedOutputStream responseOut = null;
			InputStream in = null;

			try {
				// progress status reported to the native side
				status = 3;
				jnilib.httpSetConnectionStatus(nativeHandle, status, consumed,
						total);

				status = 4;
				// A null or empty body skips the upload and leaves status at 4, so a failure in
				// connect still maps to error code 1.
				if (requestBody != null) {
					if (requestBody.length > 0) {
						status = 5;
						con.setDoOutput(true);
						OutputStream out = con.getOutputStream();
						out.write(requestBody);
						out.close();
					}
				}

				// Authenticator.setDefault is JVM-wide, so it is set just before connecting to
				// apply this request's credentials, or cleared when there are none.
				if (userStr != null) {
					Authenticator.setDefault(new MyAuthenticator(userStr,
							passwordStr));
				} else {
					Authenticator.setDefault(null);
				}

				con.connect();
				// The content length is -1 when the server sends none, and that value is passed as
				// total to every later progress callback.
				total = con.getContentLength();
				jnilib.httpSetConnectionStatus(nativeHandle, status, consumed,
						total);

				in = con.getInputStream();
				status = 6;
				jnilib.httpSetConnectionStatus(nativeHandle, status, consumed,
						total);
				responseOut = new BufferedOutputStream(new FileOutputStream(
						outFileStr));
				status = 7;
				jnilib.httpSetConnectionStatus(nativeHandle, status, consumed,
						total);
				final int BUFFERSIZE = 4 * 1024;
				byte[] buffer = new byte[BUFFERSIZE];
				while (true) {
					int len = in.read(buffer);
					if (len == -1)
						break;
					responseOut.write(buffer, 0, len);
					consumed += len;
					jnilib.httpSetConnectionStatus(nativeHandle, status,
							consumed, total);
				}
				in.close();
				con.disconnect();

				status = 8;
			} catch (IOException e) {
				// error code depends on the stage that failed
				switch (status) {
				// Status 6 is set only after getInputStream returns, so failing to open the
				// response still counts as stage 4 or 5 (code 1), failing to create the output
				// file gives code 3, and failing while copying gives code 4.
				case 3:
					errorCode = 1;
					break;
				case 4:
					errorCode = 1;
					break;
				case 5:
					errorCode = 1;
					break;
				case 6:
					errorCode = 3;
					break;
				case 7:
					errorCode = 4;
					break;
				default:
					errorCode = 5;
					break;
				}
			}
			int responseCode = -1;
			try {
				// The response code is read even after a failure. Codes of 400 and above replace
				// the stage error code.
				responseCode = con.getResponseCode();
				if (responseOut != null) {
					responseOut.close();
				}
				// A failure leaves the response stream open and the connection held; both are released here.
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			con.disconnect();
			if (responseCode >= 400) {
				errorCode = responseCode;
			}

			status = 9;

			// The result code is sent before the final status 9, so native code already has the
			// error code when it is told the transfer is complete.
			jnilib.httpSetResultStatus(nativeHandle, errorCode);
			jnilib.httpSetConnectionStatus(nativeHandle, status, consumed,
					total);
		}
	}
}
