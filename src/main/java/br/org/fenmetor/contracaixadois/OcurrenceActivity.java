/*
 * Runs a form screen that collects a report (profession, personal data, country, state and city,
 * phone, account text, sex and one optional media file), checks it, and submits it through the
 * REST services. The location spinners form a chain: each loader queries its database on a
 * background thread and hands the rows to a matching fill method on the UI thread, which rebuilds
 * that spinner and resets the ones below it. On submit, a background task creates the occurrence,
 * reads it back, uploads the attachment, emails a confirmation and then switches to the
 * confirmation layout. Picking media sets selectedFile after a size check, and a picked video is
 * first compressed with ffmpeg into a temp folder. The list fields behind the spinners,
 * selectedFile and the single progress dialog are state shared across these paths.
 */
package br.org.fenmetor.contracaixadois;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;
import br.org.fenmetor.contracaixadois.db.CorreiosDatabase;
import br.org.fenmetor.contracaixadois.db.OuvidoriaDatabase;
import br.org.fenmetor.contracaixadois.db.entities.Cidade;
import br.org.fenmetor.contracaixadois.db.entities.Ocupacao;
import br.org.fenmetor.contracaixadois.db.entities.Pais;
import br.org.fenmetor.contracaixadois.db.entities.Uf;
import br.org.fenmetor.contracaixadois.services.OuvidoriaService;
import br.org.fenmetor.contracaixadois.services.UtilService;
import br.org.fenmetor.contracaixadois.to.TOMail;
import br.org.fenmetor.contracaixadois.to.TOOcorrencia;

import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.netcompss.loader.LoadJNI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;
import org.apache.commons.io.FilenameUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.ResponseEntity;

/**
 * AndroidAnnotations generates a subclass of this activity that wires the annotated views, clicks
 * and threads, so that generated subclass is the one to launch.
 */
@EActivity
public class OcurrenceActivity extends AppCompatActivity {

    /**
     * Request codes for the three pickers. fileSelected also takes them to mark which button is
     * highlighted, and any other value clears the selection.
     */
    final int RESULT_CODE_IMAGE = 1058;
    final int RESULT_CODE_VIDEO = 1059;
    final int RESULT_CODE_AUDIO = 1060;

    /**
     * One dialog is shared by sending and by video compression, and is created once in onCreate.
     */
    ProgressDialog progress;
    /**
     * Position of the entry named Brasil in the country spinner, set by fillCountries when that
     * entry is found.
     */
    Integer brazilIx;
    /**
     * Full path of the file to attach. It is set from the picker result, replaced by the
     * compressed output for videos, cleared by fileSelected on a rejected pick, and read by
     * sendData.
     */
    String selectedFile;

    @RestService
    UtilService utilService;

    @RestService
    OuvidoriaService ouvidoriaService;

    @ViewById
    EditText txtCpf, txtNome, txtRg, txtOrgaoEmissor, txtEmail, txtTelefone, txtRelato;

    @ViewById
    Spinner spnProfissao, spnPais, spnUf, spnCidade;

    @ViewById
    RadioButton rbSexoMasculino, rbSexoFeminino;

    @ViewById
    Button btnPickImage, btnPickVideo, btnPickAudio;

    @ViewById
    ScrollView scroll;

    @ViewById
    RelativeLayout layConfirm;

    @ViewById
    TextView lblConfirmEmail, lblProtocolo;

    @ViewById
    CheckBox chkMais60, chkPortadorDeficiencia;

    /**
     * Created in init. _db supplies countries, states and cities, and _oDb supplies occupations.
     */
    CorreiosDatabase _db;
    OuvidoriaDatabase _oDb;

    /**
     * Each list is the same object that backs its spinner's adapter, placeholder included, so a
     * spinner position can index the list directly. Only countries get no placeholder.
     */
    List<Cidade> cidadeList;
    List<Uf> ufList;
    List<Pais> paisList;
    List<Ocupacao> ocupacaoList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets icon font references in layouts and text be resolved for
        // this activity.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate because an inflater accepts only one
        // factory and AppCompat sets its own during onCreate. Passing getDelegate keeps
        // AppCompat's view substitution working underneath.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocurrence);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = new ProgressDialog(this);

        // Besides asking for storage access, this prepares the temp folder that compressVideo
        // writes into.
        checkPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @AfterViews
    void init() {
        // The mask inserts separators as digits are typed, so 12345678901 displays as
        // 123.456.789-01. btnSend strips them out again.
        MaskEditTextChangedListener maskCpf = new MaskEditTextChangedListener("###.###.###-##", txtCpf);
        txtCpf.addTextChangedListener(maskCpf);

        MaskEditTextChangedListener maskPhone = new MaskEditTextChangedListener("(##)####-#####", txtTelefone);
        txtTelefone.addTextChangedListener(maskPhone);

        // The city spinner stays hidden until a state is chosen and fillCities shows it.
        spnCidade.setVisibility(View.GONE);

        _db = new CorreiosDatabase(this);
        _oDb = new OuvidoriaDatabase(this);
        // Both loads run on background threads, so the occupation and country spinners may fill in
        // either order.
        loadOccupations();
        loadCountries();
    }

    @Background
    public void loadOccupations() {
        // Each loader runs its query off the UI thread and passes the rows to the matching
        // @UiThread fill method.
        fillOccupations(_oDb.getOccupations());
    }

    @Background
    public void loadCountries() {
        fillCountries(_db.getCountries());
    }

    @Background
    public void loadUfs(int codiPais) {
        fillUfs(_db.getUfs(codiPais));
    }

    @Background
    public void loadCities(int codiUf) {
        fillCities(_db.getCities(codiUf));
    }

    @UiThread
    public void fillOccupations(List<Ocupacao> occupations) {
        // The placeholder has id 0, which btnSend's idtOcup <= 0 check rejects. This needs the
        // list returned by getOccupations to accept add.
        occupations.add(0, new Ocupacao((byte) 0, "Selecione a profissão..."));
        ArrayAdapter<Ocupacao> dataAdapter = new ArrayAdapter<Ocupacao>(this, android.R.layout.simple_spinner_dropdown_item, occupations);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnProfissao.setAdapter(dataAdapter);
        spnProfissao.setSelection(0);
        // The list is stored only after the placeholder is inserted, so list indexes match spinner
        // positions.
        ocupacaoList = occupations;
    }

    @UiThread
    public void fillCountries(List<Pais> countries) {
        ArrayAdapter<Pais> dataAdapter = new ArrayAdapter<Pais>(this, android.R.layout.simple_spinner_dropdown_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnPais.setAdapter(dataAdapter);
        // A new country list empties the state and city spinners until loadUfs delivers states.
        spnUf.setAdapter(null);
        spnCidade.setAdapter(null);
        spnCidade.setVisibility(View.GONE);
        paisList = countries;

        int i = 0;
        // Stops at the first case-insensitive match of Brasil, selects it and loads its states. If
        // no entry matches, nothing is selected or loaded here and brazilIx stays null.
        for (Pais p : countries) {
            if (p.NomePais.equalsIgnoreCase("Brasil")) {
                spnPais.setSelection(i);
                loadUfs(p.CodiPais);
                brazilIx = i;
                break;
            }
            i++;
        }
    }

    @UiThread
    public void fillUfs(List<Uf> ufs) {
        // The placeholder CodiUf of 0 fails btnSend's codiUf <= 0 check and is ignored by
        // spnUf_ItemSelect.
        ufs.add(0, new Uf(0, 0, null, "Selecione o estado..."));
        ArrayAdapter<Uf> dataAdapter = new ArrayAdapter<Uf>(this, android.R.layout.simple_spinner_dropdown_item, ufs);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnUf.setAdapter(dataAdapter);
        spnUf.setSelection(0);
        spnCidade.setAdapter(null);
        spnCidade.setVisibility(View.GONE);
        ufList = ufs;
        // With cidadeList null, btnSend reads codiCidd as 0 and reports that a city must be
        // chosen.
        cidadeList = null;
    }

    @UiThread
    public void fillCities(List<Cidade> cities) {
        // The spinner becomes visible only when a state's cities arrive.
        spnCidade.setVisibility(View.VISIBLE);
        // The placeholder CodiCidd of 0 fails the city check in btnSend.
        cities.add(0, new Cidade(0, 0, "Selecione a cidade..."));
        ArrayAdapter<Cidade> dataAdapter = new ArrayAdapter<Cidade>(this, android.R.layout.simple_spinner_dropdown_item, cities);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCidade.setAdapter(dataAdapter);
        spnCidade.setSelection(0);
        cidadeList = cities;
    }

    @ItemSelect(R.id.spnPais)
    public void spnPais_ItemSelect(boolean selected, Pais payload) {
        // Only a real country (code above 0) triggers a state load. fillUfs then also clears the
        // cities.
        if (selected && payload != null && payload.CodiPais > 0) {
            loadUfs(payload.CodiPais);
        }
    }

    @ItemSelect(R.id.spnUf)
    public void spnUf_ItemSelect(boolean selected, Uf payload) {
        // Choosing the state placeholder (CodiUf 0) loads nothing, and the city spinner keeps
        // whatever it already held.
        if (selected && payload != null && payload.CodiUf > 0) {
            loadCities(payload.CodiUf);
        }
    }

    @Click(R.id.btnSend)
    public void btnSend_Click() {

        // Spinner positions index straight into these lists because each adapter was built on the
        // same list object, with the placeholder at index 0. A list still loading gives 0, which
        // the checks below reject.
        Byte idtOcup = ocupacaoList != null ? ocupacaoList.get(spnProfissao.getSelectedItemPosition()).IdtOcup : 0;
        // Mask characters are removed, so 123.456.789-01 becomes 12345678901.
        String cpf = txtCpf.getText().toString().trim().replaceAll("\\D+", "");
        String nome = txtNome.getText().toString().trim();
        String rg = txtRg.getText().toString().trim();
        String orgaoEmissor = txtOrgaoEmissor.getText().toString().trim();
        String email = txtEmail.getText().toString().trim();

        // Countries have no placeholder and no check below, so this is whatever country is
        // selected.
        Integer codiPais = paisList != null ? paisList.get(spnPais.getSelectedItemPosition()).CodiPais : 0;
        Integer codiUf = ufList != null ? ufList.get(spnUf.getSelectedItemPosition()).CodiUf : 0;
        Integer codiCidd = cidadeList != null ? cidadeList.get(spnCidade.getSelectedItemPosition()).CodiCidd : 0;

        String telefone = txtTelefone.getText().toString().trim().replaceAll("\\D+", "");
        String relato = txtRelato.getText().toString().trim();
        String sexo = rbSexoFeminino.isChecked() ? "F" : rbSexoMasculino.isChecked() ? "M" : "";

        boolean formInvalid = false;
        String errorMessage = "";
        View scrollToView = null;

        // The Byte is unboxed and compared as a signed value, so the placeholder's 0 fails.
        if (idtOcup <= 0 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Selecione a profissão";
            scrollToView = spnProfissao;
        }

        // The length test comes first so that, through the else-if, Helper.isValidCpf only sees
        // 11-digit strings.
        if (cpf.length() != 11 && !formInvalid) {
            formInvalid = true;
            errorMessage = "CPF inválido";
            scrollToView = txtCpf;
        } else if (!Helper.isValidCpf(cpf) && !formInvalid) {
            formInvalid = true;
            errorMessage = "CPF inválido";
            scrollToView = txtCpf;
        }

        // After trimming, the name needs at least three characters.
        if (nome.length() <= 2 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Informe o nome";
            scrollToView = txtNome;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() && !formInvalid) {
            formInvalid = true;
            errorMessage = "E-mail inválido";
            scrollToView = txtEmail;
        }

        if (codiUf <= 0 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Selecione o estado";
            scrollToView = spnUf;
        }

        // This also catches the case where no state has been chosen yet, because cidadeList is
        // then null and codiCidd is 0.
        if (codiCidd <= 0 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Selecione a cidade";
            scrollToView = spnCidade;
        }

        // The phone is optional. If given, it needs at least 10 digits: (11)1234-5678 becomes
        // 1112345678, which has exactly 10.
        if (telefone.length() > 0) {
            if (telefone.length() < 10 && !formInvalid) {
                formInvalid = true;
                errorMessage = "Telefone inválido";
                scrollToView = txtTelefone;
            }
        }

        if (relato.length() == 0 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Informe o relato";
            scrollToView = txtRelato;
        }

        // No scroll target is set for this check, so only the toast appears.
        if (sexo.length() == 0 && !formInvalid) {
            formInvalid = true;
            errorMessage = "Informe o sexo";
        }

        if (formInvalid) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            if (scrollToView != null) {
                // Scrolls the form to the failing field's top offset and focuses it.
                scroll.smoothScrollTo(0, scrollToView.getTop());
                scrollToView.requestFocusFromTouch();
            }
        } else if (Helper.hasInternetConnection(this, true)) {

            // The dialog cannot be cancelled. endProcess dismisses it on both success and
            // failure.
            progress.setTitle("Aguarde");
            progress.setMessage("Enviando dados...");
            progress.setCancelable(false);
            progress.show();

            String ddd = "";
            String tel = "";

            // The first two digits are the area code. For 1112345678, ddd is 11 and tel is
            // 12345678. With no phone, both stay empty.
            if (telefone.length() > 0) {
                ddd = telefone.substring(0, 2);
                tel = telefone.substring(2);
            }

            // The state code served only for validation. The model carries the country and the
            // city.
            sendData(idtOcup, cpf, nome, rg, orgaoEmissor, email, codiPais, codiCidd, ddd, tel, relato, sexo, chkMais60.isChecked(), chkPortadorDeficiencia.isChecked());
        }
    }

    @Background
    void sendData(Byte idtOcup, String cpf, String nome, String rg, String orgaoEmissor, String email,
                  Integer codiPais, Integer codiCidd, String ddd, String telefone, String relato, String sexo, Boolean mais60, Boolean portDef) {

        PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running if the screen turns off during the network
        // calls.
        PowerManager.WakeLock wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wakeLock.acquire();

        try {
            TOOcorrencia model = new TOOcorrencia();
            model.IdtOcup = idtOcup;
            model.CPF_CNPJ = cpf;
            model.Nome = nome;
            model.Rg = rg;
            model.OrgaoEmissor = orgaoEmissor;
            model.EMAIL = email;
            model.CodiPais = codiPais;
            model.CodiCidd = codiCidd;
            model.DDD = ddd;
            model.Telefone = telefone;
            model.Relato = relato;
            model.Sexo = sexo;
            model.Mais60 = mais60;
            model.PortDef = portDef;

            // The classification fields come from fixed constants, not from the form.
            model.IdtTipoPessoa = TipoPessoa.FISICA;
            model.IdtTipoOcr = Constants.TIPO_OCORRENCIA_ID;
            model.IdtAssu = Constants.ASSUNTO_OCORRENCIA_ID;
            model.IdenOgan = Constants.ORGANIZACAO_ID;
            model.IdtOrigOcr = Constants.ORIGEM_OCORRENCIA_ID;

            // The body holds the new occurrence id. The record is fetched back to obtain its
            // protocol and movements, which the form does not have.
            ResponseEntity<Integer> idtOcrResp = ouvidoriaService.addOcurrence(model);
            ResponseEntity<TOOcorrencia> ocurResp = ouvidoriaService.getOcurrence(idtOcrResp.getBody());
            TOOcorrencia ocr = ocurResp.getBody();

            if(selectedFile != null && selectedFile.length() > 0) {
                // The attachment goes to the last movement of the occurrence
                int idtMovOcr = 0;
                // The loop leaves the id of the last movement. With an empty list, idtMovOcr stays
                // 0.
                for(TOOcorrencia.Movimentacao mov: ocr.Movimentacoes) {
                    idtMovOcr = mov.IdtMovOcr;
                }

                FileSystemResource file = new FileSystemResource(selectedFile);
                // Sends the bare file name, its size in bytes and the upper-cased extension. For
                // /x/clip.mp4, that is clip.mp4 and MP4.
                ouvidoriaService.sendAttach(idtMovOcr, FilenameUtils.getName(selectedFile), file.getFile().length(), FilenameUtils.getExtension(selectedFile).toUpperCase(), file);
            }

            // sendMail catches and prints its own errors, so a mail failure never reaches
            // endProcess or stops the confirmation screen.
            sendMail(ocr);

            endProcess(ocr, null);

        } catch (Exception ex) {
            endProcess(null, ex);
        } finally {
            if(wakeLock.isHeld()) {
                wakeLock.release();
                Log.i("ffmpeg4android", "Wake lock released");
            }
            else
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
        }
    }

    @Background
    void sendMail(TOOcorrencia ocr) {
        try {
            AssetManager am = getAssets();
            BufferedReader r = new BufferedReader(new InputStreamReader(am.open("mail_template.html")));

            StringBuilder html = new StringBuilder();
            String line;
            while((line = r.readLine()) != null) {
                html.append(line);
            }
            r.close();

            // The template's first two %s receive Nome and Protocolo in that order. A literal
            // percent sign in it would have to be written %%, or format throws and the mail is not
            // sent.
            String body = String.format(html.toString(), ocr.Nome, ocr.Protocolo);
            utilService.sendMail(new TOMail(ocr.EMAIL, "Contra o Caixa 2 - Denúncia", body));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @UiThread
    void endProcess(TOOcorrencia ocr, Exception ex) {
        progress.dismiss();
        if(ex == null) {
            lblConfirmEmail.setText(String.format("Um e-mail de confirmação foi enviado para: %s", ocr.EMAIL));
            lblProtocolo.setText(ocr.Protocolo);
            scroll.setVisibility(View.GONE);
            layConfirm.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, String.format("Erro ao enviar dados: %s", ex.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Click(R.id.btnReturn)
    void btnReturn_Click() {
        finish();
    }

    @Click({R.id.btnPickImage, R.id.btnPickVideo, R.id.btnPickAudio})
    void btnPickMedia_Click(View clickedView) {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "Não é possível baixar o arquivo, sem permissão de escrita!", Toast.LENGTH_LONG).show();
        else {
            int cd;
            Intent intent;

            if(clickedView.getId() == R.id.btnPickImage) {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                cd = RESULT_CODE_IMAGE;
            }
            else if (clickedView.getId() == R.id.btnPickVideo) {
                intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                cd = RESULT_CODE_VIDEO;
            }
            else {
                intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.setType("audio/*");
                cd = RESULT_CODE_AUDIO;
            }

            // The request goes out as ACTION_GET_CONTENT, filtered by the MIME type set above,
            // inside a chooser titled Selecione.
            intent.setAction(Intent.ACTION_GET_CONTENT);

            startActivityForResult(Intent.createChooser(intent, "Selecione"), cd);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_CODE_IMAGE || requestCode == RESULT_CODE_VIDEO || requestCode == RESULT_CODE_AUDIO) {
                Uri selectedItem = data.getData();

                selectedFile = FileUtils.getPath(this, selectedItem);

                File file = new File(selectedFile);

                // Videos may be up to 150 × 1024 × 1024 = 157286400 bytes before compression.
                // Images and audio may be up to 70 × 1024 × 1024 = 73400320 bytes.
                if(requestCode == RESULT_CODE_VIDEO) {
                    // 150 MB
                    if (file.length() > 157286400L) {
                        Toast.makeText(this, "Arquivo excede o limite de 150Mb!", Toast.LENGTH_LONG).show();
                        // Passing -1 clears selectedFile and every highlight, so an oversized pick
                        // also drops the previous attachment.
                        fileSelected(-1);
                        return;
                    }
                    else {
                        if (selectedFile != null) {
                            progress.setTitle("Aguarde");
                            progress.setMessage("Comprimindo vídeo...");
                            progress.setCancelable(false);
                            progress.show();
                            // Compression runs in the background and ends in fileSelected, which
                            // hides this dialog.
                            compressVideo(selectedFile);
                        }
                    }
                }
                else {
                    // 70 MB
                    if (file.length() > 73400320L) {
                        Toast.makeText(this, "Arquivo excede o limite de 70Mb!", Toast.LENGTH_LONG).show();
                        fileSelected(-1);
                        return;
                    }

                    fileSelected(requestCode);
                }
            }
        }
    }

    @UiThread
    void fileSelected(int resultCode) {
        if(progress.isShowing())
            progress.hide();

        btnPickImage.setBackgroundResource(R.drawable.media_button);
        btnPickVideo.setBackgroundResource(R.drawable.media_button);
        btnPickAudio.setBackgroundResource(R.drawable.media_button);

        if(resultCode == RESULT_CODE_IMAGE) {
            btnPickImage.setBackgroundResource(R.drawable.media_button_selected);
        }
        else if(resultCode == RESULT_CODE_VIDEO) {
            btnPickVideo.setBackgroundResource(R.drawable.media_button_selected);
        }
        else if(resultCode == RESULT_CODE_AUDIO) {
            btnPickAudio.setBackgroundResource(R.drawable.media_button_selected);
        }
        else {
            selectedFile = null;
        }
    }

    @Background
    void compressVideo(String fileName){

        String name = FilenameUtils.getBaseName(fileName);
        String ext = FilenameUtils.getExtension(fileName);
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");

        PowerManager pMgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
        Log.d("ffmpeg4android", "Acquire wake lock");
        wakeLock.acquire();

        try {
            LoadJNI vk = new LoadJNI();
            String workFolder = String.format("%s/temp", getApplicationContext().getFilesDir().getAbsolutePath());
            String output = String.format("%s/%s%s.%s",workFolder,name,format.format(today),ext);

            // ffmpeg arguments: -y overwrites the output, scale=480:-1 sets the width to 480 and
            // keeps the aspect ratio, -r sets 25 fps, mpeg4 video at 6000k, and audio at 48000
            // bit/s, 2 channels, 22050 Hz. -strict experimental permits experimental encoders.
            String[] complexCommand = {"ffmpeg", "-y", "-i", fileName, "-strict", "experimental", "-vf", "scale=480:-1", "-r", "25", "-vcodec", "mpeg4", "-b", "6000k", "-ab", "48000", "-ac", "2", "-ar", "22050", output};

            // The temp folder passed here is the one checkPermissions creates.
            vk.run(complexCommand, workFolder, getApplicationContext());
            Log.i("compressVideo", "ffmpeg4android finished successfully");

            // The compressed copy replaces the original path, so sendData uploads the smaller
            // file.
            selectedFile = output;
            fileSelected(RESULT_CODE_VIDEO);
        }
        catch (Throwable e) {
            Log.e("compressVideo", "vk run exception.", e);
            // This runs on a background thread, which cannot show a toast itself.
            final String message = String.format("Erro ao comprimir vídeo: %s", e.getLocalizedMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(OcurrenceActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
            // On failure the dialog is hidden and the selection is dropped.
            fileSelected(-1);
        }
        finally {
            if(wakeLock.isHeld()) {
                wakeLock.release();
                Log.i("ffmpeg4android", "Wake lock released");
            }
            else
                Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns it as Base64 in DEFAULT
     * mode, which inserts line breaks. On any error it shows a toast and returns null.
     */
    String fileToBase64(String filePath) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(new File(filePath));

            byte[] buf = new byte[1024];
            int n;
            while (-1 != (n = fis.read(buf))) {
                baos.write(buf, 0, n);
            }

            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (Exception ex) {
            Toast.makeText(this, String.format("Erro ao converter vídeo: %s", ex.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }

        return null;
    }

    /**
     * Requests read and write storage access (request code 1050) if either is missing, and
     * prepares the temp work folder under the app's internal files directory.
     */
    public void checkPermissions() {
        int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        String workFolder = String.format("%s/temp", getApplicationContext().getFilesDir().getAbsolutePath());
        File dir = new File(workFolder);

        if(permissionCheckWrite != PackageManager.PERMISSION_GRANTED || permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
            // The temp folder is only cleared when both permissions were already granted. On the
            // run that asks for them, it is only created, so a video picked after the grant can be
            // compressed.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1050);
            dir.mkdir();
        }
        else {
            // Clear the temporary work folder, or create it
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                // Deletes entries one level deep. A subfolder that still holds files is left in
                // place, because File.delete does not remove a non-empty directory.
                for (int i = 0; i < children.length; i++)
                {
                    new File(dir, children[i]).delete();
                }
            }
            else {
                dir.mkdir();
            }
        }
    }

    /**
     * Looks up the file path in the MediaStore DATA column of the given Uri, choosing the image,
     * video or audio column by request code. It returns the first row's value, or null when the
     * query gives no cursor.
     */
    public String getPath(Uri uri, int resultcode) {
        String result = null;

        String[] proj = new String[1];

        if (resultcode == RESULT_CODE_IMAGE) {
            proj[0] = MediaStore.Images.Media.DATA;
        }
        else if(resultcode == RESULT_CODE_VIDEO) {
            proj[0] = MediaStore.Video.Media.DATA;
        }
        else if(resultcode == RESULT_CODE_AUDIO) {
            proj[0] = MediaStore.Audio.Media.DATA;
        }

        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if(cursor != null) {
            int column_index = 0;

            if (resultcode == RESULT_CODE_IMAGE) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            }
            else if (resultcode == RESULT_CODE_VIDEO) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            }
            else if (resultcode == RESULT_CODE_AUDIO) {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            }

            // Only the first row is read. The Uri is expected to point at a single media item.
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }
}
