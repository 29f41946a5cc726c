/*
 * Implements UtilService on a RestTemplate rooted at BuildConfig.SERVICE_SERVER plus api/util,
 * with the same converter order and authentication interceptor as the ouvidoria client. sendMail
 * posts the model with no extra headers, so the body converter is chosen by the model's type and
 * the first matching converter wins.
 */
package br.org.fenmetor.contracaixadois.services;

import android.content.Context;

import br.org.fenmetor.contracaixadois.BuildConfig;
import br.org.fenmetor.contracaixadois.to.TOMail;

import java.util.ArrayList;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class UtilService_ implements UtilService {
  private String rootUrl;

  private RestTemplate restTemplate;

  public UtilService_(Context context) {
    rootUrl = BuildConfig.SERVICE_SERVER + "api/util";
    restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new CustomGsonHttpMessageConverter());
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
    restTemplate.getInterceptors().add(AuthenticatorInterceptor_.getInstance_(context));
  }

  @Override
  public void sendMail(TOMail model) {
    HttpEntity<TOMail> requestEntity = new HttpEntity<TOMail>(model);
    // The null response class tells RestTemplate not to read the reply; error statuses still raise
    // an exception from the default error handler.
    restTemplate.exchange(rootUrl + "/send-mail", HttpMethod.POST, requestEntity, (Class<Void>) null);
  }
}
