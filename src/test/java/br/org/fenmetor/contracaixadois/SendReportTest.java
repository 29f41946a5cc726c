/*
 * Sends complete reports to CentralServiceStub and checks what it stored. The tests cover the
 * occurrence fields, the confirmation mail, the protocol and confirmation shown, the error toasts
 * when the token endpoint or the add call fails, and which token scope the request interceptor
 * asks for per URL. The stub is emptied before each test, and settle waits until the background
 * send and its UI updates are done.
 */
package br.org.fenmetor.contracaixadois;

import static br.org.fenmetor.contracaixadois.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import br.org.fenmetor.contracaixadois.services.AuthenticatorInterceptor_;
import br.org.fenmetor.contracaixadois.services.OuvidoriaService_;

import centralservice.CentralServiceStub;

import com.google.gson.JsonObject;

import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class SendReportTest {

    private CentralServiceStub stub;

    @Before
    public void clearServer() throws Exception {
        stub = stub();
    }

    @Test
    public void aValidReportIsAddedAndItsProtocolShown() throws Exception {
        // Two rounds against the same stub show that each send adds one occurrence, keyed by the
        // protocol number shown on screen.
        for (int round = 1; round <= 2; round++) {
            OcurrenceActivity_ activity = openForm();
            fillValidForm(activity);

            activity.findViewById(R.id.btnSend).performClick();
            settle();

            assertEquals(round, stub.ocurrences.size());
            JsonObject ocr = stub.ocurrences.get(Integer.valueOf(activity.lblProtocolo.getText().toString()));
            // The CPF is sent without its mask. The phone typed as 11987654321 is split into DDD
            // 11 and number 987654321.
            assertEquals("52998224725", ocr.get("CPF_CNPJ").getAsString());
            assertEquals("Maria Souza", ocr.get("Nome").getAsString());
            assertEquals("11", ocr.get("DDD").getAsString());
            assertEquals("987654321", ocr.get("Telefone").getAsString());
            assertEquals("F", ocr.get("Sexo").getAsString());
            // These ids belong to the lookup rows that fillValidForm picks: Professor, Campinas
            // and Brasil.
            assertEquals(6, ocr.get("IdtOcup").getAsInt());
            assertEquals(2, ocr.get("CodiCidd").getAsInt());
            assertEquals(1, ocr.get("CodiPais").getAsInt());
            assertEquals(TipoPessoa.FISICA.intValue(), ocr.get("IdtTipoPessoa").getAsInt());
            assertEquals(Constants.ASSUNTO_OCORRENCIA_ID.intValue(), ocr.get("IdtAssu").getAsInt());
            assertEquals(Constants.ORGANIZACAO_ID.intValue(), ocr.get("IdenOgan").getAsInt());
            assertEquals("Um e-mail de confirmação foi enviado para: maria@example.com", activity.lblConfirmEmail.getText().toString());
            // On success the form's scroll view is hidden.
            assertEquals(View.GONE, activity.scroll.getVisibility());
        }
    }

    @Test
    public void theConfirmationMailCarriesNameAndProtocol() throws Exception {
        OcurrenceActivity_ activity = openForm();
        fillValidForm(activity);

        activity.findViewById(R.id.btnSend).performClick();
        settle();

        // The stub records each mail request it receives, and this test sent one.
        JsonObject mail = stub.mails.get(0);
        assertEquals("maria@example.com", mail.get("MailTo").getAsString());
        String body = mail.get("BodyMessage").getAsString();
        assertTrue(body, body.contains("Maria Souza") && body.contains(activity.lblProtocolo.getText().toString()));
    }

    @Test
    public void pingAnswersTheServersSuccess() throws Exception {
        OcurrenceActivity_ activity = openForm();
        // Calls the generated service directly, outside the form.
        assertTrue(new OuvidoriaService_(activity).ping().Success);
    }

    @Test
    public void aRefusedTokenOrAServerErrorEndsInAToast() throws Exception {
        // Each row names the stub path to fail, the HTTP status it returns and the toast expected.
        String[][] failures = { { "connect/token/", "400", "Erro ao enviar dados: 400 Bad Request" },
                { "api/ouvidoria/add-ocurrence", "500", "Erro ao enviar dados: 500 Internal Server Error" } };
        for (String[] failure : failures) {
            OcurrenceActivity_ activity = openForm();
            fillValidForm(activity);
            // The earlier row's failure stays set until here, after the form has opened and been
            // filled. Then only this row's failure is set.
            stub.failures.clear();
            stub.failures.put(failure[0], Integer.valueOf(failure[1]));

            activity.findViewById(R.id.btnSend).performClick();
            settle();

            assertEquals(failure[2], ShadowToast.getTextOfLatestToast());
            // Either failure ends the send, with no confirmation layout and nothing stored.
            assertEquals(View.GONE, activity.layConfirm.getVisibility());
            assertTrue(stub.ocurrences.isEmpty());
        }
    }

    @Test
    public void theInterceptorSendsATokenForTheScopeOfTheUrl() throws Exception {
        // The interceptor is taken through its generated getInstance_. For each URL it must get a
        // token from the stub for the scope named by the path after api/, and an empty scope for
        // any other path.
        AuthenticatorInterceptor_ interceptor = AuthenticatorInterceptor_.getInstance_(RuntimeEnvironment.getApplication());
        String[][] scopes = { { "api/ouvidoria/ping", "ouvidoria" }, { "api/util/send-mail", "util" }, { "other", "" } };
        for (final String[] scope : scopes) {
            final HttpHeaders headers = new HttpHeaders();
            HttpRequest request = new HttpRequest() {
                public HttpMethod getMethod() { return HttpMethod.GET; }
                public URI getURI() { return URI.create(BuildConfig.SERVICE_SERVER + scope[0]); }
                public HttpHeaders getHeaders() { return headers; }
            };

            // The execution just returns null, because only the headers the interceptor set are
            // checked.
            interceptor.intercept(request, new byte[0], (sent, body) -> null);

            // stub.tokens maps each Authorization value it issued to the scope it was requested
            // for.
            assertEquals(scope[1], stub.tokens.get(headers.getFirst("Authorization")));
        }
    }
}
