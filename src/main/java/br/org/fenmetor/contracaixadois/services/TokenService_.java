/*
 * Implements TokenService by posting the credentials as a URL-encoded form to connect/token under
 * BuildConfig.SERVICE_SERVER and reading the JSON reply into a TokenResult. Its RestTemplate has
 * no interceptors, which keeps token requests from recursing through AuthenticatorInterceptor.
 */
package br.org.fenmetor.contracaixadois.services;

import android.content.Context;

import br.org.fenmetor.contracaixadois.BuildConfig;
import br.org.fenmetor.contracaixadois.to.TokenResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class TokenService_ implements TokenService {
  private String rootUrl;

  private RestTemplate restTemplate;

  public TokenService_(Context context) {
    rootUrl = BuildConfig.SERVICE_SERVER;
    restTemplate = new RestTemplate();
    restTemplate.getMessageConverters().clear();
    // Order matters for writing: Gson comes first but only writes JSON media types, so the
    // explicit form Content-Type below makes RestTemplate fall through to FormHttpMessageConverter
    // for the request, while Gson reads the JSON reply.
    restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
  }

  @Override
  public TokenResult getToken(String clientId, String clientSecret, String scope, String grantType) {
    HttpHeaders httpHeaders = new HttpHeaders();
    List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
    acceptableMediaTypes.add(MediaType.parseMediaType("application/json"));
    httpHeaders.setAccept(acceptableMediaTypes);
    httpHeaders.set("Content-Type", "application/x-www-form-urlencoded");
    MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
    // Fields are written as URL-encoded name=value pairs in the order added, e.g.
    // grant_type=client_credentials&scope=util followed by the secret and the id.
    multiValueMap.add("grant_type", grantType);
    multiValueMap.add("scope", scope);
    multiValueMap.add("client_secret", clientSecret);
    multiValueMap.add("client_id", clientId);
    HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(multiValueMap, httpHeaders);
    // Only the body is returned; it is null when the reply has no content, which
    // AuthenticatorInterceptor treats as having no token.
    return restTemplate.exchange(rootUrl + "/connect/token/", HttpMethod.POST, requestEntity, TokenResult.class).getBody();
  }
}
