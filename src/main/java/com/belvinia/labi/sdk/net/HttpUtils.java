/*
 * Posts form-encoded requests to the address in this app's labi.server meta-data and turns the
 * replies into packets or an access token. Both public calls build a parameter list and pass it to
 * post. post writes the body, demands HTTP 200 and returns the open connection. The caller then
 * reads the reply and always disconnects in a finally block. sendPacket reads the token from the
 * service's static accessToken field, so sign-in must have set that field first; fetchAccessToken
 * reads the cid from LocalSettings.
 */
package com.belvinia.labi.sdk.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.belvinia.labi.sdk.codec.DeviceInfo;
import com.belvinia.labi.sdk.codec.Packet;
import com.belvinia.labi.sdk.codec.ResponseParser;
import com.belvinia.labi.sdk.codec.XmlUtils;
import com.belvinia.labi.sdk.store.LocalSettings;
import com.belvinia.labi.sdk.transaction.authentication.LaBiForLewaService;
import com.belvinia.labi.sdk.ui.LaBiForLewaApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oauth.FormCodec;
import oauth.OAuthMessage;

/**
 * Calls the sync server: a form-encoded POST to the address of the manifest's labi.server
 * setting.
 */
public final class HttpUtils {

	/**
	 * Sends the packet XML as the data of the given method and hands the reply to the parser; with
	 * a null parser nothing is parsed and null is returned.
	 */
	public static Packet sendPacket(String xml, String method, ResponseParser parser)
			throws Exception {
		List<Map.Entry> params = new ArrayList<Map.Entry>();
		params.add(new FormCodec.FormParam("method", method));
		// The token is read when each packet is sent, so a refresh between two calls is seen by
		// the next packet.
		params.add(new FormCodec.FormParam("access_token", LaBiForLewaService.accessToken));
		params.add(new FormCodec.FormParam("data", xml));
		// post throws on a non-200 status after disconnecting by itself, so the finally below only
		// covers connections that post returned.
		HttpURLConnection connection = post(params);
		try {
			// Even without a parser, the request is sent and its status is checked; only the reply
			// body is left unread.
			if (parser == null) {
				return null;
			}
			XmlPullParser xmlParser = Xml.newPullParser();
			// The reply is decoded as UTF-8 whatever charset its headers name.
			xmlParser.setInput(connection.getInputStream(), "UTF-8");
			return parser.parse(xmlParser);
		} finally {
			// The disconnect runs after parse returns, so a parser must read all it needs inside
			// parse.
			connection.disconnect();
		}
	}

	/**
	 * Forwards its three arguments unchanged to sendPacket and returns that method's result.
	 */
	public static Packet squeeze(String xml, String method, ResponseParser parser)
			throws Exception {
		return sendPacket(xml, method, parser);
	}

	/**
	 * Signs in with the stored cid and this phone's imei; null when there is no cid or the server
	 * gives no token.
	 */
	public static String fetchAccessToken() {
		String cid = LocalSettings.getInstance(LaBiForLewaApp.getInstance()).getCid();
		if (XmlUtils.isBlank(cid)) {
			return null;
		}
		List<Map.Entry> params = new ArrayList<Map.Entry>();
		params.add(new FormCodec.FormParam("method", "auth.token.get"));
		params.add(new FormCodec.FormParam("cid", cid));
		params.add(new FormCodec.FormParam("imei", DeviceInfo.getImei()));
		try {
			HttpURLConnection connection = post(params);
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// Copies the whole body in chunks of up to 1024 bytes until read returns -1, so a
				// reply of any length is kept before it is decoded.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				// The body is read as query pairs; for "a=1&access_token=t1", the loop skips a and
				// returns "t1". When a key repeats, only its first occurrence is used.
				for (FormCodec.FormParam param : FormCodec.parseQuery(body.toString("UTF-8"))) {
					if ("access_token".equals(param.getKey())) {
						return (String) param.getValue();
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including the IOException that post throws for a non-200 status, is
			// printed and ends as the null below.
			e.printStackTrace();
		}
		return null;
	}

	private static HttpURLConnection post(List<Map.Entry> params) throws Exception {
		OAuthMessage message = new OAuthMessage("POST", serverAddress(), params, (byte) 0);
		// The body is built from the message's parameters, not from params directly, and is turned
		// into UTF-8 bytes before any connection opens.
		byte[] body = FormCodec.buildQuery(message.getParameters()).getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(message.url).openConnection();
		connection.setRequestMethod(message.method);
		// HttpURLConnection gives an output stream only when doOutput is true, so getOutputStream
		// below needs this line.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body);
		// Closing the stream ends the body; getResponseCode then sends the request if needed and
		// blocks until the status line arrives.
		out.close();
		int code = connection.getResponseCode();
		// Any status other than 200 is an error, including other 2xx codes, and the connection is
		// released before the exception leaves.
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException(message.url + " answered " + code);
		}
		return connection;
	}

	private static String serverAddress() throws PackageManager.NameNotFoundException {
		Context context = LaBiForLewaApp.getInstance();
		// The address is looked up again on every post; a NameNotFoundException from the lookup
		// reaches the caller of post.
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("labi.server");
	}

	private HttpUtils() {
	}
}
