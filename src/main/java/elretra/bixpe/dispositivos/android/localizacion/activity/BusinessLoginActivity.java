/*
 * Business login screen: it collects an email and password, checks them locally, then logs in on a
 * worker thread through UserBL with a fresh BixpeAPIClient. On success it either opens
 * HomeActivity or, when the terms have not been signed, opens TermsOfUseActivity for a result that
 * onActivityResult turns into signing or logout. The mContext, view and analytics fields are
 * filled in onCreate and are shared by the click handlers, worker threads and onResume, so
 * onCreate must run first. A password-recovery dialog, a signup link and a back button whose
 * target depends on the launching intent complete the screen.
 */
package elretra.bixpe.dispositivos.android.localizacion.activity;

import elretra.bixpe.dispositivos.android.localizacion.CVariablesGlobales;
import elretra.bixpe.dispositivos.android.localizacion.Constantes;
import elretra.bixpe.dispositivos.android.localizacion.R;
import elretra.bixpe.dispositivos.android.localizacion.TCPClients.BixpeAPIClient;
import elretra.bixpe.dispositivos.android.localizacion.Utiles;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.BL.UserBL;
import elretra.bixpe.dispositivos.android.localizacion.gpstracking.Classes.User;
import elretra.bixpe.dispositivos.android.localizacion.javaclass.UtilMethod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.TimeZone;

public class BusinessLoginActivity extends AppCompatActivity {

    /**
     * Reported as the screen name to both Firebase and the GA tracker in onResume.
     */
    private static String screenName = "Login empresa";
    Context mContext;
    Button login_bt,signup_bt, forgotpass_bt;
    EditText email_et,password_et;
    ImageButton back_img_btn;
    String email,pass;
    ProgressDialog m_Dialog;
    /**
     * Its checked state is passed to UserBL.Login as the third argument when the login thread
     * runs.
     */
    CheckBox cbMantenerLogin;
    /**
     * Links the startActivityForResult call for the terms screen to the matching branch in
     * onActivityResult.
     */
    final int TermsOfUseRequestCode = 101;

    User user =null;
    /**
     * Set from the "empleado" extra and decides where the back button goes.
     */
    private boolean DesdeEmpleado =false;

    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, because findViewById returns null until
        // it is.
        setContentView(R.layout.activity_business_login);

        try {
            mContext =this;
            // Views are looked up before any listener is attached, since every listener below
            // dereferences these fields.
            initializeViews();

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // The cast requires the running Application to be BixpeApplication.
            mTracker = ((BixpeApplication)getApplication()).getDefaultTracker();

            // Empty defaults apply when no extras arrive; Bundle.getString returns null for a
            // missing key, which is why the checks below test for null as well as empty.
            email = "";
            pass = "";

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                email = bundle.getString("email");
                pass =bundle.getString("pass");

                if (email!=null && !email.isEmpty())
                    email_et.setText(email);

                if (pass!=null && !pass.isEmpty())
                {
                    password_et.setText(pass);
                }

                // Defaults to false when the extra is absent, so the back button then opens
                // SliderActivity.
                DesdeEmpleado = bundle.getBoolean("empleado",false);
            }

            try {

                // The time-zone lookup goes through the global TCP client on its own thread,
                // keeping network work off the main thread; its return value is not used here.
                new Thread(new Runnable() {
                    public void run() {

                        CVariablesGlobales VariablesGlobales =CVariablesGlobales.getInstance();

                        // Obtener el zona horaria del dispositivo
                        TimeZone timeZone = TimeZone.getDefault();

                        // Obtener el identificador de zona horaria
                        String timeZoneId = timeZone.getID();
                        Log.i("TEST TIMEZONE",timeZoneId);


                        // Passes the Java zone identifier from TimeZone.getDefault, for example
                        // "Europe/Madrid", to the global client.
                        VariablesGlobales.ClienteTCP.ObtenerTimezoneWindows(timeZoneId);

                    }
                }).start();

            }
            catch (Exception error){
                error.printStackTrace();
            }

            // The login thread is built first but only started after every local check passes and
            // a network is available.
            login_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        UtilMethod.hideKeyBoard(mContext, view);
                        Thread thLogin =new Thread(new Runnable() {
                            public void run() {


                                // The progress dialog is a view, so it is created on the UI thread
                                // while the rest of this runnable continues on the worker thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        MostrarProgressCargando();
                                    }
                                });


                                // The email is trimmed but the password is not, matching the
                                // checks done before the thread starts.
                                String tmailTxt = email_et.getText().toString().trim();
                                String tPasswordTxt = password_et.getText().toString();


                                UserBL usuarioBL =new UserBL();
                                BixpeAPIClient bixpeAPIClient = new BixpeAPIClient();

                                // Login blocks this worker thread; a null result means the login
                                // failed.
                                User user = usuarioBL.Login(tmailTxt, tPasswordTxt,cbMantenerLogin.isChecked(),bixpeAPIClient);

                                // The dialog is dismissed before branching, so it closes on both
                                // failure and success.
                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        if (m_Dialog != null) {
                                            m_Dialog.cancel();
                                        }
                                    }
                                });

                                // Failure logs an analytics event and shows a non-cancelable alert
                                // whose button only closes it; the fields keep their text for
                                // another try.
                                if(user == null)
                                {

                                    Utiles.GenerarEventoAnalytics(mTracker,mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_LOGIN_FALLIDO);

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            String continuar = getString(R.string.continuar);

                                            new AlertDialog.Builder(mContext).setTitle(getString(R.string.Error_login_empresaTitulo)).setCancelable(false)
                                                    .setIcon(R.drawable.ic_sign_info).setMessage(getString(R.string.Error_login_empresa))
                                                    .setPositiveButton(continuar, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface innerdialog, int id) {

                                                        }
                                                    }).show();

                                        }
                                    });
                                }
                                else{
                                    // The user id and the custom dimension are set before the
                                    // success event, so that event already carries them.
                                    mTracker.set("&uid",user.Name);
                                    mTracker.set("&cd1", user.Name);//dimension personalizada
                                    Utiles.GenerarEventoAnalytics(mTracker,mFirebaseAnalytics, Constantes.ANALYTICS_CATEGORIA_USO, Constantes.ANALYTICS_ACCION_LOGIN_OK);

                                    //logeo exitoso

                                    if (bixpeAPIClient.GetEstadoFirmaLogin_LOPD())
                                    {
                                        IrAPantallaHome();
                                    }
                                    else {

                                            //PAntlla de terminos y condiciones
                                            Intent intent = new Intent(mContext, TermsOfUseActivity.class);
                                            // These extras are read by TermsOfUseActivity; value 1
                                            // selects the condition type used for login, and
                                            // visible buttons let the user accept or reject.
                                            int TipoCondicion =1;
                                            boolean BotonesAceptarVisibles =true;
                                            intent.putExtra("TipoCondicion",TipoCondicion);
                                            intent.putExtra("BotonesAceptarVisibles",BotonesAceptarVisibles);

                                            // The outcome returns to onActivityResult under
                                            // TermsOfUseRequestCode.
                                            startActivityForResult(intent,TermsOfUseRequestCode);
                                    }


                                }


                            }
                        });

                        // Checks run in order, and the first one that fails shows its toast: blank
                        // email, malformed email, blank password, then length; for example "abc12"
                        // has 5 characters, is under 6 and is rejected with the same message as a
                        // blank password.
                        String tEmail = email_et.getText().toString().trim();
                        String tPassword = password_et.getText().toString();

                        if (UtilMethod.isStringNullOrBlank(tEmail)) {
                            UtilMethod.showToast(getResources().getString(R.string.email_blank_error), mContext);

                        }
                        else if (!UtilMethod.isValidEmail(tEmail)) {
                            UtilMethod.showToast(getResources().getString(R.string.email_not_macth_error), mContext);

                        } else if (UtilMethod.isStringNullOrBlank(tPassword)) {
                            UtilMethod.showToast(getResources().getString(R.string.AltaDemoParametrosError), mContext);

                        }
                        else if(tPassword.length() < 6)
                        {
                            UtilMethod.showToast(getResources().getString(R.string.AltaDemoParametrosError), mContext);

                        }
                        else {

                            // Without a network the thread is never started, so no progress dialog
                            // appears.
                            if (UtilMethod.isNetworkAvailable(mContext)) {
                                //login service call

                                thLogin.start();

                            }
                            else {
                                // no internet connection
                                UtilMethod.showNetworkError(mContext);
                            }

                        }

                     }
                    catch (Exception error){
                        error.printStackTrace();
                     }
                }
            });



            // Signup is opened without finish(), so pressing back there returns to this screen.
            signup_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try
                  {
                      Intent intent = new Intent(mContext, BusinessSignupActivity.class);
                      startActivity(intent);
                  }
                  catch (Exception error){
                      error.printStackTrace();
                  }

                }
            });

            back_img_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // When not launched from the employee flow, the task is cleared and the
                        // slider opens at page 2; otherwise the normal back stack is used.
                        if (DesdeEmpleado ==false) {
                            Intent intent = new Intent(mContext, SliderActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("INIT_PAGE", 2);
                            startActivity(intent);

                            finish();
                        }
                        else
                        {
                            onBackPressed();
                        }
                    }
                    catch (Exception error){
                        error.printStackTrace();
                    }
                }
            });

            forgotpass_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The recovery dialog has two panes in one view: the entry pane starts visible
                    // and the confirmation pane hidden, and they swap after a successful send.
                    LayoutInflater factory = LayoutInflater.from(mContext);
                    final View deleteDialogView = factory.inflate(R.layout.dialog_forgot_password, null);
                    final TextView userEmail = deleteDialogView.findViewById(R.id.EnviarEmailRecuperarPass_EMAIL_et);
                    final LinearLayout lo_principal = deleteDialogView.findViewById(R.id.EnviarEmailRecuperarPass_LayoutPrincipal);
                    final LinearLayout lo_final = deleteDialogView.findViewById(R.id.EnviarEmailRecuperarPass_LayoutConfirmar);
                    lo_principal.setVisibility(View.VISIBLE);
                    lo_final.setVisibility(View.GONE);

                    // The dialog is created before the buttons are wired, so the cancel and close
                    // listeners can capture alertD.
                    final AlertDialog alertD = new AlertDialog.Builder(mContext).create();

                    Button ok_bt = deleteDialogView.findViewById(R.id.EnviarEmailRecuperarPass_ok_bt);
                    Button cancel_bt = deleteDialogView
                            .findViewById(R.id.EnviarEmailRecuperarPass_cancel_bt);
                    Button cerrar_bt =  deleteDialogView.findViewById(R.id.EnviarEmailRecuperarPass_Cerrar);

                    ok_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The recovery email is sent on a worker thread; a result of 0
                                // swaps to the confirmation pane, and any other value shows a
                                // toast and leaves the entry pane so the user can retry.
                                Thread thRecuperarContrasenia =new Thread(new Runnable() {
                                          public void run() {

                                              CVariablesGlobales VariablesGlobales =CVariablesGlobales.getInstance();
                                              String email = userEmail.getText().toString();
                                              final int result = VariablesGlobales.ClienteTCP.EnviarEmail_RecuperarContrasenia(email);

                                              runOnUiThread(new Runnable() {
                                                  public void run() {

                                                      if (result == 0) {

                                                          lo_principal.setVisibility(View.GONE);
                                                          lo_final.setVisibility(View.VISIBLE);
                                                      } else {
                                                          UtilMethod.showToast(getString(R.string.EstadoInformacionNoEnviada), mContext);
                                                      }


                                                  }
                                              });



                                          }
                                      });

                                thRecuperarContrasenia.start();
                            }
                            catch (Exception error)
                            {
                                error.printStackTrace();
                            }


                        }
                    });

                    // Cancel and Close both just dismiss the dialog; Close belongs to the
                    // confirmation pane.
                    cancel_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            alertD.cancel();

                        }
                    });

                    cerrar_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertD.cancel();
                        }
                    });

                    // The custom view must be attached before show so it replaces the empty
                    // default content.
                    alertD.setView(deleteDialogView);
                    alertD.show();


                }
            });

        }
        catch (Exception error){
            error.printStackTrace();
        }

    }




    /**
     * A screen view is sent each time the activity comes to the foreground, including after
     * returning from the terms screen; it relies on onCreate having set both analytics fields.
     */
    @Override
    protected void onResume() {
        super.onResume();


        //FIREBASE
        mFirebaseAnalytics.setCurrentScreen(BusinessLoginActivity.this, screenName, null);

        //GA
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    /**
     * The flags clear the whole task, so back from Home cannot return to login; finish() also ends
     * this instance.
     */
    private void IrAPantallaHome(){

        Intent intent = new Intent(mContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Binds every view field used by the listeners; an exception here is only printed and leaves
     * the remaining fields null.
     */
    public void initializeViews() {
        try {
            login_bt = findViewById(R.id.login_bt);
            signup_bt = findViewById(R.id.signup_bt);
            back_img_btn = findViewById(R.id.back_img_btn);
            email_et = findViewById(R.id.email_et);
            password_et = findViewById(R.id.password_et);
            cbMantenerLogin = findViewById(R.id.cbMantenerLogin);
            forgotpass_bt = findViewById(R.id.Login_ForgotPassword_bt) ;

            //Hacer el focus cuando se cargue la pantalla
            email_et.setFocusable(true);
            // Gives the email field initial focus so typing starts there when the screen opens.
            email_et.requestFocus();

        }
        catch (Exception error){
            error.printStackTrace();
        }

    }

    /**
     * A new dialog is built on each call and stored in m_Dialog so the login thread can cancel it
     * later; it cannot be dismissed by touching outside, only by that cancel.
     */
    private void MostrarProgressCargando() {
        m_Dialog = new ProgressDialog(this);
        m_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_Dialog.setMessage(getResources().getString(R.string.ProgressDialog_Espere));
        m_Dialog.setIndeterminate(true);
        m_Dialog.setCanceledOnTouchOutside(false);
        m_Dialog.show();

    }

    /**
     * Delegates to the default behaviour; the back button's employee branch ends up here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only results for TermsOfUseRequestCode are handled; any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TermsOfUseRequestCode) {

            if (resultCode == RESULT_OK) {
                // The terms screen answers through the "result" string extra, and only the value
                // "2" counts as acceptance.
                String result=data.getStringExtra("result");

                if (result.equals("2")) {

                    // Home is opened first and the signature is sent afterwards on AsyncTask's
                    // shared executor, so navigation does not wait for the network call.
                    IrAPantallaHome();

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                BixpeAPIClient bixpeAPIClient = new BixpeAPIClient();
                                // A new client instance sends the signature; any exception is
                                // swallowed, so a failed signature leaves the user on Home.
                                bixpeAPIClient.FirmarCondicionesLogin();
                            }
                            catch (Exception error){

                            }
                        }
                    });

                }
                else {
                    // Rejecting the terms logs the user out with the tracker and shows why,
                    // leaving this screen open for another login.
                    UserBL usuarioBL =new UserBL();
                    usuarioBL.Logout(mTracker);

                    MostrarMensajeErrores(getString(R.string.DebeAceptarLasCondiciones));
                }

            }
            else  if (resultCode == RESULT_CANCELED) {
                // Backing out of the terms screen is treated the same as rejecting the terms.
                UserBL usuarioBL =new UserBL();
                usuarioBL.Logout(mTracker);

                MostrarMensajeErrores(getString(R.string.DebeAceptarLasCondiciones));
            }

        }
    }

    /**
     * Shows the message as the dialog title with a single continue button that only closes it; the
     * dialog cannot be dismissed any other way.
     */
    private void MostrarMensajeErrores(String  MensajeError){
        String continuar = getString(R.string.continuar);

        new android.app.AlertDialog.Builder(mContext).setTitle(MensajeError).setCancelable(false)
                .setIcon(R.drawable.ic_sign_info).setPositiveButton(continuar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface innerdialog, int id) {

            }
        }).show();
    }

}
