/*
 * Adds authentication to each outgoing request of the REST clients it is registered on. It picks a
 * token scope from the request URL and fetches a fresh token from TokenService for that scope on
 * every call. It then sets the User-Agent and Authorization headers before passing the request on.
 */
package br.org.fenmetor.contracaixadois.services;

import br.org.fenmetor.contracaixadois.BuildConfig;
import br.org.fenmetor.contracaixadois.to.TokenResult;

import java.io.IOException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean
public class AuthenticatorInterceptor implements ClientHttpRequestInterceptor {

    public static String GRANT_TYPE = "client_credentials";

	@RestService
    TokenService tokenService;

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // The token scope depends on which API the request targets
        String escopo = "";
        // The ouvidoria test runs first, so a URL containing both paths gets that scope; a URL
        // containing neither sends an empty scope.
        if(request.getURI().toString().contains("/api/ouvidoria"))
            escopo = "ouvidoria";
        else if(request.getURI().toString().contains("/api/util"))
            escopo = "util";

        TokenResult tokenResult = tokenService.getToken(
                BuildConfig.CLIENT_ID,
                BuildConfig.CLIENT_SECRET,
                escopo,
                GRANT_TYPE);

        HttpHeaders headers = request.getHeaders();

        headers.add("User-Agent", "Android");

        // Without a token the request still proceeds, only without an Authorization header; with
        // TokenType "Bearer" and token "abc" the header is "Bearer abc".
        if (tokenResult != null)
            headers.add("Authorization", String.format("%s %s", tokenResult.TokenType, tokenResult.AccessToken));

		return execution.execute(request, body);
	}

}
