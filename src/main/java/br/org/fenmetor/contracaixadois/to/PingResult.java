/*
 * Carries a ping response's success flag, which Gson reads from the JSON key "success".
 */
package br.org.fenmetor.contracaixadois.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PingResult implements Serializable {
	
	@SerializedName("success")
	public boolean Success;

}
