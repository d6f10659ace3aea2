/*
 * Builds a login request from a phone number, a verification code and a Device that is created
 * from the Context when the object is constructed.
 */
package my.com.pelviza.android.callertune.model;

import android.content.Context;

import com.google.gson.Gson;

public class Login {
	private String PhoneNumber;
	private String VerificationCode;
	private final Device Device;
	
	public Login(Context context) {
		this.Device = new Device(context);
	}
	
	public String getPhoneNumber() {
		return PhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.PhoneNumber = phoneNumber;
	}
	public Login withPhoneNumber(String phoneNumber) {
		this.PhoneNumber = phoneNumber;
		return this;
	}
	
	public String getVerificationCode() {
		return VerificationCode;
	}
	public void setVerificationCode(String verificationCode) {
		this.VerificationCode = verificationCode;
	}
	public Login withVerificationCode(String verificationCode) {
		this.VerificationCode = verificationCode;
		return this;
	}
	
	/**
	 * Gson writes the nested Device under the key Device and by default leaves out a phone number
	 * or code that is still null.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
