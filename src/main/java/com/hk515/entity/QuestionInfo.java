/*
 * Holds one message record: text content, image and audio attachments, the sender's identity and
 * icons, an unread count, send and question flags, and ordering and position values. All fields
 * are private and each accessor only returns or assigns its field, so nothing here validates,
 * links or derives values; UnReadCount, for example, stays as set when IsSend or MessageType
 * change.
 */
package com.hk515.entity;

public class QuestionInfo {
	private String Content;
	/**
	 * Images come as a separate large and small URL; setting one does not fill the other.
	 */
	private String LargeImageUrl;
	private String LargeUserIconUrl;
	private String SmallImageUrl;
	private String UserIconUrl;
	private int UnReadCount;
	private String UserId;
	private String UserName;
	/**
	 * UserTypeID and Sex are raw int codes with no meanings defined in this class, and read 0 when
	 * never set.
	 */
	private int UserTypeID;
	private int Sex;
	/**
	 * Kept as text with no date parsing, so any format the supplier sends is stored as is.
	 */
	private String CreateDate;
	
	/**
	 * Both codes are stored as given; nothing here checks them against PrivateDoctorServiceExpire.
	 */
	private int DoctorPatientRelationship;
	private int DoctorCurrentServiceType;
	
	
	public int getDoctorPatientRelationship() {
		return DoctorPatientRelationship;
	}

	public void setDoctorPatientRelationship(int doctorPatientRelationship) {
		DoctorPatientRelationship = doctorPatientRelationship;
	}

	public int getDoctorCurrentServiceType() {
		return DoctorCurrentServiceType;
	}

	public void setDoctorCurrentServiceType(int doctorCurrentServiceType) {
		DoctorCurrentServiceType = doctorCurrentServiceType;
	}

	/**
	 * Mposition and DisplayPosition are two unrelated int fields; neither is computed from the
	 * other or from Sequence.
	 */
	private int Mposition;
	
	public int getMposition() {
		return Mposition;
	}

	public void setMposition(int mposition) {
		Mposition = mposition;
	}

	public boolean isPrivateDoctorServiceExpire() {
		return PrivateDoctorServiceExpire;
	}

	public void setPrivateDoctorServiceExpire(boolean privateDoctorServiceExpire) {
		PrivateDoctorServiceExpire = privateDoctorServiceExpire;
	}

	private boolean PrivateDoctorServiceExpire;
	
	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getUserIconUrl() {
		return UserIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		UserIconUrl = userIconUrl;
	}

	public String getLargeUserIconUrl() {
		return LargeUserIconUrl;
	}

	public void setLargeUserIconUrl(String largeUserIconUrl) {
		LargeUserIconUrl = largeUserIconUrl;
	}

	public String getLargeImageUrl() {
		return LargeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		LargeImageUrl = largeImageUrl;
	}

	public String getSmallImageUrl() {
		return SmallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		SmallImageUrl = smallImageUrl;
	}

	/**
	 * The audio path and AudioLengthTime are set independently, so an entry can carry a length
	 * without a path or a path without a length.
	 */
	private String AudioFilePath;

	public String getAudioFilePath() {
		return AudioFilePath;
	}

	public void setAudioFilePath(String audioFilePath) {
		AudioFilePath = audioFilePath;
	}

	public int getAudioLengthTime() {
		return AudioLengthTime;
	}

	public void setAudioLengthTime(int audioLengthTime) {
		AudioLengthTime = audioLengthTime;
	}

	private int AudioLengthTime;

	public int getUnReadCount() {
		return UnReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		UnReadCount = unReadCount;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public int getUserTypeID() {
		return UserTypeID;
	}

	public void setUserTypeID(int userTypeID) {
		UserTypeID = userTypeID;
	}

	private boolean IsSend;

	public boolean isIsSend() {
		return IsSend;
	}

	public void setIsSend(boolean isSend) {
		IsSend = isSend;
	}

	private boolean IsQuestion;

	public boolean isIsQuestion() {
		return IsQuestion;
	}

	public void setIsQuestion(boolean isQuestion) {
		IsQuestion = isQuestion;
	}

	private int DisplayPosition;

	public int getDisplayPosition() {
		return DisplayPosition;
	}

	public void setDisplayPosition(int displayPosition) {
		DisplayPosition = displayPosition;
	}
	
	
	/**
	 * 记录Id
	 */
	private String RecordId;
	public String getRecordId() {
		return RecordId;
	}

	public void setRecordId(String recordId) {
		RecordId = recordId;
	}

	/**
	 * A String, so comparing two sequences orders them as text: "10" sorts before "9".
	 */
	private String Sequence;
	public String getSequence() {
		return Sequence;
	}

	public void setSequence(String sequence) {
		Sequence = sequence;
	}

	/**
	 * 消息类型
	 */
	private int MessageType;
	public int getMessageType() {
		return MessageType;
	}

	public void setMessageType(int messageType) {
		MessageType = messageType;
	}
	

}
