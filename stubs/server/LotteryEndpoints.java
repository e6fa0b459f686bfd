/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older version's
 * prize draw. Activities (StartDay/EndDay: days from today) and their Awards are rows of data.json.
 * Each user has Chances draws an activity; draws are numbered in the activity, and a draw whose
 * number is a multiple of an award's Every wins that award (the first such in the rows) while
 * fewer than its Total were won. Each draw is stored in LotteryDraws.
 */
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class LotteryEndpoints {

	static void register(StubServer s) throws Exception {
		s.on("UserService/GetActivities", r -> {
			JSONObject a = current(r.store);
			if (a == null) throw StubServer.fail("暂无活动");
			return Store.view(a, "Id", "ActivityRules").put("StartTime", day(a.getInt("StartDay"))).put("EndTime", day(a.getInt("EndDay")));
		});
		s.on("UserService/GetAwardInfoAll", r -> Store.view(r.store.where("Awards", "ActivityId", r.str("activtiesId")), "AwardInfoId", "AwardName"));
		s.on("UserService/GetAwardInfoDitail", r -> Store.view(r.store.need("Awards", "AwardInfoId", r.str("awardInfoId")),
				"AwardInfoId", "AwardName", "AwardDetail", "Note", "Description"));
		s.on("UserService/GetLottery", LotteryEndpoints::draw);
	}

	/** One draw of the user (userId) in the running activity; the prize's name as the message, or IsSuccess false. */
	static Object draw(Req r) throws Exception {
		JSONObject u = r.store.find("Users", "UserID", r.str("userId"));
		if (u == null) throw StubServer.fail("请先登录");
		JSONObject a = current(r.store);
		if (a == null || a.getInt("StartDay") > 0 || a.getInt("EndDay") < 0) throw StubServer.fail("活动未开始或已结束");
		int mine = 0;
		for (JSONObject d : r.store.where("LotteryDraws", "ActivityId", a.get("Id"))) {
			if (Store.same(d.get("UserId"), u.get("UserID"))) mine++;
		}
		if (mine >= a.getInt("Chances")) throw StubServer.fail("您的抽奖机会已用完");
		int no = r.store.where("LotteryDraws", "ActivityId", a.get("Id")).size() + 1;
		JSONObject won = null;
		for (JSONObject award : r.store.where("Awards", "ActivityId", a.get("Id"))) {
			if (no % award.getInt("Every") == 0 && r.store.where("LotteryDraws", "AwardInfoId", award.get("AwardInfoId")).size() < award.getInt("Total")) {
				won = award;
				break;
			}
		}
		r.store.add("LotteryDraws", "Id", new JSONObject().put("ActivityId", a.get("Id")).put("UserId", u.get("UserID"))
				.put("DrawNo", no).put("AwardInfoId", won == null ? 0 : won.get("AwardInfoId")));
		if (won == null) throw StubServer.fail("谢谢您的参与");
		r.message = won.getString("AwardName");
		return "";
	}

	/** The activity that began last, or else the one that begins first; null when there is none. */
	static JSONObject current(Store store) throws Exception {
		JSONObject begun = null, coming = null;
		for (JSONObject a : store.rows("Activities")) {
			int start = a.getInt("StartDay");
			if (start <= 0 && (begun == null || start > begun.getInt("StartDay"))) begun = a;
			if (start > 0 && (coming == null || start < coming.getInt("StartDay"))) coming = a;
		}
		return begun != null ? begun : coming;
	}

	/** The date dayOffset days from today, as the screens read it (yyyy年MM月dd日). */
	static String day(int dayOffset) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + dayOffset * 86400000L));
	}
}
