/*
 * Shared by the Robolectric tests. It keeps one CentralServiceStub for the whole run, emptied on
 * request, and installs a fixed thread pool as the AndroidAnnotations background executor. Its
 * settle alternates running the main looper and waiting until that pool and the looper both have
 * no work. openForm, select and fillValidForm build on settle, so lookups loaded in the background
 * are on screen before a test reads them.
 */
package br.org.fenmetor.contracaixadois;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.Spinner;

import centralservice.CentralServiceStub;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the screen as the manifest does and waits for the work it hands to other threads. */
final class TestSupport {

    /**
     * Created once and kept for the run; stub() only empties it.
     */
    private static CentralServiceStub stub;
    /**
     * Owned here so settle can compare its task counts. It has four threads and an unbounded
     * queue.
     */
    private static final ThreadPoolExecutor background = new ThreadPoolExecutor(4, 4, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

    /** The stand-in service, with nothing stored and no failure set by an earlier test. */
    static synchronized CentralServiceStub stub() throws Exception {
        if (stub == null)
            stub = new CentralServiceStub(URI.create(BuildConfig.SERVICE_SERVER));
        stub.ocurrences.clear();
        stub.attachments.clear();
        stub.mails.clear();
        stub.failures.clear();
        return stub;
    }

    static void grantStorage() {
        // Granting on the application makes the activity's permission checks pass from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The form, once occupations, countries and Brasil's states are on screen. */
    static OcurrenceActivity_ openForm() throws Exception {
        // BackgroundExecutor is static, so it is installed again before each activity is built.
        BackgroundExecutor.setExecutor(background);
        // setup takes the activity through create, start and resume.
        OcurrenceActivity_ activity = Robolectric.buildActivity(OcurrenceActivity_.class).setup().get();
        settle();
        return activity;
    }

    static int count(Spinner spinner) {
        return spinner.getAdapter() == null ? 0 : spinner.getAdapter().getCount();
    }

    /** Runs the main looper until neither it nor the background tasks have work left. */
    static void settle() throws InterruptedException {
        // Each pass advances the main looper by 20 ms and sleeps 5 ms of real time so the pool's
        // threads can run. The loop stops once every task submitted to the pool has completed and
        // the looper is idle, or fails after 60 s.
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        } while (background.getCompletedTaskCount() != background.getTaskCount() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    static void select(Spinner spinner, String text) throws Exception {
        // The text must equal the item's toString exactly. Settling after setSelection lets a
        // listener that loads dependent lists finish.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not in the spinner");
    }

    /** Fills every field with valid values, Campinas (SP) chosen as the city. */
    static void fillValidForm(OcurrenceActivity_ activity) throws Exception {
        select(activity.spnProfissao, "Professor");
        activity.txtCpf.setText("529.982.247-25");
        activity.txtNome.setText("Maria Souza");
        activity.txtRg.setText("123456");
        activity.txtOrgaoEmissor.setText("SSP");
        activity.txtEmail.setText("maria@example.com");
        select(activity.spnUf, "SP - São Paulo");
        // The state was selected and settled first, so the city list holding Campinas is already
        // loaded.
        select(activity.spnCidade, "Campinas");
        activity.txtTelefone.setText("11987654321");
        activity.txtRelato.setText("Pagamento por fora na campanha.");
        activity.rbSexoFeminino.setChecked(true);
    }
}
