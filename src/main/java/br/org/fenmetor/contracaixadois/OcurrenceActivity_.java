/*
 * Subclass of OcurrenceActivity that binds the layout's views, creates its services, wires click
 * and selection listeners, and moves the base class's work onto the right threads. During onCreate
 * it installs its own notifier, so the base class's setContentView call triggers onViewChanged,
 * which fills the view fields, attaches listeners and then calls init(). Every load, send, mail
 * and compress method runs the base implementation on a background executor, while the fill,
 * endProcess and fileSelected methods post the base implementation to the UI thread, so background
 * results reach the views safely. A nested builder starts the activity from a Context, a Fragment
 * or a support Fragment.
 */
package br.org.fenmetor.contracaixadois;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import br.org.fenmetor.contracaixadois.db.entities.Cidade;
import br.org.fenmetor.contracaixadois.db.entities.Ocupacao;
import br.org.fenmetor.contracaixadois.db.entities.Pais;
import br.org.fenmetor.contracaixadois.db.entities.Uf;
import br.org.fenmetor.contracaixadois.services.OuvidoriaService_;
import br.org.fenmetor.contracaixadois.services.UtilService_;
import br.org.fenmetor.contracaixadois.to.TOOcorrencia;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OcurrenceActivity_ extends OcurrenceActivity
        implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes init_ register this activity on its own notifier; the previous notifier is
    // put back once super.onCreate returns, so registration does not leak into other components.
    // init_ runs before super.onCreate so the services and the listener already exist when the
    // base class sets its layout.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Service instances are created once per activity and receive this activity as their context.
    ouvidoriaService = new OuvidoriaService_(this);
    utilService = new UtilService_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Views are bound only after the layout has been attached; the three overloads all notify
    // after calling super, so lookups never run against a missing content view.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Each factory returns a builder for an intent that targets this subclass, not the base
   * activity.
   */
  public static OcurrenceActivity_.IntentBuilder_ intent(Context context) {
    return new OcurrenceActivity_.IntentBuilder_(context);
  }

  public static OcurrenceActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new OcurrenceActivity_.IntentBuilder_(fragment);
  }

  public static OcurrenceActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new OcurrenceActivity_.IntentBuilder_(supportFragment);
  }

  /**
   * findViewById yields null for ids absent from the layout, so each listener is attached only
   * behind a null check; btnSend and btnReturn are looked up as local views because only their
   * click handlers are needed.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    spnPais = ((Spinner) hasViews.findViewById(R.id.spnPais));
    spnUf = ((Spinner) hasViews.findViewById(R.id.spnUf));
    spnCidade = ((Spinner) hasViews.findViewById(R.id.spnCidade));
    spnProfissao = ((Spinner) hasViews.findViewById(R.id.spnProfissao));
    txtCpf = ((EditText) hasViews.findViewById(R.id.txtCpf));
    txtTelefone = ((EditText) hasViews.findViewById(R.id.txtTelefone));
    txtNome = ((EditText) hasViews.findViewById(R.id.txtNome));
    txtRg = ((EditText) hasViews.findViewById(R.id.txtRg));
    txtOrgaoEmissor = ((EditText) hasViews.findViewById(R.id.txtOrgaoEmissor));
    txtEmail = ((EditText) hasViews.findViewById(R.id.txtEmail));
    txtRelato = ((EditText) hasViews.findViewById(R.id.txtRelato));
    lblConfirmEmail = ((TextView) hasViews.findViewById(R.id.lblConfirmEmail));
    lblProtocolo = ((TextView) hasViews.findViewById(R.id.lblProtocolo));
    rbSexoFeminino = ((RadioButton) hasViews.findViewById(R.id.rbSexoFeminino));
    rbSexoMasculino = ((RadioButton) hasViews.findViewById(R.id.rbSexoMasculino));
    chkMais60 = ((CheckBox) hasViews.findViewById(R.id.chkMais60));
    chkPortadorDeficiencia = ((CheckBox) hasViews.findViewById(R.id.chkPortadorDeficiencia));
    scroll = ((ScrollView) hasViews.findViewById(R.id.scroll));
    layConfirm = ((RelativeLayout) hasViews.findViewById(R.id.layConfirm));
    btnPickImage = ((Button) hasViews.findViewById(R.id.btnPickImage));
    btnPickVideo = ((Button) hasViews.findViewById(R.id.btnPickVideo));
    btnPickAudio = ((Button) hasViews.findViewById(R.id.btnPickAudio));
    View view_btnSend = hasViews.findViewById(R.id.btnSend);
    View view_btnReturn = hasViews.findViewById(R.id.btnReturn);

    if (view_btnSend != null) {
      view_btnSend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OcurrenceActivity_.this.btnSend_Click();
        }
      });
    }

    if (view_btnReturn != null) {
      view_btnReturn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OcurrenceActivity_.this.btnReturn_Click();
        }
      });
    }

    // The three media buttons share one handler and pass the clicked view, so the base method must
    // tell image, video and audio apart from that view.
    if (btnPickImage != null) {
      btnPickImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OcurrenceActivity_.this.btnPickMedia_Click(view);
        }
      });
    }

    if (btnPickVideo != null) {
      btnPickVideo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OcurrenceActivity_.this.btnPickMedia_Click(view);
        }
      });
    }

    if (btnPickAudio != null) {
      btnPickAudio.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          OcurrenceActivity_.this.btnPickMedia_Click(view);
        }
      });
    }

    if (spnPais != null) {
      spnPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          // Losing the selection is reported with false and a null item, so the base handler must
          // accept null.
          OcurrenceActivity_.this.spnPais_ItemSelect(false, null);
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // The adapter item is cast to Pais, so the spinner's adapter must hold Pais objects or a
          // ClassCastException is thrown.
          OcurrenceActivity_.this.spnPais_ItemSelect(true, (Pais) parent.getAdapter().getItem(position));
        }
      });
    }

    if (spnUf != null) {
      spnUf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          OcurrenceActivity_.this.spnUf_ItemSelect(false, null);
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Same contract as the country spinner, with items cast to Uf.
          OcurrenceActivity_.this.spnUf_ItemSelect(true, (Uf) parent.getAdapter().getItem(position));
        }
      });
    }

    // init() runs last, after every field and listener is in place, so it may use any bound view.
    init();
  }

  /**
   * The base method is called through OcurrenceActivity_.super inside the Runnable, so the
   * UI-thread task does not re-enter this override and loop.
   */
  @Override
  public void fillOccupations(final List<Ocupacao> list) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.fillOccupations(list);
      }
    }, 0L);
  }

  @Override
  public void fillCountries(final List<Pais> list) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.fillCountries(list);
      }
    }, 0L);
  }

  @Override
  public void fillUfs(final List<Uf> list) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.fillUfs(list);
      }
    }, 0L);
  }

  @Override
  public void fillCities(final List<Cidade> list) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.fillCities(list);
      }
    }, 0L);
  }

  /**
   * Delivers the outcome of the background send to the UI thread, passing the result object and
   * any exception unchanged.
   */
  @Override
  void endProcess(final TOOcorrencia ocr, final Exception ex) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.endProcess(ocr, ex);
      }
    }, 0L);
  }

  @Override
  void fileSelected(final int resultCode) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
    OcurrenceActivity_.super.fileSelected(resultCode);
      }
    }, 0L);
  }

  /**
   * The base loader runs on a background executor; any Throwable goes to the thread's default
   * uncaught-exception handler rather than being dropped silently.
   */
  @Override
  public void loadOccupations() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.loadOccupations();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadCountries() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.loadCountries();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * The country code is captured as a final parameter, so the task uses the value given at call
   * time.
   */
  @Override
  public void loadUfs(final int codiPais) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.loadUfs(codiPais);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadCities(final int codiUf) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.loadCities(codiUf);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Every form value is captured as a final parameter before being handed to the background task,
   * so later edits to the form do not affect the send in progress.
   */
  @Override
  void sendData(final Byte idtOcup, final String cpf, final String nome, final String rg, final String orgaoEmissor, final String email, final Integer codiPais, final Integer codiCidd, final String ddd, final String telefone, final String relato, final String sexo, final Boolean mais60, final Boolean portDef) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.sendData(idtOcup, cpf, nome, rg, orgaoEmissor, email, codiPais, codiCidd, ddd, telefone, relato, sexo, mais60, portDef);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void sendMail(final TOOcorrencia ocr) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.sendMail(ocr);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Video compression runs off the UI thread with the same exception forwarding as the other
   * background methods.
   */
  @Override
  void compressVideo(final String fileName) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          OcurrenceActivity_.super.compressVideo(fileName);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Builds the intent for this activity and remembers which fragment, if any, must receive the
   * result.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<OcurrenceActivity_.IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, OcurrenceActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // getActivity() supplies the context, so the fragment must already be attached when the
      // builder is created.
      super(fragment.getActivity(), OcurrenceActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), OcurrenceActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The support fragment takes priority, then the platform fragment, then an Activity context;
      // the support fragment path does not pass lastOptions.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else if (context instanceof Activity) {
        Activity activity = (Activity) context;
        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
      } else {
        // A context that is not an Activity cannot receive a result, so it starts the activity
        // plainly and the requestCode is not used.
        context.startActivity(intent, lastOptions);
      }
      return new PostActivityStarter(context);
    }
  }
}
