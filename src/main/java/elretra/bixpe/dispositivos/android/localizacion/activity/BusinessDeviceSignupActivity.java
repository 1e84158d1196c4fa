/*
 * Lets a device register itself for a business account. It shows a form prefilled with an
 * activation key that is fetched in the background, requires the user to accept conditions on a
 * separate screen, and then runs the registration off the UI thread. onCreate wires the listeners
 * and starts the key fetch. The register button checks the code and name, the acceptance flag set
 * by onActivityResult and the m_registrando guard, then starts a worker that calls the shared
 * service and reads Configuracion to decide whether registration succeeded. On success it checks
 * and signs the device conditions in the background, then moves to the acceptance screen. Shared
 * state lives in the CVariablesGlobales singleton (activation key and service) and in the volatile
 * m_registrando flag, which both threads read and write.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.DeviceBL;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BusinessDeviceSignupActivity extends AppCompatActivity {

    EditText code_et, phone_no_et, name_et;
    ImageButton back_img_btn;
    Button register_device_bt;
    Context mContext;
    ProgressDialog m_Dialog;
    private CVariablesGlobales m_vg;
    private DeviceBL m_deviceBL;

    /**
     * Screen name that onResume reports to both analytics systems.
     */
    private static String screenName = "Alta dispositivo (empresa)";
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView accept_terms_use_tv;
    ImageView logged_in_img;
    /**
     * onActivityResult only acts on results that come back with this request code.
     */
    final int TermsOfUseRequestCode = 101;
    /**
     * Stays false until the terms screen returns result "2"; while it is false the register
     * handler shows an error toast instead of starting the worker.
     */
    private boolean m_accept_conditions = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initializeViews and OcultarTextos, because findViewById finds nothing
        // until the layout is set.
        setContentView(R.layout.activity_employee_signup);
        // Any exception during setup is only printed, so a step that fails leaves the later
        // listeners unset while the activity stays open.
        try {
            mContext = this;
            initializeViews();
            OcultarTextos();

            m_deviceBL = new DeviceBL();
            // Assigned before codeUpdateThread starts, because that thread's run method writes
            // m_vg.ClaveRegistroDispositivo.
            m_vg = CVariablesGlobales.getInstance();

            // Obtenemos el objeto de Firebase Analytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Obtain the shared Tracker instance.
            BixpeApplication application = (BixpeApplication) getApplication();
            // The cast assumes the application object is a BixpeApplication.
            mTracker = application.getDefaultTracker();

            // One usage event is logged each time the activity is created.
            Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics,
                    Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_CLICK_REGISTRAR_ESTE_TFNO);

            accept_terms_use_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        Intent _Intent = new Intent(mContext, TermsOfUseActivity.class);
                        // Extras read by the terms screen; its reply arrives in onActivityResult
                        // under TermsOfUseRequestCode.
                        _Intent.putExtra("TipoCondicion", 2);
                        _Intent.putExtra("BotonesAceptarVisibles", true);
                        startActivityForResult(_Intent, TermsOfUseRequestCode);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // En un hilo, actualizamos el código
            Thread codeUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        BixpeAPIClient client = new BixpeAPIClient();
                        String result = client.GetActivationKey();
                        // Stored globally so ActualizarCodigoEnPantalla can read it; if the call
                        // throws, the exception is swallowed and the field keeps its earlier
                        // value.
                        m_vg.ClaveRegistroDispositivo = result;


                        // Hands the view update to the UI thread, because views may only be
                        // touched there.
                        ActualizarCodigoEnPantalla();

                    } catch (Exception e) {
                    }

                }
            });
            codeUpdateThread.start();


            register_device_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arrg) {

                    try {
                        UtilMethod.hideKeyBoard(mContext, arrg);

                        // Only the code and the name are required; the phone number may be empty.
                        // With code "" the code toast shows first, even if the name is also empty.
                        final String password = code_et.getText().toString();
                        final String telefono = phone_no_et.getText().toString();
                        final String nombre = name_et.getText().toString();

                        if (password.length() == 0) {
                            Toast.makeText(mContext, getString(R.string.RegistroPasswordIntroduzcaPassword), Toast.LENGTH_LONG).show();
                        } else if (nombre.length() == 0) {

                            Toast.makeText(mContext, getString(R.string.RegistroPasswordIntroduzcaNombre), Toast.LENGTH_LONG).show();

                        } else {

                            // A new thread is built on every tap that passes validation, but it
                            // only starts if the guard below lets it.
                            Thread threadRegistrar = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MostrarProgressCargando();
                                        }
                                    });

                                    try {
                                        m_registrando = true;
                                        // Blocking call; success is judged afterwards from
                                        // Configuracion's Id rather than from a return value.
                                        CVariablesGlobales.getInstance().BService.RealizarRegistroPorPassword(password, nombre, telefono);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (m_Dialog != null) {
                                                    m_Dialog.cancel();
                                                }
                                            }
                                        });

                                        Configuracion _Configuracion = Configuracion.getInstance();
                                        // A non-empty Id counts as success; an empty Id shows the
                                        // generic error toast, and m_registrando is still reset at
                                        // the end of run.
                                        if (_Configuracion.Id.length() > 0) {

                                            Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics,
                                                    Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_ESTE_TFNO_REGISTRADO);


                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The conditions check runs in the background, and
                                                    // IrAPantallaDisps runs at once without waiting for
                                                    // it to finish.
                                                    AsyncTask.execute(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {

                                                                BixpeAPIClient client = new BixpeAPIClient();
                                                                // Conditions are signed only when the server reports
                                                                // them as not yet accepted, so registering again
                                                                // does not sign twice.
                                                                boolean itHasBeenAccepted = client.GetEstadoFirmaDispositivo_LOPD(_Configuracion.Id);
                                                                if (itHasBeenAccepted == false) {
                                                                    client.FirmarCondicionesDispositivo(_Configuracion.Id);
                                                                }


                                                            } catch (Exception e2) {
                                                                e2.printStackTrace();
                                                            }
                                                        }
                                                    });

                                                    IrAPantallaDisps();
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UtilMethod.showToast(getString(R.string.RegistroPasswordError), mContext);
                                                }
                                            });
                                        }

                                    } catch (final Exception ex) {
                                        // Clears the guard so the user can tap again after a
                                        // failure.
                                        m_registrando = false;

                                        String exceptionMsg = ex.getMessage();

                                        // A null or empty message is replaced by a generic
                                        // resource string; an exception with message "timeout"
                                        // shows "Error:timeout".
                                        if (exceptionMsg == null || exceptionMsg.length() == 0) {
                                            exceptionMsg = getResources().getString(R.string.RegistroDispositivo_ExcepcionRegistrar);
                                        }

                                        final String final_error_msg = exceptionMsg;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (m_Dialog != null) {
                                                    m_Dialog.cancel();
                                                }
                                                UtilMethod.showToast("Error:" + final_error_msg, mContext);
                                            }
                                        });
                                    }

                                    // Reached after both the success and the failure path, because
                                    // the catch block does not rethrow.
                                    m_registrando = false;
                                }
                            });

                            // m_registrando is set here, before the worker thread starts, and is
                            // cleared on both the success and failure paths. While a registration
                            // is in flight, further taps do nothing.
                            if (!m_registrando) {
                                if (m_accept_conditions) {
                                    m_registrando = true;
                                    threadRegistrar.start();
                                } else if (!m_accept_conditions) {
                                    Toast.makeText(getBaseContext(), R.string.CondicionesPrivacidadError, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arrg) {
                    try {
                        // Back only closes this screen; no registration state is changed.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics!
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs the service's start-up tasks, closes this screen, then opens the acceptance screen;
     * finish only schedules the close, so the new activity still starts.
     */
    private void IrAPantallaDisps() {
        m_vg.BService.RealizarTareasArranqueRegistradoDesdeEmpresa();
        finish();
        Intent intent = new Intent(mContext, BusinessDeviceSignupAcceptActivity.class);
        startActivity(intent);
    }

    /**
     * GONE removes the first section from the layout entirely, while INVISIBLE keeps the space of
     * the other two.
     */
    private void OcultarTextos() {
        LinearLayout ll1 = findViewById(R.id.AltaDisp_LL1);
        LinearLayout ll2 = findViewById(R.id.AltaDisp_LL2);
        LinearLayout ll3 = findViewById(R.id.AltaDisp_LL3);

        ll1.setVisibility(View.GONE);
        ll2.setVisibility(View.INVISIBLE);
        ll3.setVisibility(View.INVISIBLE);


    }

    public void initializeViews() {
        try {

            code_et = findViewById(R.id.code_et);
            phone_no_et = findViewById(R.id.phone_no_et);
            name_et = findViewById(R.id.name_et);
            back_img_btn = findViewById(R.id.back_img_btn);
            register_device_bt = findViewById(R.id.register_device_bt);
            // Puts focus on the code field so typing goes there first.
            code_et.setFocusable(true);
            code_et.requestFocus();

            accept_terms_use_tv = findViewById(R.id.accept_terms_use_emp_device_tv);
            logged_in_img = findViewById(R.id.logged_in_img_emp_device);


            TextView user_name_tv = findViewById(R.id.user_name_tv);
            // The header label is fixed to the "empresa" string.
            user_name_tv.setText(getResources().getString(R.string.empresa));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * volatile so that writes from the worker thread are seen by the UI-thread check in the
     * register handler.
     */
    private volatile boolean m_registrando = false;

    private void MostrarProgressCargando() {
        // Each call creates a new dialog and overwrites m_Dialog, so later cancel calls act only
        // on the latest one.
        m_Dialog = new ProgressDialog(this);
        m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_Dialog.setMessage(getResources().getString(R.string.ProgressDialog_Espere));
        m_Dialog.setIndeterminate(true);
        // Touching outside the dialog does not dismiss it.
        m_Dialog.setCanceledOnTouchOutside(false);

        m_Dialog.show();
    }

    private void ActualizarCodigoEnPantalla() {

        // The Thread object is used only as a Runnable: runOnUiThread calls its run method on the
        // UI thread, and no separate thread is ever started.
        this.runOnUiThread(
                new Thread(new Runnable() {
                    public void run() {

                        // An empty key leaves the field as it is, keeping whatever the user has
                        // typed.
                        if (m_vg.ClaveRegistroDispositivo.length() > 0) {
                            code_et.setText(m_vg.ClaveRegistroDispositivo);

                        }

                    }
                })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or a result with another request code leaves the acceptance state
        // unchanged.
        if (requestCode == TermsOfUseRequestCode && resultCode == RESULT_OK) {

            String dataResult = data.getStringExtra("result");
            // Only "2" marks acceptance and shows the tick; any other value hides it and clears
            // the flag, so a later refusal undoes an earlier acceptance.
            if (dataResult.equals("2")) {
                logged_in_img.setVisibility(View.VISIBLE);
                logged_in_img.setImageResource(R.drawable.tick);

                m_accept_conditions = true;
            } else {
                logged_in_img.setVisibility(View.INVISIBLE);
                m_accept_conditions = false;
            }


        }

    }
}
