/*
 * Jackson binds a server response into this model: the common status fields, a typed resultData
 * and the shared blocks, and on success the whole model goes to the director's processCommonData.
 * After binding, client code fills the JsonIgnore fields with transport details such as the raw
 * text, header, encryption flag and timings. Callers read success through isSuccess and the module
 * result through the inherited getResultData. isInterruptError tells client-side failures apart
 * from server errors.
 */
package jp.elbeza.pocketcolony.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.service.common.AmountVo;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.MedalVo;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.common.UserInfoVo;
import jp.elbeza.pocketcolony.service.common.UserLevelVo;

/**
 * A game server response ("response" object): the common fields, the module's result in
 * resultData, and the common data (amount, stomach, level, user info, medals, messages). The
 * fields marked JsonIgnore are set by the client, never read from the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonResultModel<T> extends ResultDataHolder {

	public boolean success;
	/** server time in milliseconds */
	public long time;
	public String message;
	/**
	 * Filled from JSON through setEcodeValue, which also accepts the prefixed string form.
	 */
	public int ecode;
	/** how a failure is shown ("T", "E", ...) */
	public String disptp;
	/** request type the result answers (RemoteServiceHelper.RequestTag_*); -1 when none */
	@JsonIgnore
	public int requestTag = -1;

	private String moduleName;
	/**
	 * Typed by T; stays null when the response has no resultData key, since Jackson leaves absent
	 * fields untouched.
	 */
	private T resultData;
	private AmountVo amount;
	private StomachVo stomach;
	private UserLevelVo userLevel;
	private UserInfoVo userInfo;
	private List<MedalVo> incMedalList;
	private ArrayList<CommonMessageM> commonMessageList;

	@JsonIgnore
	private String originalResponse;
	@JsonIgnore
	private byte[] optionalData;
	@JsonIgnore
	private JsonResultModel embeddedReturnModel;
	@JsonIgnore
	private Header header;
	@JsonIgnore
	private boolean resEncrypted;
	@JsonIgnore
	private int elapsedTime;
	@JsonIgnore
	private long receiveClientTime;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Lets client code build failure results; a model made this way with time left at 0 counts as
	 * an interrupt error.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getEcode() {
		return ecode;
	}

	public void setEcode(int ecode) {
		this.ecode = ecode;
	}

	/** The server sends the code as a number or as "E_" and the number, e.g. "E_6001". */
	@JsonProperty("ecode")
	private void setEcodeValue(String value) {
		// A JSON null leaves ecode at its previous value, which is 0 on a fresh model.
		if (value == null) {
			return;
		}
		// Strips a leading E_ and parses the rest: "E_6001" gives 6001 and "42" gives 42; anything
		// left that is not numeric makes parseInt throw NumberFormatException.
		this.ecode = Integer.parseInt(value.startsWith("E_") ? value.substring(2) : value);
	}

	public void setDisptp(String disptp) {
		this.disptp = disptp;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	Object resultData() {
		// Implements the ResultDataHolder hook by returning the field as it was bound, which may
		// be null.
		return resultData;
	}

	public void setResultData(T resultData) {
		this.resultData = resultData;
	}

	public AmountVo getAmount() {
		return amount;
	}

	public void setAmount(AmountVo amount) {
		this.amount = amount;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public void setStomach(StomachVo stomach) {
		this.stomach = stomach;
	}

	public boolean hasStomach() {
		// True only when the response carried a stomach block; check it before getStomach to avoid
		// a null.
		return stomach != null;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevelVo userLevel) {
		this.userLevel = userLevel;
	}

	public UserInfoVo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoVo userInfo) {
		this.userInfo = userInfo;
	}

	public List<MedalVo> getIncMedalList() {
		return incMedalList;
	}

	public void setIncMedalList(List<MedalVo> incMedalList) {
		this.incMedalList = incMedalList;
	}

	public ArrayList<CommonMessageM> getCommonMessageList() {
		return commonMessageList;
	}

	public void setCommonMessageList(ArrayList<CommonMessageM> commonMessageList) {
		this.commonMessageList = commonMessageList;
	}

	public boolean hasCommonMessage() {
		// Tests only for presence, so an empty list still counts as having messages.
		return commonMessageList != null;
	}

	@JsonIgnore
	public String getOriginalResponse() {
		return originalResponse;
	}

	@JsonIgnore
	public void setOriginalResponse(String originalResponse) {
		this.originalResponse = originalResponse;
	}

	@JsonIgnore
	public void setOptionalData(byte[] optionalData) {
		this.optionalData = optionalData;
	}

	@JsonIgnore
	public JsonResultModel getEmbeddedReturnModel() {
		return embeddedReturnModel;
	}

	@JsonIgnore
	public void setEmbeddedReturnModel(JsonResultModel embeddedReturnModel) {
		this.embeddedReturnModel = embeddedReturnModel;
	}

	@JsonIgnore
	public Header getHeader() {
		return header;
	}

	@JsonIgnore
	public void setHeader(Header header) {
		this.header = header;
	}

	@JsonIgnore
	public boolean isResEncrypted() {
		return resEncrypted;
	}

	@JsonIgnore
	public void setResEncrypted(boolean resEncrypted) {
		this.resEncrypted = resEncrypted;
	}

	@JsonIgnore
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	@JsonIgnore
	public void setReceiveClientTime(long receiveClientTime) {
		this.receiveClientTime = receiveClientTime;
	}

	/**
	 * A failure that never came from the server: a request interrupted or timed out on the client
	 * has no server time.
	 */
	@JsonIgnore
	public boolean isInterruptError() {
		// Both parts are needed: a server error still carries its time, so a failure with any
		// nonzero time gives false, while a client-made failure keeps time at its default 0 and
		// gives true.
		return !success && time == 0;
	}
}
