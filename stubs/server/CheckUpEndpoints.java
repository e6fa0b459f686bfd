/*
 * StubServer endpoints (replacement backend, written from the app's calls): health checks -
 * organisations and their points, set meals and their items, check days (CheckUpSchedules, Day =
 * offset from today, Total places) and the orders (CheckUpOrders) booked on them.
 */
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpEndpoints {
	static void register(StubServer s) {
		s.on("AppointmentHealthCheck/GetHospitalDetail", r -> {
			JSONObject org = r.store.need("HealthCheckOrgs", "HospitalId", r.str("HospitalId"));
			return Store.view(org, "HospitalName", "Description", "Telephone", "Address", "Way").put("PointsList", org.getJSONArray("Points"));
		});
		s.on("AppointmentHealthCheck/GetMedicalCheckUpList", r -> {
			JSONObject org = r.store.need("HealthCheckOrgs", "HospitalId", r.str("HospitalId"));
			JSONArray meals = new JSONArray();
			for (JSONObject m : r.page(r.store.where("SetMeals", "HospitalId", org.get("HospitalId")))) {
				meals.put(Store.view(m, "CheckUpId", "Title", "VipPrice", "AdaptCrowd").put("StrVipPrice", "￥" + m.get("VipPrice")));
			}
			return new JSONObject().put("Way", org.get("Way")).put("MedicalCheckList", meals);
		});
		s.on("AppointmentHealthCheck/GetCheckUpProjectList", r -> {
			JSONArray items = r.store.need("SetMeals", "CheckUpId", r.str("CheckUpId")).getJSONArray("Projects");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int i = 0; i < items.length(); i++) rows.add(Store.view(items.getJSONObject(i), "ContentId", "ProjectContentName", "Aim").put("OrderNumber", i + 1));
			return Store.view(r.page(rows), "ContentId", "ProjectContentName", "Aim", "OrderNumber");
		});
		s.on("AppointmentHealthCheck/GetPaiBanList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject pb : r.page(r.store.where("CheckUpSchedules", "CheckUpId", r.store.need("SetMeals", "CheckUpId", r.str("CheckUpId")).get("CheckUpId")))) {
				list.put(new JSONObject().put("PbId", pb.get("PbId")).put("PbDate", Store.date(pb.getInt("Day")))
						.put("WeekDay", Store.weekday(pb.getInt("Day")))
						.put("SurplusSum", places(r.store, pb)));
			}
			return new JSONObject().put("PaiBanList", list);
		});
		s.on("AppointmentHealthCheck/ConfirmOrderTj", r -> {
			JSONObject u = r.needUser();
			JSONObject pb = r.store.need("CheckUpSchedules", "PbId", r.str("PbId"));
			JSONObject meal = r.store.need("SetMeals", "CheckUpId", pb.get("CheckUpId"));
			JSONObject org = r.store.need("HealthCheckOrgs", "HospitalId", meal.get("HospitalId"));
			JSONArray points = org.getJSONArray("Points"), addresses = new JSONArray();
			for (int i = 0; i < points.length(); i++) addresses.put(Store.view(points.getJSONObject(i), "Id=PointsId", "PointsTitle=PointsName", "PointsAddress"));
			return new JSONObject().put("HospitalName", org.get("HospitalName")).put("CheckUpTitle", meal.get("Title"))
					.put("VipPrice", meal.get("VipPrice")).put("WorkDate", Store.date(pb.getInt("Day"))).put("PointsAddressList", addresses)
					.put("FamilyInfoList", Store.view(r.store.where("Families", "UserId", u.get("UserID")), "FamilyId=FamilyID", "RealName"));
		});
		s.on("AppointmentHealthCheck/CreateOrderTj", CheckUpEndpoints::createOrder);
		s.on("AppointmentHealthCheck/GetMedicalRecordList", r -> {
			JSONObject u = r.needUser();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject o : r.store.where("CheckUpOrders", "UserId", u.get("UserID"))) {
				if (coming(o) == (r.num(0, "Status") == 0)) hits.add(0, o);
			}
			JSONArray out = new JSONArray();
			for (JSONObject o : r.page(hits)) {
				JSONObject meal = r.store.need("SetMeals", "CheckUpId", o.get("CheckUpId"));
				JSONObject org = r.store.need("HealthCheckOrgs", "HospitalId", meal.get("HospitalId"));
				out.put(Store.view(o, "OrderId", "CheckTime", "RealName", "CheckUpId", "HospitalId")
						.put("Status", coming(o) ? "待体检" : o.getInt("Status") == 1 ? "已取消" : "已过期")
						.put("HospitalName", org.get("HospitalName")).put("Address", o.get("Address")).put("Title", meal.get("Title"))
						.put("Price", String.valueOf(meal.get("Price"))).put("ShowPrice", "￥" + meal.get("VipPrice"))
						.put("IsShowCancel", coming(o)));
			}
			return out;
		});
		s.on("AppointmentHealthCheck/CancelOrder", r -> {
			JSONObject u = r.needUser();
			JSONObject o = r.store.find("CheckUpOrders", "OrderId", r.str("TreatmentTjId"));
			if (o == null || !Store.same(o.get("UserId"), u.get("UserID"))) throw StubServer.fail("该体检预约不存在");
			if (!coming(o)) throw StubServer.fail("该体检预约已不能取消");
			o.put("Status", 1);
			r.message = "取消体检预约成功";
			return "";
		});
	}

	/** Books a place on the check day for one of the user's patients at one of the points. */
	static Object createOrder(Req r) throws Exception {
		JSONObject u = r.needUser();
		JSONObject pb = r.store.need("CheckUpSchedules", "PbId", r.str("PbId"));
		JSONObject meal = r.store.need("SetMeals", "CheckUpId", pb.get("CheckUpId"));
		JSONObject org = r.store.need("HealthCheckOrgs", "HospitalId", meal.get("HospitalId"));
		if (places(r.store, pb) <= 0) throw StubServer.fail("该日期已约满，请选择其他日期");
		JSONObject point = null;
		JSONArray points = org.getJSONArray("Points");
		for (int i = 0; i < points.length(); i++) {
			if (Store.same(points.getJSONObject(i).get("PointsId"), r.str("PointsId"))) point = points.getJSONObject(i);
		}
		if (point == null) throw StubServer.fail("请选择体检地点");
		JSONObject f = r.store.find("Families", "FamilyID", r.str("FamilyUserId"));
		if (f == null || !Store.same(f.get("UserId"), u.get("UserID"))) throw StubServer.fail("请选择体检人");
		JSONObject o = r.store.add("CheckUpOrders", "OrderId", new JSONObject().put("UserId", u.get("UserID"))
				.put("FamilyUserId", f.get("FamilyID")).put("RealName", f.optString("RealName")).put("PbId", pb.get("PbId"))
				.put("CheckUpId", meal.get("CheckUpId")).put("HospitalId", org.get("HospitalId")).put("PointsId", point.get("PointsId"))
				.put("Address", point.get("PointsAddress")).put("CheckTime", Store.date(pb.getInt("Day"))).put("Status", 0));
		r.message = "体检预约成功";
		return String.valueOf(o.get("OrderId"));
	}

	static boolean coming(JSONObject order) throws Exception {
		return order.getInt("Status") == 0 && order.getString("CheckTime").compareTo(Store.date(0)) >= 0;
	}

	static int places(Store store, JSONObject pb) throws Exception {
		int taken = 0;
		for (JSONObject o : store.where("CheckUpOrders", "PbId", pb.get("PbId"))) taken += o.getInt("Status") == 0 ? 1 : 0;
		return pb.getInt("Total") - taken;
	}



}
