/*
 * Runs the demo-account signup screen. It collects an email, a password and its repeat, and
 * requires the terms to be accepted on TermsOfUseActivity. A signup tap then sends the data
 * through BixpeAPIClient.RegisterDemo on a worker thread. Focus and text listeners,
 * onActivityResult and the click handler share the flags m_email_valido, m_password_valido and
 * m_accept_conditions, and m_registrando keeps a second registration from starting while one runs.
 * On success the credentials are stored in Configuracion and saved through GrabarConfiguracion,
 * and an ErrorCode of 0 opens BusinessAcceptActivity. Errors appear in an alert dialog or a toast.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Configuracion;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.ResponseValues;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class BusinessSignupActivity extends AppCompatActivity {

    EditText email_et,password_et,repeat_password_et ;
    Button signup_bt;
    TextView accept_terms_use_tv,language_tv;
    ImageView logged_in_img;
    ImageButton back_img_btn;
    //Constante para ver los terminos de uso
    final int TermsOfUseRequestCode = 101;

    /**
     * Written on both the UI thread and the registration worker thread, and read by the click
     * handler; volatile makes the worker's reset to false visible to the UI thread.
     */
    private volatile boolean m_registrando = false;
    /**
     * Starts false, so signup is refused until the terms screen returns acceptance through
     * onActivityResult.
     */
    private boolean m_accept_conditions = false;
    private boolean m_email_valido = false,m_password_valido = false;
    /**
     * Holds the progress dialog most recently created by MostrarProgressCargando, which the worker
     * cancels once the API call returns.
     */
    ProgressDialog m_Dialog;
    private FirebaseAnalytics		mFirebaseAnalytics;
    /**
     * Reported as the current screen to both Firebase and the Google Analytics tracker on each
     * onResume.
     */
    private static String			screenName				= "Alta de demo";

    private Tracker mTracker;

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_signup);


        // If any step in this block throws, the exception is only printed and the listeners after
        // that step are never attached.
        try{
            mContext = this;
            initializeViews();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Obtain the shared Tracker instance.
            mTracker = ((BixpeApplication) getApplication()).getDefaultTracker();
            // Logged each time onCreate runs, and paired with ANALYTICS_ACCION_FIN_REGISTRO_DEMO
            // when registration succeeds.
            Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_INICIO_REGISTRO_DEMO);

            Spinner spinnerIdioma = findViewById(R.id.RegistroDemoSpinnerIdioma);
            // Preselects the spinner from the device language: ES gives position 1, EN position 0,
            // FR position 2, and any other language keeps the spinner's default. These are
            // positions in the spinner's entries, so reordering those entries means changing these
            // numbers.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ES"))
            {
                spinnerIdioma.setSelection(1);
            }else if (Locale.getDefault().getLanguage().equalsIgnoreCase("EN"))
            {
                spinnerIdioma.setSelection(0);
            }else if (Locale.getDefault().getLanguage().equalsIgnoreCase("FR"))
            {
                spinnerIdioma.setSelection(2);
            }

            language_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showChangeLanguageDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Back only finishes this activity; any registration thread already started keeps
            // running.
            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            signup_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilMethod.hideKeyBoard(mContext, view);


                    // The values are trimmed, so the password that is sent and stored has no
                    // leading or trailing spaces.
                    final String email 		  = email_et.getText().toString().trim();
                    final String Password     = password_et.getText().toString().trim();
                    final String PasswordRep  = repeat_password_et.getText().toString().trim();

                    // The email is re-validated on every tap, because the focus listener only sets
                    // the flag when the field loses focus, and that may not have happened before
                    // the tap. The passwords too, since the first one may have changed after the
                    // repeat field.
                    m_email_valido = false;
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        m_email_valido = true;
                    }
                    // This compares trimmed texts, while the text watcher compares raw ones: "abc
                    // " against "abc" is flagged as a mismatch while typing but passes here.
                    m_password_valido = Password.equals(PasswordRep);

                    // A new thread is built on every tap, but it is only started when the guard
                    // below lets it.
                    final Thread thRegistrar = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is a view, so it is created through
                                    // runOnUiThread rather than on this worker thread.
                                    MostrarProgressCargando();
                                }
                            });

                            // The click handler below sets this before the start and starts a
                            // new registration only while it is false.
                            m_registrando = true;
                            Spinner spinnerIdioma = findViewById(R.id.RegistroDemoSpinnerIdioma);
                            // Uppercased with the default locale, so a label like "Français"
                            // becomes "FRANÇAIS" and matches the case below.
                            String Idioma = spinnerIdioma.getSelectedItem().toString().toUpperCase();


                            // Código de idioma que se envía al registrar la demo
                            int m_idioma= 2;

                            // The label is mapped to a language code: "English" keeps 2 from the
                            // initial value, "Français" gives 3, "Español" gives 1, and any other
                            // label gives 0. These codes differ from the spinner positions used in
                            // onCreate; for example English is position 0 but code 2.
                            switch (Idioma) {
                                case "ENGLISH":
                                    break;
                                case "FRANÇAIS":
                                    m_idioma = 3;
                                    break;
                                case "ESPAÑOL":
                                    m_idioma = 1;
                                    break;
                                default:
                                    m_idioma = 0;
                                    break;

                            }

                            BixpeAPIClient m_clienteAPI = new BixpeAPIClient();

                            CVariablesGlobales pGV = CVariablesGlobales.getInstance();

                            // These defaults are sent when no version or stored timezone can be
                            // read.
                            String AppVersion = "";
                            String Timezone = "Romance Standard Time";

                            if (pGV != null)
                                AppVersion = CVariablesGlobales.VERSION;

                            // The timezone is read from the BService application context's
                            // SharedPreferences, where both the file and the key are named
                            // SHARED_PREFERENCE_TIMEZONE, falling back to "Romance Standard Time".
                            if (pGV.BService != null)
                            {
                                final SharedPreferences m_prefs = pGV.BService.getApplicationContext().getSharedPreferences(Constantes.SHARED_PREFERENCE_TIMEZONE, Context.MODE_PRIVATE);
                                Timezone = m_prefs.getString(Constantes.SHARED_PREFERENCE_TIMEZONE, "Romance Standard Time");
                            }
                            String OSVersion = "";
                            String DeviceName = "";
                            // Each optional device detail has its own try, so a failure leaves
                            // only that value at its default ("" or "N/A") and registration still
                            // goes ahead.
                            try
                            {
                                OSVersion = String.valueOf(Build.VERSION.SDK_INT);
                                DeviceName = Utiles.getDeviceName();
                            }
                            catch (Exception e)
                            {}

                            String PhoneNumber = "N/A";
                            try
                            {
                                PhoneNumber = Utiles.GetNumeroTelefono(getApplicationContext());
                            }
                            catch (Exception e)
                            {}

                            String Lenguaje = "N/A";
                            try
                            {
                                Lenguaje = Locale.getDefault().getLanguage();
                            }
                            catch (Exception e)
                            {}

                            // The call is made on this worker thread, not the UI thread, and the
                            // ResponseValues it returns decides which branch runs below.
                            final ResponseValues m_respuesta = m_clienteAPI.RegisterDemo(email, Password,m_idioma, Timezone,AppVersion,DeviceName,OSVersion,PhoneNumber,Lenguaje);

                            // The progress dialog is cancelled before either outcome is shown.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_Dialog != null)
                                        m_Dialog.cancel();
                                }
                            });

                            // On this path m_registrando stays true until the reset at the end of
                            // run().
                            if (m_respuesta.HasErrors) {
                                final	String msg      = m_respuesta.ErrorMessage;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String MensajeError = msg;
                                        // The server message is replaced by the localized
                                        // ErrorEmailExiste text only when it starts with exactly
                                        // "Error 1001:". Any other message is shown as received;
                                        // with no answer at all, the server error is shown.
                                        if (msg == null)
                                            MensajeError = getString(R.string.server_error_message);
                                        else if (msg.startsWith("Error 1001:"))
                                            MensajeError = getString(R.string.ErrorEmailExiste);

                                        String correctStr = getString(R.string.continuar);
                                        // The dialog cannot be dismissed by tapping outside, and
                                        // its single button only closes it, so the user can
                                        // correct the fields and tap signup again.
                                        new AlertDialog.Builder(mContext)
                                                .setTitle(getString(R.string.ErrorAltaEmpresa))
                                                .setMessage(MensajeError)
                                                .setCancelable(false)
                                                .setIcon(R.drawable.ic_sign_info)
                                                .setPositiveButton(correctStr, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {

                                                    }
                                                }).show();

                                    }
                                });
                            } else {
                                Utiles.GenerarEventoAnalytics(mTracker, mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_FIN_REGISTRO_DEMO);

                                //Guardamos los parámetros
                                final Configuracion pConf = Configuracion.getInstance();
                                // The email and trimmed password are stored in the shared
                                // Configuracion with GuardarDatosLogin set, then written out
                                // through the DB's GrabarConfiguracion.
                                pConf.UsuarioLogin = email;
                                pConf.PasswordLogin = Password;
                                pConf.GuardarDatosLogin = true;
                                CVariablesGlobales.getInstance().DB.GrabarConfiguracion();

                                m_registrando = false;

                                // Only ErrorCode 0 moves on. Any other code without HasErrors
                                // shows the fixed toast "Error not defined" and leaves the user on
                                // this screen.
                                switch (m_respuesta.ErrorCode) {


                                    case 0:
                                        Intent m_chooseScreen = new Intent(mContext, BusinessAcceptActivity.class);
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so going back from BusinessAcceptActivity does
                                        // not return here. The email and password travel as the
                                        // "email" and "pass" extras.
                                        m_chooseScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        m_chooseScreen.putExtra("email",email);
                                        m_chooseScreen.putExtra("pass",Password);
                                        startActivity(m_chooseScreen);
                                        finish();
                                        break;
                                    default :
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UtilMethod.showToast("Error not defined",mContext);
                                            }
                                        });
                                        break;

                                }
                            }

                            // Reset on every path, so a later tap can start a new registration.
                            m_registrando = false;
                        }
                    });
                    // A tap made while a registration is running is ignored without any message.
                    if (!m_registrando) {
                        // All three flags must hold. For example, a valid email with matching
                        // passwords but terms not yet accepted does not start the thread.
                        if (m_accept_conditions && m_email_valido && m_password_valido) {
                            m_registrando = true;
                            thRegistrar.start();
                        }else {
                            // The terms message takes priority. Only when the terms are accepted
                            // does the generic parameters error cover a bad email or mismatched
                            // passwords.
                            if (!m_accept_conditions)
                                Toast.makeText(getBaseContext(),getResources().getString(R.string.AltaDemoCondicionesError),Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(mContext,getString(R.string.AltaDemoParametrosError),Toast.LENGTH_LONG).show();

                        }
                    }

                }
            });

            //Gestión de la acción del click sobre el TextView que muestra los términos de uso
            accept_terms_use_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The terms screen opens with TipoCondicion 0 and its accept buttons
                        // visible. Its answer comes back in onActivityResult under
                        // TermsOfUseRequestCode.
                        Intent I = new Intent(mContext, TermsOfUseActivity.class);
                        I.putExtra("TipoCondicion",0);
                        I.putExtra("BotonesAceptarVisibles",true);
                        startActivityForResult(I,TermsOfUseRequestCode);


                    }
                    catch (Exception E) {
                        E.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the terms screen, so the screen view is
        // counted each time.
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Must run after setContentView, since every lookup searches activity_business_signup.
     * onCreate calls it before attaching the listeners that use these fields.
     */
    public void initializeViews(){
        try{
            email_et = findViewById(R.id.email_et);
            password_et = findViewById(R.id.password_et);
            repeat_password_et = findViewById(R.id.repeat_password_et);
            signup_bt = findViewById(R.id.signup_bt);
            accept_terms_use_tv  =findViewById(R.id.accept_terms_use_tv);
            language_tv =findViewById(R.id.language_tv);
            logged_in_img = findViewById(R.id.logged_in_img);
            back_img_btn = findViewById(R.id.back_img_btn);

            email_et.setFocusable(true);

            View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The text is re-trimmed and the error cleared on every focus change, both
                    // gaining and losing focus, but it is validated only when focus leaves.
                    email_et.setText(email_et.getText().toString().trim());
                    email_et.setError(null);
                    if (!hasFocus) {
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email_et.getText().toString()).matches()){
                            m_email_valido = false;
                            email_et.setError(getString(R.string.email_not_macth_error));}
                        else {
						m_email_valido = true;
                            email_et.setError(null);}
                    }
                }
            };
            email_et.setOnFocusChangeListener(focusListener);
            // Gives the email field initial focus, so moving to another field triggers the first
            // validation.
            email_et.requestFocus();

            // m_password_valido is recomputed when the repeat field changes, comparing the raw texts
            // of both fields, and again on every tap of the signup button.
            repeat_password_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only edits to the repeat field fire this watcher. Changing the first
                    // password afterwards leaves the flag unchanged until the repeat field is
                    // edited again or signup is tapped.
                    if (!repeat_password_et.getText().toString().equals(password_et.getText().toString())){
                        m_password_valido = false;
                        repeat_password_et.setError(getString(R.string.password_cpassword_notmatch_error));

                    }else{
                        m_password_valido = true;
                        repeat_password_et.setError(null);

                    }

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TermsOfUseRequestCode){
            // A result other than RESULT_OK, such as closing the terms screen without answering,
            // leaves the previous acceptance and tick image as they were.
            if (resultCode == RESULT_OK) {

                // Respuesta desde ver los términos y condiciones de uso

                String result = data.getStringExtra("result");
                if (result.equals("2")) {
                    // Ha aceptado las condiciones
                    // Poner el logo de check verde
                    m_accept_conditions = true;
                    logged_in_img.setVisibility(View.VISIBLE);
                    logged_in_img.setImageResource(R.drawable.tick);
                } else {
                    // No ha aceptado
                    logged_in_img.setVisibility(View.INVISIBLE);
                    m_accept_conditions = false;
                }

            }
        }
    }

    /**
     * Shows a full-width dialog at the bottom of the screen using dialog_change_language. Its
     * accept button only dismisses it; no selection is read from the dialog here.
     */
    public void showChangeLanguageDialog(){
        try{
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_change_language);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            // Copying the current attributes first keeps the theme's other window settings while
            // the width, height and gravity are overridden.
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            // The back key can also close the dialog, not only the accept button.
            dialog.setCancelable(true);

            TextView text_tv = dialog.findViewById(R.id.text_tv);

            Button accept_bt = dialog.findViewById(R.id.accept_bt);

            accept_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must run on the UI thread. Each call creates a new spinner dialog and replaces m_Dialog, and
     * touching outside it does not close it.
     */
    private void MostrarProgressCargando()
    {
        m_Dialog = new ProgressDialog(this);
        m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_Dialog.setMessage(this.getResources().getString(R.string.ProgressDialog_Espere));
        m_Dialog.setIndeterminate(true);
        m_Dialog.setCanceledOnTouchOutside(false);
        m_Dialog.show();

    }

}
