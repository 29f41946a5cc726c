/*
 * Implements OuvidoriaService on a Spring RestTemplate whose base URL is
 * BuildConfig.SERVICE_SERVER plus api/ouvidoria. The constructor fixes the converter list and
 * registers an AuthenticatorInterceptor, so each method only builds headers, body and URL
 * variables before calling exchange. The interceptor then adds the token on the way out. No error
 * handler is set, so RestTemplate's default throws on 4xx and 5xx replies, and callers see
 * failures as exceptions rather than as a status.
 */
package br.org.fenmetor.contracaixadois.services;

import android.content.Context;

import br.org.fenmetor.contracaixadois.BuildConfig;
import br.org.fenmetor.contracaixadois.to.PingResult;
import br.org.fenmetor.contracaixadois.to.TOOcorrencia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public final class OuvidoriaService_ implements OuvidoriaService {
  /**
   * Header overrides consulted by sendAttach; a Content-Type stored here replaces the fixed
   * multipart value.
   */
  private HashMap<String, String> availableHeaders;

  private String rootUrl;

  private RestTemplate restTemplate;

  public OuvidoriaService_(Context context) {
    rootUrl = BuildConfig.SERVICE_SERVER + "api/ouvidoria";
    restTemplate = new RestTemplate();
    // Clearing removes RestTemplate's default converters, so only the three added below exist, and
    // RestTemplate tries them in this order when reading or writing a body.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new CustomGsonHttpMessageConverter());
    restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
    // A fresh interceptor list holding one interceptor tied to this context, so a new token is
    // requested for every call made through this client.
    restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
    restTemplate.getInterceptors().add(AuthenticatorInterceptor_.getInstance_(context));
    availableHeaders = new HashMap<String, String>();
  }

  @Override
  public ResponseEntity<TOOcorrencia> getOcurrence(Integer idtOcr) {
    HttpHeaders httpHeaders = new HttpHeaders();
    List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
    acceptableMediaTypes.add(MediaType.parseMediaType("application/json"));
    httpHeaders.setAccept(acceptableMediaTypes);
    HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
    HashMap<String, Object> urlVariables = new HashMap<String, Object>();
    urlVariables.put("idtOcr", idtOcr);
    return restTemplate.exchange(rootUrl + "/ocurrence?idtOcr={idtOcr}", HttpMethod.GET, requestEntity, TOOcorrencia.class, urlVariables);
  }

  @Override
  public PingResult ping() {
    // The request carries no entity, so no Accept header is set here, and only the parsed body is
    // returned while the status is dropped.
    return restTemplate.exchange(rootUrl + "/ping", HttpMethod.GET, null, PingResult.class).getBody();
  }

  @Override
  public ResponseEntity<Integer> addOcurrence(TOOcorrencia model) {
    HttpHeaders httpHeaders = new HttpHeaders();
    List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
    acceptableMediaTypes.add(MediaType.parseMediaType("multipart/form-data"));
    httpHeaders.setAccept(acceptableMediaTypes);
    // The model is written by the first registered converter that accepts TOOcorrencia, while the
    // Accept header asks for multipart/form-data.
    HttpEntity<TOOcorrencia> requestEntity = new HttpEntity<TOOcorrencia>(model, httpHeaders);
    return restTemplate.exchange(rootUrl + "/add-ocurrence", HttpMethod.POST, requestEntity, Integer.class);
  }

  @Override
  public void sendAttach(int idtMovOcr, String nomeArqv, long tamanho, String extensao, FileSystemResource file) {
    HttpHeaders httpHeaders = new HttpHeaders();
    List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
    acceptableMediaTypes.add(MediaType.parseMediaType("multipart/form-data"));
    httpHeaders.setAccept(acceptableMediaTypes);
    httpHeaders.set("Content-Type", "multipart/form-data");
    if (availableHeaders.containsKey("Content-Type")) {
      httpHeaders.set("Content-Type", availableHeaders.get("Content-Type"));
    }
    MultiValueMap<String, Object> multiValueMap = new LinkedMultiValueMap<String, Object>();
    // FormHttpMessageConverter writes this map as a multipart body, with the file resource under
    // the part name file.
    multiValueMap.add("file", file);
    HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(multiValueMap, httpHeaders);
    HashMap<String, Object> urlVariables = new HashMap<String, Object>();
    urlVariables.put("extensao", extensao);
    urlVariables.put("idtMovOcr", idtMovOcr);
    urlVariables.put("tamanho", tamanho);
    urlVariables.put("nomeArqv", nomeArqv);
    // RestTemplate expands and encodes the four template variables from the map by name, and the
    // null response type means the reply body is not read.
    restTemplate.exchange(rootUrl + "/send-attach?idtMovOcr={idtMovOcr}&nomeArqv={nomeArqv}&tamanho={tamanho}&extensao={extensao}", HttpMethod.POST, requestEntity, (Class<Void>) null, urlVariables);
  }
}
