/*
 * Covers the occurrence form without sending it. The tests check the lookup lists filled on open,
 * the state and city spinners reacting to country and state, the input masks, the order of
 * validation checks, the no-network path, storage permission handling with the temp folder, and
 * closing the screen. Every test opens a fresh activity through TestSupport.openForm, which waits
 * until the lookups are loaded.
 */
package br.org.fenmetor.contracaixadois;

import static br.org.fenmetor.contracaixadois.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcurrenceActivityTest {

    @Test
    public void opensTheFormWithItsLookupLists() throws Exception {
        OcurrenceActivity_ activity = openForm();

        assertNotNull(activity.getSupportActionBar());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Selecione a profissão...", activity.spnProfissao.getSelectedItem().toString());
        // The counts include the hint row at position zero, which is also the item selected on
        // open.
        assertEquals(8, count(activity.spnProfissao));
        assertEquals("Brasil", activity.spnPais.getSelectedItem().toString());
        assertEquals("Selecione o estado...", activity.spnUf.getSelectedItem().toString());
        assertEquals(28, count(activity.spnUf));
        // Cities stay hidden until a state is chosen.
        assertEquals(View.GONE, activity.spnCidade.getVisibility());
    }

    @Test
    public void choosingAStateShowsItsCitiesAndAnotherCountryReplacesTheStates() throws Exception {
        OcurrenceActivity_ activity = openForm();

        select(activity.spnUf, "RJ - Rio de Janeiro");
        settle();
        assertEquals(View.VISIBLE, activity.spnCidade.getVisibility());
        // The city list is the hint followed by that state's cities.
        assertEquals(Arrays.asList("Selecione a cidade...", "Niterói", "Rio de Janeiro"), items(activity.spnCidade));

        select(activity.spnPais, "Argentina");
        settle();
        // A country other than Brasil replaces the state list with its own. The city spinner is
        // hidden and also loses its adapter.
        assertEquals(Arrays.asList("Selecione o estado...", "Buenos Aires", "Córdoba"), items(activity.spnUf));
        assertEquals(View.GONE, activity.spnCidade.getVisibility());
        assertNull(activity.spnCidade.getAdapter());
    }

    @Test
    public void typedCpfAndPhoneAreMasked() throws Exception {
        OcurrenceActivity_ activity = openForm();

        // Appending one character at a time runs the mask listener on every change, as typing
        // does. The expected texts are the masks' output.
        for (char c : "52998224725".toCharArray())
            activity.txtCpf.append(String.valueOf(c));
        for (char c : "11987654321".toCharArray())
            activity.txtTelefone.append(String.valueOf(c));

        assertEquals("529.982.247-25", activity.txtCpf.getText().toString());
        assertEquals("(11)9876-54321", activity.txtTelefone.getText().toString());
    }

    @Test
    public void sendWithAMistakeToastsTheFirstFailingCheck() throws Exception {
        OcurrenceActivity_ activity = openForm();
        fillValidForm(activity);
        // Two fields are wrong, but the CPF check comes first, so only its toast shows and focus
        // moves to that field.
        activity.txtCpf.setText("529.982.247-24");
        activity.txtNome.setText("");

        activity.findViewById(R.id.btnSend).performClick();

        assertEquals("CPF inválido", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.txtCpf.isFocused());
    }

    @Test
    public void sendWithoutANetworkWarnsAndSendsNothing() throws Exception {
        OcurrenceActivity_ activity = openForm();
        fillValidForm(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form warns without sending, and the progress dialog is not
        // left open.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.btnSend).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Verifique sua conexão com a Internet!"));
        assertFalse(activity.progress.isShowing());
    }

    @Test
    public void grantedStoragePermissionsEmptyTheTempFolder() throws Exception {
        // A file left in temp before the form opens must be deleted when the permissions are
        // already granted, while the folder itself stays.
        File temp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp");
        temp.mkdirs();
        File old = new File(temp, "old.mp4");
        assertTrue(old.createNewFile());
        grantStorage();

        openForm();

        assertTrue(temp.isDirectory());
        assertFalse(old.exists());
    }

    @Test
    public void missingStoragePermissionsAreRequested() throws Exception {
        OcurrenceActivity_ activity = openForm();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without a grant the form asks for both storage permissions with request code 1050 and
        // still creates the temp folder.
        assertEquals(1050, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        assertTrue(new File(activity.getFilesDir(), "temp").isDirectory());
    }

    @Test
    public void returnAndTheUpArrowCloseTheScreen() throws Exception {
        OcurrenceActivity_ activity = openForm();
        activity.findViewById(R.id.btnReturn).performClick();
        assertTrue(activity.isFinishing());

        activity = openForm();
        // android.R.id.home is the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checksRunInTheFormsOrder() throws Exception {
        OcurrenceActivity_ activity = openForm();
        // A nine-digit phone is set first, so the phone check fails once the checks reach it. The
        // ten-digit 1198765432 later passes.
        activity.txtTelefone.setText("119876543");
        assertToastOnSend(activity, "Selecione a profissão");
        activity.spnProfissao.setSelection(1);
        assertToastOnSend(activity, "CPF inválido");
        // Eleven equal digits are refused like a wrong check digit.
        activity.txtCpf.setText("11111111111");
        assertToastOnSend(activity, "CPF inválido");
        activity.txtCpf.setText("52998224725");
        assertToastOnSend(activity, "Informe o nome");
        activity.txtNome.setText("Ana");
        assertToastOnSend(activity, "E-mail inválido");
        activity.txtEmail.setText("ana@example.com");
        assertToastOnSend(activity, "Selecione o estado");
        select(activity.spnUf, "SP - São Paulo");
        // select has loaded the cities of SP, but the city spinner still shows its hint.
        assertToastOnSend(activity, "Selecione a cidade");
        settle();
        activity.spnCidade.setSelection(1);
        assertToastOnSend(activity, "Telefone inválido");
        activity.txtTelefone.setText("1198765432");
        assertToastOnSend(activity, "Informe o relato");
        activity.txtRelato.setText("Relato");
        assertToastOnSend(activity, "Informe o sexo");
    }

    /**
     * There is no settle here, because a failing check toasts on the click itself.
     */
    private static void assertToastOnSend(OcurrenceActivity_ activity, String message) {
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every adapter entry as text, in adapter order.
     */
    private static java.util.List<String> items(android.widget.Spinner spinner) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            list.add(spinner.getAdapter().getItem(i).toString());
        return list;
    }
}
