/*
 * One request to the StubServer (the replacement backend): its parameters, merged from the
 * encrypted or plain body, the query and the path, with the readers the endpoint handlers use.
 */
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Req {
	public final StubServer server;
	public final Store store;
	/** The parameters: inner JSON of an encrypted body, plain JSON/form body, query. */
	public final JSONObject p = new JSONObject();
	/** Path segments after Service/Method. */
	public final List<String> args = new ArrayList<String>();
	/** Top-level fields the handler adds to the envelope (e.g. ReturnCode, IsForce). */
	public final JSONObject top = new JSONObject();
	/** host:port the request was sent to, for addresses the app is to load from this server. */
	public final String host;
	/** The envelope's ReturnMessage. */
	public String message = "";
	/** The Basic credentials of the older HKRestClient calls: login name and the stored password hash; null when none came. */
	private final String[] basic;

	Req(StubServer server, HttpExchange ex, String[] seg, String body) throws Exception {
		this.server = server;
		this.store = server.store;
		String h = ex.getRequestHeaders().getFirst("Host");
		this.host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
		String a = ex.getRequestHeaders().getFirst("Authorization");
		this.basic = a != null && a.startsWith("Basic ") ? new String(java.util.Base64.getDecoder().decode(a.substring(6).trim()), "UTF-8").split(":", 2) : null;
		for (int i = 2; i < seg.length; i++) args.add(java.net.URLDecoder.decode(seg[i], "UTF-8"));
		StubServer.parseQuery(ex.getRequestURI().getRawQuery(), p);
		String b = body.trim();
		if (b.startsWith("{")) {
			JSONObject json = new JSONObject(b);
			if (json.has("ParaHashCBC")) {
				String inner = StubServer.decode(json.getString("ParaHashCBC"));
				if (json.has("ParaHashMd5") && !StubServer.md5(inner).equalsIgnoreCase(json.getString("ParaHashMd5"))) {
					throw StubServer.fail("参数校验失败");
				}
				json = new JSONObject(inner);
			}
			for (String k : Store.keys(json)) {
				p.put(k.trim(), json.get(k));
			}
		} else {
			StubServer.parseQuery(b, p);
		}
	}

	/** The first of the keys that is present (case-insensitive), as text; "" when none is. */
	public String str(String... keys) {
		for (String k : keys) {
			for (String have : Store.keys(p)) {
				if (have.equalsIgnoreCase(k) && !p.isNull(have)) return String.valueOf(p.opt(have)).trim();
			}
		}
		return "";
	}

	/** The first present key as a number; def when none is or it is not a number. */
	public int num(int def, String... keys) {
		try {
			return Integer.parseInt(str(keys));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean bool(String... keys) {
		String v = str(keys);
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	/** Path segment i after Service/Method, or "". */
	public String arg(int i) {
		return i < args.size() ? args.get(i) : "";
	}

	/** A wrapped entity of the older posts, e.g. {"user":{...}}; empty when absent. */
	public JSONObject obj(String key) {
		JSONObject o = p.optJSONObject(key);
		return o == null ? new JSONObject() : o;
	}

	/**
	 * One page of rows: StartIndex/EndIndex (1-based, inclusive; 0 or absent = all), or the older
	 * pageIndex / i page number of the query with pages of 20 (a handler whose page number is a
	 * path segment puts it there first: r.p.put("pageIndex", r.arg(0))).
	 */
	public List<JSONObject> page(List<JSONObject> rows) {
		int start = num(0, "StartIndex"), end = num(0, "EndIndex");
		String pageNo = str("pageIndex", "i");
		if (start == 0 && end == 0 && !pageNo.isEmpty()) {
			int n = Math.max(1, Integer.parseInt(pageNo));
			start = (n - 1) * 20 + 1;
			end = n * 20;
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.size(); i++) {
			if (start > 0 && i + 1 < start) continue;
			if (end > 0 && i + 1 > end) break;
			out.add(rows.get(i));
		}
		return out;
	}

	/**
	 * The user whose LoginName and PassWord (or Password) this request carries, or null. The
	 * stored Password is the MD5 of the user's password.
	 */
	public JSONObject user() throws Exception {
		if (basic != null && basic.length == 2 && !p.has("LoginName")) {
			JSONObject u = store.find("Users", "LoginName", basic[0]);
			return u != null && u.optString("Password").equals(basic[1]) ? u : null;
		}
		JSONObject u = store.find("Users", "LoginName", str("LoginName"));
		if (u == null || !u.optString("Password").equals(StubServer.md5(str("PassWord", "Password")))) return null;
		return u;
	}

	/** As user(), or an IsSuccess:false answer asking to log in (a Basic challenge, HTTP 401, unless the body names the user). */
	public JSONObject needUser() throws Exception {
		JSONObject u = user();
		if (u == null) throw StubServer.fail("请先登录", !p.has("LoginName") ? StubServer.CHALLENGE : "1");
		return u;
	}
}
