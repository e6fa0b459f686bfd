/*
 * Keeps the logged-in user and the chosen city on the device, in two stores that never share data:
 * the properties files user.cfg and city.cfg in app-private storage, and the SharedPreferences
 * groups "ct" (city name and ID) and "dxz" (saved login name, password and auto-login flag). Save
 * writes user.cfg from a server JSON object and GetUser reads it back. IsLogin treats the file's
 * existence as being logged in, and logoff deletes the file. Every method goes through the context
 * field, so it must hold a usable Context before any call.
 */
package com.hk515.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hk515.activity.BaseActivity;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesManage {
	/**
	 * Used for every file and preference access; the no-argument constructor fills it from
	 * BaseActivity.getCurrentActivity(), so it is whatever activity is current at construction
	 * time.
	 */
	private Context context;

	public PropertiesManage(Context context) {
		this.setContext(context);
	}

	public PropertiesManage() {
		this.setContext(BaseActivity.getCurrentActivity());
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserLogin GetUser() {
		Properties props = new Properties();

		// Stays null when user.cfg is missing or unreadable, because any exception returns null;
		// once the file loads, each key absent from it becomes a null field, since getProperty
		// returns null for unknown keys.
		UserLogin userlogin = null;
		try {
			FileInputStream stream = context.openFileInput("user.cfg");
			// The inner finally closes the stream even when load throws; the outer catch then
			// turns that failure into a null user.
			try { props.load(stream); } finally { stream.close(); }

			userlogin = new UserLogin();
			userlogin.setLoginName(props.getProperty("LoginName"));
			userlogin.setPassword(props.getProperty("Password"));
			userlogin.setCityName(props.getProperty("CityName"));
			userlogin.setCityId(props.getProperty("CityId"));
			userlogin.setProvinceId(props.getProperty("ProvinceId"));
			userlogin.setProvinceName(props.getProperty("ProvinceName"));
			userlogin.setIsExperienceState(props
					.getProperty("IsExperienceState"));
			userlogin.setPasswordDecrypt(props.getProperty("PasswordDecrypt"));
			userlogin.setPhone(props.getProperty("Phone"));
			userlogin.setRealName(props.getProperty("LoginName"));
			userlogin.setUserID(props.getProperty("UserID"));
			userlogin.setUserType(props.getProperty("UserType"));
			userlogin.setSex(props.getProperty("Sex"));
			userlogin.setAppointmentReminderInfo(props
					.getProperty("AppointmentReminderInfo"));
			userlogin.setFamilyId(props.getProperty("FamilyId"));
			userlogin.setFamilyName(props.getProperty("FamilyName"));
			userlogin.setIsMedicalRecords(props.getProperty("IsMedicalRecords"));
			userlogin.setBirthDate(props.getProperty("BirthDate"));
			userlogin.setIsOpentWebo(props.getProperty("IsOpentWebo"));
			userlogin.setIsExperienceWeb(props.getProperty("IsExperienceWeb"));
		} catch (Exception e) {
			return userlogin = null;
		}
		return userlogin;
	}

	/**
	 * 保存用户信息
	 * 
	 * @return
	 * @throws JSONException
	 */
	public boolean Save(JSONObject json) throws JSONException {
		// Only PasswordDecrypt and Phone pass through Encryption.getDecode before storage; all
		// other values are stored as they appear in the JSON. getString throws JSONException for
		// any missing key before the file is opened, so an incomplete object leaves user.cfg as it
		// was.
		String passworddecrytp = Encryption.getDecode(json
				.getString("PasswordDecrypt"));
		String phone = Encryption.getDecode(json.getString("Phone"));
		Log.i("Phone", phone + "--");
		Properties properties = new Properties();
		properties.put("LoginName", json.getString("LoginName"));
		properties.put("Password", json.getString("Password"));
		properties.put("CityName", json.getString("CityName"));
		properties.put("CityId", json.getString("CityId"));
		properties.put("ProvinceName", json.getString("ProvinceName"));
		properties.put("ProvinceId", json.getString("ProvinceId"));
		properties.put("IsExperienceState",
				json.getString("IsExperienceState"));
		properties.put("PasswordDecrypt", passworddecrytp);
		properties.put("Phone", phone);
		properties.put("UserID", json.getString("UserID"));
		properties.put("UserType", json.getString("UserType"));
		properties.put("Sex", json.getString("Sex"));
		properties.put("AppointmentReminderInfo",
				json.getString("AppointmentReminderInfo"));
		properties.put("FamilyId", json.getString("FamilyId"));
		properties.put("FamilyName", json.getString("FamilyName"));
		properties.put("IsMedicalRecords", json.getString("IsMedicalRecords"));
		properties.put("BirthDate", json.getString("BirthDate"));
		properties.put("IsOpentWebo", json.getString("IsOpentWebo"));
		properties.put("IsExperienceWeb", json.getString("IsExperienceWeb"));
		// openFileOutput with MODE_PRIVATE replaces the whole file, so only the keys put above
		// survive; any exception while writing returns false instead of propagating.
		try {
			FileOutputStream userstream = context.openFileOutput("user.cfg",
					Context.MODE_PRIVATE);
			properties.store(userstream, "");
			userstream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 保存cityinfo信息
	 * 
	 * @return
	 */
	public boolean Savecity(String firstcity, String CityID) {
		// Writes city.cfg, which is separate from the "ct" preferences written by Savecityid;
		// Getcity reads only this file.
		Properties properties = new Properties();
		properties.put("FirstCity", firstcity);
		properties.put("CityID", CityID);
		try {
			FileOutputStream userstream = context.openFileOutput("city.cfg",
					Context.MODE_PRIVATE);
			properties.store(userstream, "");
			userstream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获得cityinfo信息
	 * 
	 * @return
	 */
	public Cityinfo Getcity() {
		Properties props = new Properties();
		Cityinfo cityinfo = null;
		try {
			FileInputStream stream = context.openFileInput("city.cfg");
			try { props.load(stream); } finally { stream.close(); }
			// As in GetUser, a missing or unreadable city.cfg gives null, while a loaded file with
			// absent keys gives null fields.
			cityinfo = new Cityinfo();
			cityinfo.setFirstCity(props.getProperty("FirstCity"));
			cityinfo.setCityID(props.getProperty("CityID"));
		} catch (Exception e) {
			return cityinfo = null;
		}
		return cityinfo;
	}

	/**
	 * Blanks the "ct" preferences, so getCityName and getCityID then return "", the same as when
	 * nothing was saved; city.cfg is not touched.
	 */
	public void deleteCty() {
		SharedPreferences settings = context.getSharedPreferences("ct",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FirstCity", "");
		editor.putString("CityID", "");
		editor.commit();
	}

	/**
	 * 读取cityinfo信息并清空内存中的属性（不写回文件）
	 */
	public void clearUserinfo() {
		Properties pro = new Properties();
		try {
			FileInputStream stream = context.openFileInput("city.cfg");
			try { pro.load(stream); } finally { stream.close(); }
			pro.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * 注销
	 * 
	 * @return
	 */
	public boolean logoff() {
		// deleteFile returns false when there is no user.cfg to delete.
		return context.deleteFile("user.cfg");
	}

	/**
	 * Only opens and closes user.cfg to test that it exists, without parsing it, so any existing
	 * file counts as logged in; a missing file is logged through ErrorLog.W and gives false.
	 */
	public boolean IsLogin() {
		FileInputStream stream = null;
		try {
			stream = context.openFileInput("user.cfg");
		} catch (FileNotFoundException e) {
			ErrorLog.W("IsLogin", e);
		}
		if (null != stream) {
			try { stream.close(); } catch (IOException e) { }
		}
		return (null != stream);
	}
	
	
	public void Savecityid(String Name, String Id) {
		SharedPreferences pre = context.getSharedPreferences(
				"ct", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("FirstCity", Name);
		editor.putString("CityID", Id);
		editor.commit();
	}

	public String getCityName() {
		SharedPreferences pre = context.getSharedPreferences(
				"ct", Context.MODE_PRIVATE);
		return pre.getString("FirstCity", "");
	}
	
	public String getCityID() {
		SharedPreferences pre = context.getSharedPreferences(
				"ct", Context.MODE_PRIVATE);
		return pre.getString("CityID", "");
	}
	
	
	/**
	 * 保存临时登陆信息
	 * 
	 * @param autoLogin
	 *            自动登陆标识 true：自动登陆，false：不自动登陆
	 */
	public void SaveConfig(Boolean autoLogin, UserLogin userinfo) {
		// Stores the user's PasswordDecrypt value, not Password, under "pwd".
		SaveConfig(autoLogin, userinfo.getLoginName(), userinfo.getPasswordDecrypt());
	}

	public void SaveConfig(Boolean autoLogin, String userName, String pwd) {
		SharedPreferences confingINfo = context.getSharedPreferences("dxz",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = confingINfo.edit();
		editor.putString("userName", userName);
		editor.putString("pwd", pwd);
		// The flag is stored as text: true gives "1" and false gives "2"; AutoLogin returns ""
		// when neither was ever saved.
		editor.putString("autoLogin", autoLogin ? "1" : "2");
		editor.commit();
	}

	public void RemoveConfig(Boolean autoLogin) {
		SharedPreferences confingINfo = context.getSharedPreferences("dxz",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = confingINfo.edit();
		// Blanks the stored credentials but still records the flag, so a later AutoLogin reads "1"
		// or "2" rather than "".
		editor.putString("userName", "");
		editor.putString("pwd", "");
		editor.putString("autoLogin", autoLogin ? "1" : "2");
		editor.commit();
	}

	/**
	 * 自动登陆标志位
	 * 
	 * @return
	 */
	public String AutoLogin() {
		SharedPreferences pre = context.getSharedPreferences(
				"dxz", Context.MODE_PRIVATE);
		return pre.getString("autoLogin", "");
	}

	/**
	 * 登陆信息用户名
	 * 
	 * @return
	 */
	public String getLoginName() {
		SharedPreferences pre = context.getSharedPreferences(
				"dxz", Context.MODE_PRIVATE);
		return pre.getString("userName", "");
	}

	/**
	 * 登陆信息密码
	 * 
	 * @return
	 */
	public String getPwd() {
		SharedPreferences pre = context.getSharedPreferences(
				"dxz", Context.MODE_PRIVATE);
		return pre.getString("pwd", "");
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
