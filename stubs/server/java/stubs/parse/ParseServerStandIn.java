// Stand-in for a Parse Server (sign-in and push service); not the real server.
// Answers the REST calls of the Parse Android SDK 1.17.3 on 127.0.0.1 (base path /parse/).
package stubs.parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ParseServerStandIn
{
	public static final int DEFAULT_PORT = 1337;

	private static ParseServerStandIn s_running;

	private final HttpServer m_server;
	private final Map<String, JSONObject> m_users = new HashMap<String, JSONObject>();	// by username
	private final Map<String, JSONObject> m_installations = new HashMap<String, JSONObject>();	// by objectId
	private final List<String[]> m_pushes = new ArrayList<String[]>();	// {channel, alert}

	/** Starts the server on 127.0.0.1:port, or returns the one already running. */
	public static synchronized ParseServerStandIn start(int port) throws IOException
	{
		if (s_running == null)
			s_running = new ParseServerStandIn(port);
		return s_running;
	}

	private ParseServerStandIn(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/parse/", this::handle);
		m_server.start();
	}

	/** Received pushes, one {channel, alert} per channel, oldest first (a copy). */
	public synchronized List<String[]> getPushes()
	{
		return new ArrayList<String[]>(m_pushes);
	}

	/** True if any installation is subscribed to the channel. */
	public synchronized boolean isSubscribed(String channel)
	{
		for (JSONObject inst : m_installations.values())
			if (toList(inst.optJSONArray("channels")).contains(channel))
				return true;
		return false;
	}

	/** Forgets users, installations and pushes. */
	public synchronized void reset()
	{
		m_users.clear();
		m_installations.clear();
		m_pushes.clear();
	}

	private void handle(HttpExchange ex) throws IOException
	{
		int code = 200;
		JSONObject out;
		try
		{
			// No request header is read, so no application id, client key or session token is
			// checked here, unlike a Parse Server, which refuses a request that lacks a valid
			// application id.
			String path = ex.getRequestURI().getPath().substring("/parse/".length());
			String text = readAll(ex.getRequestBody());
			JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			// The SDK may send a GET or PUT as a POST with "_method".
			String method = body.optString("_method", ex.getRequestMethod());
			synchronized (this)
			{
				if (path.equals("login"))
				{
					// Credentials are taken only from the JSON body in this stub, whereas a Parse
					// Server also reads a username and password sent in the query string of a GET.
					out = logIn(body.optString("username"), body.optString("password"));
					if (out == null)
					{
						code = 404;
						out = new JSONObject().put("code", 101).put("error", "Invalid username/password.");
					}
				}
				else if (path.equals("classes/_Installation") && method.equals("POST"))
				{
					out = saveInstallation(null, body);
					if (out.has("createdAt"))
						code = 201;
				}
				else if (path.startsWith("classes/_Installation/") && method.equals("PUT"))
					out = saveInstallation(path.substring("classes/_Installation/".length()), body);
				else if (path.equals("push"))
					out = push(body);
				else if (path.startsWith("events/"))
					out = new JSONObject();
				else
				{
					System.out.println("ParseServerStandIn: unhandled " + method + " /parse/" + path + " " + text);
					code = 404;
					out = new JSONObject().put("code", 108).put("error", "unknown route: " + method + " /parse/" + path);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("ParseServerStandIn: bad request " + ex.getRequestURI() + ": " + e);
			code = 400;
			out = new JSONObject();
			try { out.put("code", 107).put("error", "bad request"); } catch (JSONException ignored) { }
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	// A new name registers with its password; a known one must match. Null means a mismatch.
	private JSONObject logIn(String username, String password) throws JSONException
	{
		JSONObject user = m_users.get(username);
		// An unknown name creates the user in this stub, unlike a Parse Server, which fails the
		// login with code 101 and adds users only through a separate sign-up request.
		if (user == null)
		{
			String now = now();
			user = new JSONObject().put("objectId", newId()).put("username", username)
				.put("password", password).put("createdAt", now).put("updatedAt", now);
			m_users.put(username, user);
		}
		else if (!user.getString("password").equals(password))
			return null;
		JSONObject out = new JSONObject(user.toString());
		out.remove("password");
		return out.put("sessionToken", "r:" + newId());
	}

	// Creates or updates an installation (matched by objectId, else installationId).
	private JSONObject saveInstallation(String objectId, JSONObject body) throws JSONException
	{
		JSONObject inst = objectId == null ? null : m_installations.get(objectId);
		String instId = body.optString("installationId", null);
		if (inst == null && instId != null)
			for (JSONObject i : m_installations.values())
				if (instId.equals(i.optString("installationId")))
					inst = i;
		String now = now();
		boolean created = inst == null;
		if (created)
		{
			inst = new JSONObject().put("objectId", objectId != null ? objectId : newId())
				.put("createdAt", now).put("channels", new JSONArray());
			m_installations.put(inst.getString("objectId"), inst);
		}
		inst.put("updatedAt", now);
		for (java.util.Iterator<String> it = body.keys(); it.hasNext(); )
		{
			String key = it.next();
			if (key.equals("channels"))
				inst.put(key, applyOp(toList(inst.optJSONArray(key)), body.get(key)));
			else if (!key.startsWith("_") && !key.equals("objectId"))
				inst.put(key, body.get(key));
		}
		JSONObject out = new JSONObject().put("objectId", inst.getString("objectId"));
		return created ? out.put("createdAt", inst.getString("createdAt")) : out.put("updatedAt", now);
	}

	// Applies a plain array, AddUnique, Add, Remove or Delete to a list field.
	private static JSONArray applyOp(List<String> list, Object value) throws JSONException
	{
		if (value instanceof JSONArray)
			return (JSONArray) value;
		JSONObject op = (JSONObject) value;
		String name = op.getString("__op");
		List<String> objects = toList(op.optJSONArray("objects"));
		if (name.equals("Delete"))
			list.clear();
		else if (name.equals("Remove"))
			list.removeAll(objects);
		else
			for (String s : objects)
				if (name.equals("Add") || !list.contains(s))
					list.add(s);
		return new JSONArray(list);
	}

	private JSONObject push(JSONObject body) throws JSONException
	{
		JSONObject data = body.optJSONObject("data");
		String alert = data == null ? "" : data.optString("alert");
		List<String> channels = toList(body.optJSONArray("channels"));
		if (channels.isEmpty())
			channels.add("");
		for (String ch : channels)
		{
			m_pushes.add(new String[] { ch, alert });
			System.out.println("ParseServerStandIn: push to channel \"" + ch + "\": " + alert);
		}
		return new JSONObject().put("result", true);
	}

	private static List<String> toList(JSONArray a)
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optString(i));
		return list;
	}

	private static String readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; )
			buf.write(b, 0, n);
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String newId()
	{
		return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	private static String now()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}
}
