/*
 * Drives the employee sign-up screen. The user opens the terms-of-use screen, and only after it
 * returns an acceptance result of "2" does the register button start a background registration
 * with the entered code, name and optional phone number. The worker thread shows a progress
 * dialog, logs an analytics event, calls the registration service held in CVariablesGlobales, then
 * reads Configuracion.Id to decide success. On success it signs the current conditions in the
 * background and opens EmployeeAcceptActivity; on failure or an exception it shows a toast. The
 * m_accept_conditions and m_registrando flags are shared by the click handlers, the result
 * callback and the worker thread, and gate each attempt.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EmployeeSignupActivity extends AppCompatActivity {
    /**
     * Screen name reported to both Firebase and Google Analytics every time the activity resumes.
     */
    private static String screenName = "Alta dispositivo (empleado)";

    ImageButton back_img_btn;
    Button register_device_bt;
    EditText code_et, phone_no_et, name_et;
    TextView accept_terms_use_tv;
    ProgressDialog m_Dialog;
    ImageView logged_in_img;

    Context mContext;
    private DeviceBL m_deviceBL;

    private Tracker mTracker;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code for the terms-of-use screen; onActivityResult only reacts to results that carry
     * this code.
     */
    final int TermsOfUseRequestCode = 101;
    /**
     * Set only in onActivityResult. It stays false until the terms screen returns "2" and goes
     * back to false if it returns anything else, so the register button refuses to start a
     * registration without an acceptance.
     */
    private boolean m_accept_conditions = false;

    /**
     * Volatile because the worker thread writes it and the UI thread reads it when the register
     * button is tapped.
     */
    private volatile boolean m_registrando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_signup);

        try
        {
            // Kept as the Context for toasts, intents and keyboard hiding inside the anonymous
            // listeners, where this would refer to the listener rather than the activity.
            mContext = this;
            initializeViews();

            m_deviceBL = new DeviceBL();

            //Obtenemos el firebase analytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            //Obtenemos la instancia de google analytics
            mTracker = ((BixpeApplication) this.getApplication()).getDefaultTracker();

            accept_terms_use_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(mContext, TermsOfUseActivity.class);   //abre el activity de condiciones de uso
                        // Passes TipoCondicion 2 and BotonesAceptarVisibles true to the terms
                        // screen; its answer arrives in onActivityResult under
                        // TermsOfUseRequestCode.
                        i.putExtra("TipoCondicion", 2);
                        i.putExtra("BotonesAceptarVisibles", true);
                        startActivityForResult(i, TermsOfUseRequestCode);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            register_device_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        UtilMethod.hideKeyBoard(mContext, view);

                        // The fields are read on the UI thread and captured as finals, so the
                        // worker thread never touches the views.
                        final String password = code_et.getText().toString();
                        final String from_phone_no = phone_no_et.getText().toString();
                        final String employee_name = name_et.getText().toString();

                        // Password and name are required. The phone number may be empty and is
                        // passed on as it is.
                        if (password.length() == 0){
                            Toast.makeText(mContext, getString(R.string.RegistroPasswordIntroduzcaPassword), Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (employee_name.length() == 0){
                            Toast.makeText(mContext, getString(R.string.RegistroPasswordIntroduzcaNombre), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A new thread is built on every tap but is only started below when no
                        // registration is running and the conditions were accepted; otherwise it
                        // is dropped without being started.
                        Thread tRegistrarDispositivo = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                //Mostrar progressDialog
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posting to the UI thread queues the dialog creation
                                        // ahead of the later cancel posts, so m_Dialog holds this
                                        // dialog by the time those run on the main looper.
                                        MostrarProgressCargando();
                                    }
                                });

                                try {
                                    // The flag is set before start(), so a second tap cannot start
                                    // another registration. It is cleared on the success path, in
                                    // the catch, and again at the end of run(), so every exit
                                    // resets it.
                                    m_registrando = true;

                                    //Envía un evento a Analytics indicando que se registra como Empleado
                                    Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_REGISTRO_COMO_EMPLEADO);

                                    //Realizar registro por password
                                    CVariablesGlobales.getInstance().BService.RealizarRegistroPorPassword(password, employee_name, from_phone_no);

                                    //Se oculta la ventana de espera
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_Dialog != null)
                                                m_Dialog.cancel();
                                        }
                                    });

                                    // Success is judged from shared state, not from a return
                                    // value. After the registration call returns, a non-empty Id
                                    // in the Configuracion singleton means the device was
                                    // registered; an empty Id leads to the RegistroPasswordError
                                    // toast instead.
                                    Configuracion configuracion = Configuracion.getInstance();
                                    if (configuracion.Id.length() > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //se firman las condiciones vigentes
                                                AsyncTask.execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Signing runs on AsyncTask's background executor,
                                                            // so the next screen opens at once without waiting
                                                            // for it. A failure here is only printed and is not
                                                            // shown to the user.
                                                            BixpeAPIClient bixpeAPIClient = new BixpeAPIClient();
                                                            bixpeAPIClient.FirmarCondicionesDispositivo(configuracion.Id);

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });

                                                Intent intencion;
                                                intencion = new Intent(mContext, EmployeeAcceptActivity.class);
                                                startActivity(intencion);//Cargar ventana siguiente
                                            }
                                        });
                                    } else {
                                        //se muestra un mensaje indicando que ocurrió un error con el password o el nombre del empleado
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UtilMethod.showToast(getString(R.string.RegistroPasswordError), mContext);
                                            }
                                        });
                                    }
                                    m_registrando = false;
                                } catch (Exception ex) {
                                    m_registrando = false;

                                    String exMessage = ex.getMessage();
                                    // An exception whose message is null or empty falls back to
                                    // the RegistroDispositivo_ExcepcionRegistrar string, so the
                                    // toast shows that text instead of a bare "Error:".
                                    if (exMessage == null || exMessage.length() == 0)
                                        exMessage = getResources().getString(R.string.RegistroDispositivo_ExcepcionRegistrar);
                                    final String finalExMessage = exMessage;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (m_Dialog != null)
                                                m_Dialog.cancel();
                                            UtilMethod.showToast("Error:" + finalExMessage, mContext);
                                        }
                                    });
                                }
                                m_registrando = false;
                            }
                        });

                        // A tap while m_registrando is true does nothing. With no registration
                        // running, accepted conditions start the thread, and unaccepted ones show
                        // the CondicionesPrivacidadError toast.
                        if (!m_registrando) {
                            if (m_accept_conditions){
                                m_registrando = true;
                                tRegistrarDispositivo.start();
                            }
                            else if (!m_accept_conditions){
                                Toast.makeText(getBaseContext(), R.string.CondicionesPrivacidadError, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            // The back button only closes this activity and returns to the previous screen on the
            // back stack.
            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        finish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Relies on onCreate having set mFirebaseAnalytics and mTracker. Each resume records one
     * screen view under screenName, including the resume after returning from the terms screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Registra la pantalla actual en Firebase y Google Analytics
        mFirebaseAnalytics.setCurrentScreen(this, screenName , null /* class override */);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Binds every view field except m_Dialog, which MostrarProgressCargando creates when needed.
     * Each ID must exist in activity_employee_signup.
     */
    public void initializeViews()
    {
        try {
            code_et = findViewById(R.id.code_et);
            phone_no_et = findViewById(R.id.phone_no_et);
            name_et = findViewById(R.id.name_et);
            back_img_btn = findViewById(R.id.back_img_btn);
            register_device_bt = findViewById(R.id.register_device_bt);
            accept_terms_use_tv = findViewById(R.id.accept_terms_use_emp_device_tv);
            logged_in_img = findViewById(R.id.logged_in_img_emp_device);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new dialog on each call and replaces the reference in m_Dialog. It must run on the
     * UI thread, which is why the worker posts it with runOnUiThread.
     */
    private void MostrarProgressCargando(){
        m_Dialog = new ProgressDialog(this);
        m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_Dialog.setMessage(getResources().getString(R.string.ProgressDialog_Espere));
        m_Dialog.setIndeterminate(true);
        // Touches outside the spinner do not dismiss it, so the user waits until the worker
        // cancels it.
        m_Dialog.setCanceledOnTouchOutside(false);
        m_Dialog.show();
    }

    /**
     * A result with another request code, or one that is not RESULT_OK, leaves the acceptance
     * state and the tick image unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);
        if (requestCode == TermsOfUseRequestCode && resultCode == RESULT_OK) {
            String res = Data.getStringExtra("result");

            // Only the string "2" counts as acceptance and shows the tick. Any other string hides
            // the image and withdraws acceptance, so a later tap on register is refused.
            if (res.equals("2"))
            {
                logged_in_img.setVisibility(View.VISIBLE);
                logged_in_img.setImageResource(R.drawable.tick);
                m_accept_conditions = true;
            }
            else
            {
                logged_in_img.setVisibility(View.INVISIBLE);
                m_accept_conditions = false;
            }
        }
    }
}
