/*
 * StubServer endpoints (replacement backend, written from the app's calls): the recommended-apps
 * page that the settings tab's 应用推荐 opens in a WebView (request_url + "wap?appType=..&pageIndex=.."),
 * a plain page listing the RecommendApps rows of that type, 20 a page.
 */
import java.util.List;

import org.json.JSONObject;

public class AppRecommendEndpoints {
	static void register(StubServer s) {
		s.on("wap", r -> {
			List<JSONObject> apps = r.page(r.store.where("RecommendApps", "AppType", r.str("appType")));
			StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>应用推荐</title></head><body><h3>应用推荐</h3>");
			for (JSONObject a : apps) html.append("<p><b>").append(a.get("Name")).append("</b><br/>").append(a.get("Intro")).append("</p>");
			return new StubServer.Page(html.append(apps.isEmpty() ? "<p>暂无推荐应用</p>" : "").append("</body></html>").toString());
		});
	}
}
