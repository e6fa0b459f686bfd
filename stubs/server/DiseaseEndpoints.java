/*
 * StubServer endpoints (replacement backend, written from the app's calls): the older version's
 * disease library (DiseaseService: common diseases, departments, body parts, search by name, a
 * disease's sections) and drug library (DrugsService: types, sub-types, drugs of a type or found
 * by name, one drug). Rows of data.json: JbDepartments, HumanSpots, Diseases, DrugTypes, Drugs.
 * The lists come ten a page, as the screens page them.
 */
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiseaseEndpoints {

	static void register(StubServer s) throws Exception {
		s.on("DiseaseService/GetByJB_DisIsOftenAll", r -> diseases(r, "IsOften", "true", true));
		s.on("DiseaseService/GetByJB_DisAllByName", r -> diseases(r, "KsName", r.str("ksName"), true));
		s.on("DiseaseService/GetJB_DisByHumanSpotAllByName", r -> diseases(r, "Spot", r.str("rtbwName"), false));
		s.on("DiseaseService/GetByJB_DisAllByDiseaseName", r -> diseases(r, "Name", r.str("diseaseName"), false));
		s.on("DiseaseService/GetJB_HumanSpot", r -> Store.view(r.store.rows("HumanSpots"), "Name"));
		s.on("DiseaseService/GetByJC_DepartmentsDictionary", r -> Store.view(r.store.rows("JbDepartments"), "KsName", "Department"));
		// one section of a disease (field: BingYin, ZhenDuanXinxi, ...), as the text "Name"
		s.on("DiseaseService/GetByJB_DisDetail", r -> new JSONObject()
				.put("Name", r.store.need("Diseases", "ID", r.str("DisID")).optString(r.str("field"))));

		s.on("DrugsService/GetByYP_DrugTypeAll", r -> Store.view(page(r.store.where("DrugTypes", "Pid", 0), r.arg(0)), "ID", "TypeName", "Pid"));
		s.on("DrugsService/GetByYP_DrugTypeParentIDAll", r -> Store.view(page(r.store.where("DrugTypes", "Pid", r.arg(0)), r.arg(1)), "ID", "TypeName", "Pid"));
		s.on("DrugsService/GetByYP_DrugAllList", r -> drugs(r, r.arg(0), r.arg(1), ""));
		s.on("DrugsService/GetByYP_DrugAllListByName", r -> drugs(r, r.arg(0), r.arg(1), r.arg(2)));
		s.on("DrugsService/GetByYP_DrugDetail", r -> Store.view(r.store.need("Drugs", "ID", r.arg(0)),
				"ID", "Name", "code", "factory", "Gnzz", "Hxcf", "Blfy", "Jjz", "Yfyl", "Zcff", "Zysx"));
	}

	/** Page pageIndex of the diseases whose field is the value (exact) or holds it. */
	static Object diseases(Req r, String field, String value, boolean exact) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.rows("Diseases")) {
			String have = d.optString(field);
			if (exact ? have.equals(value) : have.contains(value)) hits.add(d);
		}
		return Store.view(page(hits, r.str("pageIndex")), "ID", "Name");
	}

	/** Page of the drugs of the type (0: all; a type also holds its sub-types' drugs) whose name holds the word. */
	static Object drugs(Req r, String type, String pageNo, String word) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.rows("Drugs")) {
			JSONObject t = r.store.find("DrugTypes", "ID", d.get("TypeId"));
			boolean ofType = type.equals("0") || Store.same(d.get("TypeId"), type) || t != null && Store.same(t.get("Pid"), type);
			if (ofType && d.getString("Name").contains(word)) hits.add(d);
		}
		return Store.view(page(hits, pageNo), "ID", "Name");
	}

	/** Page n (from 1; 1 when not a number) of the rows, ten a page. */
	static List<JSONObject> page(List<JSONObject> rows, String n) {
		int from = Math.min(rows.size(), (n.matches("\\d+") ? Math.max(0, Integer.parseInt(n) - 1) : 0) * 10);
		return rows.subList(from, Math.min(rows.size(), from + 10));
	}
}
