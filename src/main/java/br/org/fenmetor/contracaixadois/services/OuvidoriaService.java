/*
 * Declares the ouvidoria REST API for checking the service, reading and creating occurrences and
 * attaching files to them. Every call passes through AuthenticatorInterceptor, which adds a token
 * with scope ouvidoria. Bodies are converted by the listed converters, tried in order.
 */
package br.org.fenmetor.contracaixadois.services;

import br.org.fenmetor.contracaixadois.to.PingResult;
import br.org.fenmetor.contracaixadois.to.TOOcorrencia;

import org.androidannotations.rest.spring.annotations.Accept;
import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Header;
import org.androidannotations.rest.spring.annotations.Headers;
import org.androidannotations.rest.spring.annotations.Part;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.RequiresHeader;
import org.androidannotations.rest.spring.annotations.Rest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

@Rest(
        rootUrl = "https://www5.central.example/centralservice/api/ouvidoria"
        ,converters = { CustomGsonHttpMessageConverter.class, FormHttpMessageConverter.class, StringHttpMessageConverter.class }
        ,interceptors = { AuthenticatorInterceptor.class }
)
public interface OuvidoriaService {

    @Get("/ping")
    PingResult ping();

    // The id fills the {idtOcr} template, so id 42 requests /ocurrence?idtOcr=42 and expects JSON.
    @Get("/ocurrence?idtOcr={idtOcr}")
    @Accept("application/json")
    ResponseEntity<TOOcorrencia> getOcurrence(@Path Integer idtOcr);

    // The server's reply is read as an Integer and returned together with its status and headers.
    @Post("/add-ocurrence")
    @Accept("multipart/form-data")
    ResponseEntity<Integer> addOcurrence(@Body TOOcorrencia model);

    // The metadata travels as query values and the file as a multipart part named file; idtMovOcr
    // 7, nomeArqv foto, tamanho 2048 and extensao jpg give
    // /send-attach?idtMovOcr=7&nomeArqv=foto&tamanho=2048&extensao=jpg.
    @Post("/send-attach?idtMovOcr={idtMovOcr}" +
            "&nomeArqv={nomeArqv}" +
            "&tamanho={tamanho}" +
            "&extensao={extensao}")
    @Accept("multipart/form-data")
    @Headers(@Header(name = "Content-Type", value = "multipart/form-data"))
    @RequiresHeader("Content-Type")
    void sendAttach(@Path int idtMovOcr, @Path String nomeArqv, @Path long tamanho, @Path String extensao, @Part FileSystemResource file);
}
