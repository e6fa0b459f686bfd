/*
 * Holds one doctor's profile together with the current user's private-service order state as a
 * mutable bean: identity and display text, counters, prices kept as strings, and flags that decide
 * what an order screen offers. Every accessor just returns or assigns its private field with no
 * checks or derived values, so any rule that links two fields has to be kept by whoever fills the
 * object.
 */
package com.hk515.entity;

public class OrderDoctorInfo {
	/**
	 * 用户Id
	 */
	private String UserId;
	/**
	 * 用户真实姓名
	 */
	private String RealName;
	/**
	 * 医生职称
	 */
	private String DoctorTitleName;
	/**
	 * 科室
	 */
	private String DepartmentName;
	/**
	 * 医院名称
	 */
	private String HospitalName;
	/**
	 * 用户头像大图
	 */
	private String LargeUserIconUrl;
	/**
	 * 医生头像小图
	 */
	private String SmallUserIconUrl;
	/**
	 * 医生简介
	 */
	private String Description;
	/**
	 * 擅长疾病
	 */
	private String GoodAtDisease;
	/**
	 * 认证状态 1 不认证 2 未认证 3 已经认证 4 过期认证
	 */
	private int AuthenticationState;
	/**
	 * 健康微访谈次数
	 */
	private int HealthMicroInterviewCount;
	/**
	 * 平均满意度
	 */
	private String AvgScore;
	/**
	 * 接收用户数
	 */
	private int PatientServicesCount;
	/**
	 * 剩余人数
	 */
	private int SurplusPeopleAmount;
	/**
	 * 私人医生服务价格
	 */
	private String ServicePrice;
	/**
	 * Boolean fields whose names already start with Is get accessors named isIsRed, isIsRenew and
	 * isIsShowOrderButton, so renaming such a field means renaming its accessor pair as well.
	 */
	private boolean IsRed;
	/**
	 * Reads 0 until set, like every int field here; the class never counts it down or checks it
	 * against ServiceDate.
	 */
	private int RemainServiceDay;
	private boolean IsRenew;
	/**
	 * A long, unlike the String UserId and YYGHDoctorId, so these identifiers cannot be compared
	 * or exchanged without converting one side.
	 */
	private long DoctorServiceId;
	/**
	 * DoctorServiceType and DoctorLastServiceType are separate ints with no codes defined here;
	 * setting one never updates the other.
	 */
	private int DoctorServiceType;
	/**
	 * Kept as text like AvgScore, so no numeric range check or rounding happens in this class.
	 */
	private String MyGrade;
	/**
	 * 服务日期
	 */
	private String ServiceDate;

	/**
	 * Stored apart from Description; nothing here shortens or derives one from the other.
	 */
	private String ShortDescription;

	public String getShortDescription() {
		return ShortDescription;
	}

	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}

	public int getDoctorLastServiceType() {
		return DoctorLastServiceType;
	}

	public void setDoctorLastServiceType(int doctorLastServiceType) {
		DoctorLastServiceType = doctorLastServiceType;
	}

	/**
	 * Declared after its accessors, which Java allows because field references resolve regardless
	 * of declaration order.
	 */
	private int DoctorLastServiceType;

	public String getServiceDate() {
		return ServiceDate;
	}

	public void setServiceDate(String serviceDate) {
		ServiceDate = serviceDate;
	}

	public String getMyGrade() {
		return MyGrade;
	}

	public void setMyGrade(String myGrade) {
		MyGrade = myGrade;
	}

	public long getDoctorServiceId() {
		return DoctorServiceId;
	}

	public void setDoctorServiceId(long doctorServiceId) {
		DoctorServiceId = doctorServiceId;
	}

	public int getRemainServiceDay() {
		return RemainServiceDay;
	}

	public void setRemainServiceDay(int remainServiceDay) {
		RemainServiceDay = remainServiceDay;
	}

	public int getDoctorServiceType() {
		return DoctorServiceType;
	}

	public void setDoctorServiceType(int doctorServiceType) {
		DoctorServiceType = doctorServiceType;
	}

	public boolean isIsRenew() {
		return IsRenew;
	}

	public void setIsRenew(boolean isRenew) {
		IsRenew = isRenew;
	}

	public boolean isIsRed() {
		return IsRed;
	}

	public void setIsRed(boolean isRed) {
		IsRed = isRed;
	}

	/**
	 * 新的价格
	 */
	private String NewServicePrice;

	public String getNewServicePrice() {
		return NewServicePrice;
	}

	public void setNewServicePrice(String newServicePrice) {
		NewServicePrice = newServicePrice;
	}

	/**
	 * The flag is independent: the class never compares ServicePrice with NewServicePrice, so a
	 * caller that changes either price must set this flag itself.
	 */
	public boolean isServicePriceHasChanged() {
		return ServicePriceHasChanged;
	}

	public void setServicePriceHasChanged(boolean servicePriceHasChanged) {
		ServicePriceHasChanged = servicePriceHasChanged;
	}

	private boolean ServicePriceHasChanged;
	/**
	 * 是否在服务期内
	 */
	private boolean CanAskQuestion;
	/**
	 * 是否展示下单按钮
	 */
	private boolean IsShowOrderButton;

	public boolean isCanAskQuestion() {
		return CanAskQuestion;
	}

	public void setCanAskQuestion(boolean canAskQuestion) {
		CanAskQuestion = canAskQuestion;
	}

	public boolean isIsShowOrderButton() {
		return IsShowOrderButton;
	}

	public void setIsShowOrderButton(boolean isShowOrderButton) {
		IsShowOrderButton = isShowOrderButton;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getYYGHDoctorId() {
		return YYGHDoctorId;
	}

	public void setYYGHDoctorId(String yYGHDoctorId) {
		YYGHDoctorId = yYGHDoctorId;
	}

	/**
	 * 预约挂号医生id
	 */
	private String YYGHDoctorId;

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getDoctorTitleName() {
		return DoctorTitleName;
	}

	public void setDoctorTitleName(String doctorTitleName) {
		DoctorTitleName = doctorTitleName;
	}

	public String getDepartmentName() {
		return DepartmentName;
	}

	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}

	public String getLargeUserIconUrl() {
		return LargeUserIconUrl;
	}

	public void setLargeUserIconUrl(String largeUserIconUrl) {
		LargeUserIconUrl = largeUserIconUrl;
	}

	public String getSmallUserIconUrl() {
		return SmallUserIconUrl;
	}

	public void setSmallUserIconUrl(String smallUserIconUrl) {
		SmallUserIconUrl = smallUserIconUrl;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getGoodAtDisease() {
		return GoodAtDisease;
	}

	public void setGoodAtDisease(String goodAtDisease) {
		GoodAtDisease = goodAtDisease;
	}

	/**
	 * Returns the raw code; an object that was never assigned one reports 0, which is not among
	 * the documented codes.
	 */
	public int getAuthenticationState() {
		return AuthenticationState;
	}

	public void setAuthenticationState(int authenticationState) {
		AuthenticationState = authenticationState;
	}

	public int getHealthMicroInterviewCount() {
		return HealthMicroInterviewCount;
	}

	public void setHealthMicroInterviewCount(int healthMicroInterviewCount) {
		HealthMicroInterviewCount = healthMicroInterviewCount;
	}

	public String getAvgScore() {
		return AvgScore;
	}

	public void setAvgScore(String avgScore) {
		AvgScore = avgScore;
	}

	public int getPatientServicesCount() {
		return PatientServicesCount;
	}

	public void setPatientServicesCount(int patientServicesCount) {
		PatientServicesCount = patientServicesCount;
	}

	/**
	 * No bound is enforced, so a zero or negative remaining count passes through unchanged.
	 */
	public int getSurplusPeopleAmount() {
		return SurplusPeopleAmount;
	}

	public void setSurplusPeopleAmount(int surplusPeopleAmount) {
		SurplusPeopleAmount = surplusPeopleAmount;
	}

	/**
	 * Prices stay strings and are never parsed here, so formatting and currency text are whatever
	 * the supplier provided.
	 */
	public String getServicePrice() {
		return ServicePrice;
	}

	public void setServicePrice(String servicePrice) {
		ServicePrice = servicePrice;
	}

}
