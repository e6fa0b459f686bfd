/*
 * StubServer endpoints (replacement backend, written from the app's calls): complaints and
 * suggestions of the settings tab (联系管理员) - the kinds one can send (ComplaintTypes), the
 * user's own messages (Complaints), each with the staff's answer (Reply) once there is one.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintEndpoints {
	static void register(StubServer s) {
		s.on("SetupManagementServices/GetComplaintsInfo", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject c : r.store.where("Complaints", "UserId", u.get("UserID"))) mine.add(0, c);
			JSONArray list = new JSONArray();
			for (JSONObject c : r.page(mine)) {
				JSONObject reply = c.optJSONObject("Reply");
				list.put(view(c, c.get("ComplaintID"), c.opt("RealName"), u.get("UserID"))
						.put("info", reply == null ? "" : view(reply, c.get("ComplaintID"), "管理员", 0).put("ComplaintsType", c.get("ComplaintsType"))));
			}
			return new JSONObject().put("complaintsInfo", list)
					.put("dataDictionaryInfo", Store.view(r.store.rows("ComplaintTypes"), "TypeID", "Name"));
		});
		s.on("SetupManagementServices/AddComplaintsInfo", r -> {
			JSONObject u = r.needUser();
			if (r.store.find("ComplaintTypes", "TypeID", r.str("ComplaintsType")) == null) throw StubServer.fail("请选择投诉或建议的类型");
			if (r.str("ComplaintsContent").isEmpty()) throw StubServer.fail("请输入投诉或建议的内容");
			String name = UserEndpoints.self(r.store, u).optString("RealName");
			r.store.add("Complaints", "ComplaintID", new JSONObject().put("UserId", u.get("UserID"))
					.put("ComplaintsType", r.num(0, "ComplaintsType")).put("ComplaintsContent", r.str("ComplaintsContent"))
					.put("RealName", name.isEmpty() ? u.get("LoginName") : name)
					.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			r.message = "发送成功，我们会尽快处理！";
			return "";
		});
		s.on("SetupManagementServices/DeleteComplaintsInfo", r -> {
			JSONObject c = DossierEndpoints.mine(r, "Complaints", "ComplaintID", r.str("ComplaintId"), "该投诉反馈不存在");
			r.store.remove("Complaints", "ComplaintID", c.get("ComplaintID"));
			r.message = "删除成功";
			return "";
		});
	}

	/** A message as the list reads it (the user's own, or the staff's answer nested under "info"). */
	static JSONObject view(JSONObject c, Object id, Object realName, Object userId) throws Exception {
		return Store.view(c, "ComplaintsContent", "ComplaintsType", "CreateDate", "ComplaintsMaxImage", "ComplaintsMinImage")
				.put("ComplaintID", id).put("RealName", realName).put("UserID", userId);
	}
}
