/*
 * Declares the util REST API, here a single POST that sends a TOMail model as the request body and
 * ignores the reply. Requests go through AuthenticatorInterceptor, which picks the util scope for
 * URLs containing /api/util.
 */
package br.org.fenmetor.contracaixadois.services;

import br.org.fenmetor.contracaixadois.to.TOMail;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

@Rest(
        rootUrl = "https://www5.central.example/centralservice/api/util"
        ,converters = { CustomGsonHttpMessageConverter.class, FormHttpMessageConverter.class, StringHttpMessageConverter.class }
        ,interceptors = { AuthenticatorInterceptor.class }
)
public interface UtilService {

    @Post("/send-mail")
    void sendMail(@Body TOMail model);
}
