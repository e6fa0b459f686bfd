/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older More
 * screen's update check (the version record's VersionCode as ReturnCode) and its booking notice
 * (Helpers rows of data.json: the list, one notice).
 */
public class MoreEndpoints {

	static void register(StubServer s) throws Exception {
		s.on("UserService/getVersionCode", r -> {
			r.top.put("ReturnCode", String.valueOf(r.store.record("Version").getInt("VersionCode")));
			return "";
		});
		s.on("yyxzService/getHelperList", r -> Store.view(r.store.rows("Helpers"), "Id", "Title"));
		s.on("yyxzService/getHelperInfo", r -> Store.view(r.store.need("Helpers", "Id", r.arg(0)), "Id", "Title", "Content"));
	}
}
