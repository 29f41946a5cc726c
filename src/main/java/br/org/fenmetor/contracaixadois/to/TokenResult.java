/*
 * Gson fills the two fields from the reply's snake_case keys through @SerializedName. Any other
 * keys in the reply are ignored.
 */
package br.org.fenmetor.contracaixadois.to;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The OAuth 2 client-credentials reply of the token endpoint.
 */
public class TokenResult implements Serializable {

	@SerializedName("access_token")
	public String AccessToken;

	@SerializedName("token_type")
	public String TokenType;

}
