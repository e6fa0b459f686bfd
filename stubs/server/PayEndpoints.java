/*
 * StubServer endpoints (replacement backend, written from the app's calls): paid private-doctor
 * service orders (ServiceOrders) and their payment page. Billing stand-in: the page takes no
 * payment, says so and leads back to the app's failure address; an order stays unpaid. Only a
 * test's own call (StubTest/MarkOrderPaid?OrderNO=) sets one paid; paid orders run 30 days and
 * are what the "my orders" list shows.
 */
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEndpoints {
	private static final int SERVICE_DAYS = 30;

	static void register(StubServer s) {
		s.on("PrivateDoctorService/CreateOrder", PayEndpoints::createOrder);
		s.on("OnlineHospitalService/CreateOrder", PayEndpoints::createOrder);
		s.on("PrivateDoctorService/BuildPaymentURL", r -> {
			JSONObject o = order(r, r.needUser());
			if (o.optBoolean("Paid")) throw StubServer.fail("该订单已支付");
			return "http://" + r.host + "/Pay/Page?OrderNO=" + o.get("OrderNO") + "&PaymentType=" + r.num(0, "PaymentType");
		});
		s.on("Pay/Page", r -> {
			JSONObject o = r.store.need("ServiceOrders", "OrderNO", r.str("OrderNO"));
			return new StubServer.Page("<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
					+ "<p>订单号：" + o.get("OrderNO") + "</p><p>金额：￥" + o.get("Price") + "</p>"
					+ "<p>在线支付暂不可用，订单未支付。</p><a href=\"JS2OCERROR://button:back\">返回</a></body></html>");
		});
		s.on("StubTest/MarkOrderPaid", r -> {
			r.store.need("ServiceOrders", "OrderNO", r.str("OrderNO")).put("Paid", true).put("PaidTime", System.currentTimeMillis());
			return "";
		});
		s.on("PrivateDoctorService/GetNewServiceOrderedRecordList", r -> {
			List<JSONObject> paid = new ArrayList<JSONObject>();
			for (JSONObject o : r.store.where("ServiceOrders", "UserId", r.needUser().get("UserID"))) {
				if (o.optBoolean("Paid")) paid.add(0, o);
			}
			JSONArray out = new JSONArray();
			for (JSONObject o : r.page(paid)) {
				JSONObject d = r.store.need("Doctors", "UserId", o.get("DoctorUserId"));
				int left = Math.max(0, SERVICE_DAYS - (int) ((System.currentTimeMillis() - o.getLong("PaidTime")) / 86400000L));
				out.put(new JSONObject().put("DoctorUserId", d.get("UserId")).put("DoctorName", d.get("DoctorName"))
						.put("DoctorIcon", d.get("IconUrl")).put("PositionalName", d.get("ZcName")).put("Hobby", d.get("Hobby"))
						.put("HospitalAndDepartmentName", r.store.need("Hospitals", "Id", d.get("HospitalId")).get("HospitalName") + " "
								+ r.store.need("Departments", "Id", d.get("DepartmentId")).get("DeptName"))
						.put("DoctorServiceId", o.get("OrderId")).put("ServicePrice", String.valueOf(o.get("Price")))
						.put("NewServicePrice", String.valueOf(d.get("NewServicePrice")))
						.put("ServicePriceHasChanged", !Store.same(o.get("Price"), d.get("NewServicePrice")))
						.put("RemainPeopleCount", d.getInt("SurplusPeopleAmount")).put("Grade", String.valueOf(d.get("AvgScore")))
						.put("RemainServiceDay", left).put("IsRenew", left < 7)
						.put("PrivateDoctorCurrentServiceType", d.getInt("DoctorServiceType")).put("DoctorLastServiceType", 1));
			}
			return out;
		});
	}

	/** A new unpaid order for the doctor's paid service; ReturnData = its OrderNO. */
	static Object createOrder(Req r) throws Exception {
		JSONObject u = r.needUser();
		JSONObject d = r.store.need("Doctors", "UserId", r.str("DoctorUserId"));
		if (d.optInt("DoctorServiceType") != 1) throw StubServer.fail("该医生暂未开通私人医生服务");
		if (d.optInt("SurplusPeopleAmount") <= 0) throw StubServer.fail("该医生的服务名额已满");
		String no = "PD" + System.currentTimeMillis() + (int) (Math.random() * 10);
		r.store.add("ServiceOrders", "OrderId", new JSONObject().put("OrderNO", no).put("UserId", u.get("UserID"))
				.put("DoctorUserId", d.get("UserId")).put("Price", d.get("NewServicePrice")).put("Paid", false));
		return no;
	}

	static JSONObject order(Req r, JSONObject user) throws Exception {
		JSONObject o = r.store.find("ServiceOrders", "OrderNO", r.str("OrderNO"));
		if (o == null || !Store.same(o.get("UserId"), user.get("UserID"))) throw StubServer.fail("该订单不存在");
		return o;
	}
}
