/*
 * Declares the token endpoint: a form-encoded POST of client id, secret, scope and grant type that
 * expects a JSON TokenResult. It registers no interceptor, so fetching a token never triggers
 * AuthenticatorInterceptor again.
 */
package br.org.fenmetor.contracaixadois.services;

import br.org.fenmetor.contracaixadois.to.TokenResult;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Field;
import org.androidannotations.rest.spring.annotations.Header;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

@Rest(
        rootUrl = "https://www5.central.example/centralservice/"
        ,converters = {GsonHttpMessageConverter.class, FormHttpMessageConverter.class }
)
public interface TokenService {

    // Each @Field becomes one form field under the given name, for example scope=ouvidoria with
    // grant_type=client_credentials when called from AuthenticatorInterceptor.
    @Post("/connect/token/")
    @Header(name = "Content-Type", value = "application/x-www-form-urlencoded")
    @Accept("application/json")
    TokenResult getToken(@Field("client_id") String clientId,
                         @Field("client_secret") String clientSecret,
                         @Field("scope") String scope,
                         @Field("grant_type") String grantType);
}
