/*
 * Account screen, hosted by the home activity or by another activity such as the tutorial, where a
 * user registers or logs in by e-mail or through Facebook, sees the signed-in user and opens extra
 * pages loaded from the content provider. bindViews rebuilds the views on each resume from the
 * stored registered user and the registerMode flag, which the already-have-an-account link flips.
 * E-mail submissions go out as web tasks answered through onResult, while Facebook answers arrive
 * through onUser or onText. Every success path ends in completeLogin, which chooses where to
 * navigate. The loading overlay is shown before a request and faded out when its answer arrives.
 */
package com.c4m.verylastroom.deals;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.callbacks.UserTextCallback;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.FacebookLogin;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.utils.VlrDeviceFramework;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.activities.TutorialActivity;
import com.c4m.verylastroom.adapters.ExtrasCursorAdapter;
import com.c4m.verylastroom.database.data.provider.BookingTable;
import com.c4m.verylastroom.database.data.provider.PageColumns;
import com.c4m.verylastroom.database.data.provider.PagesTable;
import com.c4m.verylastroom.validation.CredentialsValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, UserTextCallback, ResultCallback {
    /**
     * Form holding the name, e-mail and password fields. Its visibility decides whether the e-mail
     * button expands the form or submits it.
     */
    LinearLayout credentialsLayout;
    private ExtrasCursorAdapter extrasAdapter;
    FacebookLogin facebookLogin;
    /**
     * Read from ARG_FAST_CONNECT. When true, a successful login pops this fragment off the back
     * stack and reports to the target deal details fragment instead of navigating elsewhere.
     */
    private boolean fastConnect = false;
    private Button facebookButton;
    LinearLayout loadingLayout;
    /**
     * True shows the registration form with name fields, false shows the login form. It starts
     * true and is set back to true on logout.
     */
    private boolean registerMode = true;
    Button registerButton;
    /**
     * Reloaded from storage on every bindViews call; a non-null value switches the screen to its
     * connected layout.
     */
    User registeredUser;
    /**
     * Read from ARG_CODE and may be null. It is sent with e-mail registration and passed to the
     * Facebook login.
     */
    private String code;
    private int pendingAction = 0;

    /**
     * Fades the loading overlay from opaque to transparent over 500 ms, with
     * AnimationEndHideListener receiving the animation events. The animation is skipped when the
     * fragment has no activity, is not added, or is detached or being removed.
     */
    private void fadeOutLoading() {
        boolean canAnimate = true;
        if (getActivity() == null || !isAdded() || isDetached() || isRemoving()) {
            canAnimate = false;
        }
        if (canAnimate) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500L);
            alphaAnimation.setAnimationListener(new AnimationEndHideListener(this));
            // isUnavailable also rejects a missing overlay and a finishing activity, so
            // startAnimation never runs on a null layout.
            if (!isUnavailable()) {
                this.loadingLayout.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Only the Facebook button is toggled, and only while the fragment is added. It is disabled
     * when a Facebook login starts and re-enabled when onUser or onText answers.
     */
    private void setButtonsEnabled(boolean flag) {
        if (isAdded()) {
            if (this.facebookButton != null) {
                this.facebookButton.setClickable(flag);
                this.facebookButton.setEnabled(flag);
            }
        }
    }

    /**
     * Checks only the e-mail and password, even in register mode; names are never checked. On
     * failure it shows the validator's collected errors in a short toast before returning false.
     */
    private Boolean validateCredentials(User user) {
        boolean validate;
        CredentialsValidator credentialsValidator = new CredentialsValidator("please verify your ");
        if (credentialsValidator.isValidEmail(user.email_address) && credentialsValidator.isValidPassword(user.password)) {
            validate = true;
        } else {
            validate = false;
        }
        if (!validate) {
            Toast.makeText(getActivity().getApplicationContext(), credentialsValidator.getErrors().describe(), Toast.LENGTH_SHORT).show();
        }
        return Boolean.valueOf(validate);
    }

    /**
     * True when the overlay is missing, there is no activity, the activity is finishing or the
     * fragment is not added. The checks run in that order, so the later ones never touch a null
     * activity.
     */
    final boolean isUnavailable() {
        return this.loadingLayout == null ? true : getActivity() == null ? true : getActivity().isFinishing() ? true : !isAdded();
    }

    /**
     * Does nothing until the fragment's view exists. Register mode with no stored user gives the
     * registration look: logo, name fields and registration texts. Otherwise the login texts are
     * used, and the connected or not-connected block follows whether a user is stored. In every
     * case the credentials form starts collapsed.
     */
    private void bindViews() {
        View view = getView();
        if (view != null) {
            ImageView logoView = (ImageView) view.findViewById(R.id.iv_logo);
            LinearLayout connectedLayout = (LinearLayout) view.findViewById(R.id.layout_connected);
            LinearLayout notConnectedLayout = (LinearLayout) view.findViewById(R.id.layout_not_connected);
            LinearLayout extrasLayout = (LinearLayout) view.findViewById(R.id.layout_extras);
            TextView alreadyAccountView = (TextView) view.findViewById(R.id.tv_already_account);
            alreadyAccountView.setOnClickListener(this);
            TextView forgotPasswordView = (TextView) view.findViewById(R.id.tv_forgot_password);
            forgotPasswordView.setText(R.string.forgot_password);
            forgotPasswordView.setOnClickListener(this);
            this.credentialsLayout = (LinearLayout) view.findViewById(R.id.layout_credentials);
            this.registerButton = (Button) view.findViewById(R.id.btn_register_email);
            this.registerButton.setOnClickListener(this);
            this.registeredUser = User.getRegisteredUser(getActivity().getApplicationContext());
            // Example: right after logout registerMode is true and no user is stored, so the else
            // branch gives the registration look. Switching to login mode, or having a stored
            // user, selects this branch.
            if (!this.registerMode || this.registeredUser != null) {
                logoView.setVisibility(View.GONE);
                alreadyAccountView.setVisibility(View.GONE);
                if (this.registeredUser != null) {
                    connectedLayout.setVisibility(View.VISIBLE);
                    notConnectedLayout.setVisibility(View.GONE);
                } else {
                    connectedLayout.setVisibility(View.GONE);
                    notConnectedLayout.setVisibility(View.VISIBLE);
                }
                this.credentialsLayout.setVisibility(View.GONE);
                this.credentialsLayout.findViewById(R.id.et_first_name).setVisibility(View.GONE);
                this.credentialsLayout.findViewById(R.id.et_family_name).setVisibility(View.GONE);
                this.registerButton.setText(R.string.connect);
                alreadyAccountView.setText(R.string.didnt_sign);
            } else {
                logoView.setVisibility(View.VISIBLE);
                connectedLayout.setVisibility(View.GONE);
                notConnectedLayout.setVisibility(View.VISIBLE);
                alreadyAccountView.setVisibility(View.VISIBLE);
                this.credentialsLayout.setVisibility(View.GONE);
                this.credentialsLayout.findViewById(R.id.et_first_name).setVisibility(View.VISIBLE);
                this.credentialsLayout.findViewById(R.id.et_family_name).setVisibility(View.VISIBLE);
                this.registerButton.setText(R.string.register_via_email);
                alreadyAccountView.setText(R.string.already_have_account);
            }
            // Outside the home activity the form is centred on a plain background, the extras list
            // is hidden, and a close button is offered that leads to the home screen.
            if (getActivity() == null || !(getActivity() instanceof HomeActivity)) {
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.fragment_account_scrollview);
                // The form matches the parent's width, wraps its content and is centred in its
                // parent.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                scrollView.setLayoutParams(layoutParams);
                scrollView.setBackgroundColor(getResources().getColor(R.color.bg_general));
                extrasLayout.setVisibility(View.GONE);
                View closeButton = view.findViewById(R.id.btn_close);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            } else {
                extrasLayout.setVisibility(View.VISIBLE);
            }
            // facebookButton is assigned in onCreateView, so this line depends on this fragment's
            // own view having been created before binding.
            this.facebookButton.setOnClickListener(this);
            ((EditText) view.findViewById(R.id.et_password)).setOnEditorActionListener(new PasswordDoneListener(this));
            if (this.registeredUser != null) {
                ((TextView) view.findViewById(R.id.tv_name)).setText(this.registeredUser.first_name + " " + this.registeredUser.last_name);
                ((TextView) view.findViewById(R.id.tv_email)).setText(this.registeredUser.email_address);
            }
            if (getActivity() != null) {
                ListView listView = (ListView) view.findViewById(R.id.list_extras);
                listView.setOnItemClickListener(this);
                // The adapter is told whether nobody is signed in. A later initLoader call with
                // the same id reuses the existing loader instead of creating a new one.
                this.extrasAdapter = new ExtrasCursorAdapter(getActivity().getApplicationContext(), this.registeredUser == null);
                listView.setAdapter(this.extrasAdapter);
                getLoaderManager().initLoader(R.id.loader_extras, null, this);
            }
        }
    }

    /**
     * Runs only for a non-null user while both the view and the activity exist. It registers the
     * device, clears the e-mail and password fields and hides the keyboard. It then navigates:
     * fast connect returns to the calling deal screen, the tutorial host opens the home activity,
     * the home host switches to item 1, and any other host stays put. After that the first-run
     * flag is cleared.
     */
    private void completeLogin(User user) {
        boolean legit = true;
        if (user != null) {
            if (getView() != null) {
                if (getActivity() != null) {
                    VlrDeviceFramework vlrDeviceFramework = new VlrDeviceFramework();
                    // A NameNotFoundException from device registration is only logged, and the
                    // login continues.
                    try {
                        vlrDeviceFramework.registerDevice();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((EditText) getView().findViewById(R.id.et_email)).setText("");
                    ((EditText) getView().findViewById(R.id.et_password)).setText("");
                    if (!(this.registerButton == null || getActivity() == null || this.registerButton.getWindowToken() == null)) {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.registerButton.getWindowToken(), 0);
                    }
                    // legit stays true only in the tutorial branch, so that branch alone finishes
                    // the activity at the end.
                    if (this.fastConnect) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        if (getTargetFragment() != null && (getTargetFragment() instanceof DealDetailsFragment)) {
                            DealDetailsFragment dealDetailsFragment = (DealDetailsFragment) getTargetFragment();
                            if (dealDetailsFragment != null) {
                                dealDetailsFragment.onLoginResult(getTargetRequestCode());
                            }
                        }
                        legit = false;
                    } else if (getActivity() instanceof TutorialActivity) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        Bundle extras = getActivity().getIntent().getExtras();
                        // Coordinates are forwarded only when the tutorial's launch extras hold
                        // both latitude and longitude.
                        if (!(extras == null || !extras.containsKey("latitude") || !extras.containsKey("longitude"))) {
                            intent.putExtra("latitude", extras.getDouble("latitude"));
                            intent.putExtra("longitude", extras.getDouble("longitude"));
                        }
                        // FLAG_ACTIVITY_CLEAR_TOP: an existing home instance is reused and the
                        // screens above it are cleared.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).selectItem(1);
                        legit = false;
                    } else {
                        legit = false;
                    }
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    edit.putBoolean(AppFlags.PREF_FIRST_RUN, false);
                    // commit writes synchronously, so the flag is saved before the activity may be
                    // finished just below.
                    edit.commit();
                    if (legit) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * On a submit tap, the loading overlay is shown first and hidden again if validation fails. In
     * register mode a valid form is sent as a CREATE_CUSTOMER task carrying the names and code; in
     * login mode it is sent as a LOGIN task with e-mail and password only. In both cases this
     * fragment receives the result in onResult.
     */
    final void submitEmail() {
        // The first tap only expands the form, and a second tap with the form shown submits.
        if (this.credentialsLayout != null && this.credentialsLayout.getVisibility() == View.GONE) {
            MiscUtils.expand(this.credentialsLayout);
        } else if (this.credentialsLayout != null && this.credentialsLayout.getVisibility() == View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            View view = getView();
            if (view != null) {
                if (this.registerMode) {
                    EditText firstNameField = (EditText) view.findViewById(R.id.et_first_name);
                    EditText lastNameField = (EditText) view.findViewById(R.id.et_family_name);
                    EditText emailField = (EditText) view.findViewById(R.id.et_email);
                    EditText passwordField = (EditText) view.findViewById(R.id.et_password);
                    User user = new User(emailField.getText().toString(), passwordField.getText().toString(), firstNameField.getText().toString(), lastNameField.getText().toString(), null);
                    if (validateCredentials(user).booleanValue()) {
                        TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.CREATE_CUSTOMER, 0L, user, this.code)});
                        return;
                    } else {
                        this.loadingLayout.setVisibility(View.GONE);
                        return;
                    }
                }
                EditText emailField = (EditText) view.findViewById(R.id.et_email);
                EditText passwordField = (EditText) view.findViewById(R.id.et_password);
                User user = new User(emailField.getText().toString(), passwordField.getText().toString(), null, null, null);
                if (validateCredentials(user).booleanValue()) {
                    TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.LOGIN, 0L, user, null)});
                } else {
                    this.loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the overlay and collapses an open e-mail form before handing over to the Facebook
     * login, whose answer returns through onUser or onText.
     */
    private void submitFacebook() {
        this.loadingLayout.setVisibility(View.VISIBLE);
        if (this.credentialsLayout != null && this.credentialsLayout.getVisibility() == View.VISIBLE) {
            MiscUtils.collapse(this.credentialsLayout);
        }
        this.facebookLogin.connect();
    }

    /**
     * Acts only on CREATE_CUSTOMER and LOGIN tasks that carry an error object, with the fragment
     * attached and a status other than 1. Status 3 fades the overlay and shows the error message
     * in a long toast. Status 2 takes the user from the error's data and logs them in.
     */
    @Override
    public final void onResult(int status, WebTask webTask) {
        if (getActivity() != null && webTask != null && isAdded() && status != 1 && webTask.error != null && (webTask.type == RequestType.CREATE_CUSTOMER || webTask.type == RequestType.LOGIN)) {
            if (status == 3) {
                fadeOutLoading();
                Toast.makeText(getActivity().getApplicationContext(), webTask.error.message, Toast.LENGTH_LONG).show();
            } else if (status == 2) {
                // When the data is not a User, nobody is logged in, but the overlay is still faded
                // below.
                if (webTask.error.data instanceof User) {
                    User user = (User) webTask.error.data;
                    // Registration is tracked before the login completes. The user id is sent both
                    // as text in the event map and as a long value; for example, id 42 becomes
                    // "42" and 42L.
                    if (webTask.type == RequestType.CREATE_CUSTOMER) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("customer", "" + user.id);
                        TrackingManager.getInstance(getActivity());
                        TrackingManager.trackTapstreamEvent("Register", Boolean.valueOf(false), hashMap);
                        TrackingManager.getInstance(getActivity()).setUser(user);
                        TrackingManager.getInstance(getActivity()).setReferrer("registration");
                        TrackingManager.getInstance(getActivity()).trackEvent("signup", "email", "customer", Long.valueOf((long) user.id.intValue()));
                        TrackingManager.getInstance(getActivity());
                        TrackingManager.reportConversion("Register");
                    }
                    completeLogin(user);
                }
                fadeOutLoading();
            }
        }
    }

    /**
     * Facebook answer with a user: re-enables the button and fades the overlay before
     * completeLogin, which ignores a null user.
     */
    @Override
    public final void onUser(User user) {
        setButtonsEnabled(true);
        fadeOutLoading();
        completeLogin(user);
    }

    /**
     * Text answer from the Facebook login: the button and overlay are restored, and the text is
     * shown in a long toast only while the fragment is still attached.
     */
    @Override
    public final void onText(String str) {
        setButtonsEnabled(true);
        fadeOutLoading();
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes taps by view id. The root layout set up in onCreateView has no case of its own, so
     * tapping the background lands in default and collapses an open form.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_already_account:
                View rootView = getView();
                if (rootView != null) {
                    ImageView logoView = (ImageView) rootView.findViewById(R.id.iv_logo);
                    LinearLayout connectedLayout = (LinearLayout) rootView.findViewById(R.id.layout_connected);
                    LinearLayout notConnectedLayout = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
                    TextView alreadyAccountView = (TextView) rootView.findViewById(R.id.tv_already_account);
                    // Flips between register and login mode and updates the logo, name fields,
                    // button text and link text. The form is then expanded in either mode, and the
                    // connected block again follows whether a user is stored.
                    if (this.registerMode) {
                        this.registerMode = false;
                        logoView.setVisibility(View.VISIBLE);
                        this.credentialsLayout.setVisibility(View.GONE);
                        this.credentialsLayout.findViewById(R.id.et_first_name).setVisibility(View.GONE);
                        this.credentialsLayout.findViewById(R.id.et_family_name).setVisibility(View.GONE);
                        this.registerButton.setText(R.string.connect);
                        alreadyAccountView.setText(R.string.didnt_sign);
                    } else {
                        this.registerMode = true;
                        logoView.setVisibility(View.VISIBLE);
                        this.credentialsLayout.setVisibility(View.VISIBLE);
                        this.credentialsLayout.findViewById(R.id.et_first_name).setVisibility(View.VISIBLE);
                        this.credentialsLayout.findViewById(R.id.et_family_name).setVisibility(View.VISIBLE);
                        this.registerButton.setText(R.string.register_via_email);
                        alreadyAccountView.setText(R.string.already_have_account);
                    }
                    if (this.registeredUser != null) {
                        connectedLayout.setVisibility(View.VISIBLE);
                        notConnectedLayout.setVisibility(View.GONE);
                    } else {
                        connectedLayout.setVisibility(View.GONE);
                        notConnectedLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.credentialsLayout != null) {
                        MiscUtils.expand(this.credentialsLayout);
                        return;
                    }
                    return;
                }
                return;
            // Opens the forgot-password web page through a VIEW intent.
            case R.id.tv_forgot_password:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://support.hotelapp.example/customer/forgot-password.html")));
                return;
            case R.id.btn_register_facebook:
                setButtonsEnabled(false);
                submitFacebook();
                return;
            case R.id.btn_register_email:
                submitEmail();
                return;
            // Leaves the standalone screen. The first-run flag is cleared with apply, which saves
            // in the background; then the home activity is started with CLEAR_TOP and this
            // activity is finished.
            case R.id.btn_close:
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                edit.putBoolean(AppFlags.PREF_FIRST_RUN, false);
                edit.apply();
                startActivity(intent);
                getActivity().finish();
                return;
            default:
                if (this.credentialsLayout != null && this.credentialsLayout.getVisibility() == View.VISIBLE) {
                    MiscUtils.collapse(this.credentialsLayout);
                    return;
                }
                return;
        }
    }

    /**
     * Only loader_extras is handled: it queries every row of the pages table ordered by position
     * ascending. Any other id, or a missing activity, gives null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        if (getActivity() == null) {
            return null;
        }
        switch (id) {
            case R.id.loader_extras:
                return new CursorLoader(getActivity().getApplicationContext(), PagesTable.PAGES_URI, PagesTable.PROJECTION, null, null, PageColumns.POSITION.getColumnName() + " ASC");
            default:
                return null;
        }
    }

    /**
     * Inflates the layout and reads fast connect and code from the arguments. The Facebook login
     * helper is created only once per fragment instance, asking for the email permission, and
     * login is started with the code straight away; a recreated view reuses the same helper.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_account, viewGroup, false);
        rootView.findViewById(R.id.layout_root).setOnClickListener(this);
        setHasOptionsMenu(false);
        this.loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading_form);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.fastConnect = arguments.getBoolean("ARG_FAST_CONNECT", false);
            this.code = arguments.getString("ARG_CODE");
        }
        if (this.facebookLogin == null) {
            List<String> arrayList = new ArrayList<>();
            arrayList.add("email");
            this.facebookLogin = new FacebookLogin(this, arrayList, getActivity(), null);
            this.facebookLogin.login(this.code);
        }
        this.facebookButton = (Button) rootView.findViewById(R.id.btn_register_facebook);
        return rootView;
    }

    /**
     * Hides the keyboard, then reads the tapped extras row's content type, content and title. HTML
     * rows open in an HtmlContentFragment added to the back stack. Callback rows either compose a
     * feedback e-mail or log the user out, chosen by an exact match on the content string.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!(getActivity() == null || this.registerButton == null || this.registerButton.getWindowToken() == null)) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.registerButton.getWindowToken(), 0);
        }
        if (this.extrasAdapter != null) {
            Cursor cursor = this.extrasAdapter.getCursor();
            cursor.moveToPosition(position);
            String contentType = cursor.getString(cursor.getColumnIndex(PageColumns.CONTENT_TYPE.getColumnName()));
            String content = cursor.getString(cursor.getColumnIndex(PageColumns.CONTENT.getColumnName()));
            String title = cursor.getString(cursor.getColumnIndex(PageColumns.TITLE.getColumnName()));
            if ("text/html".equals(contentType)) {
                HtmlContentFragment htmlContentFragment = new HtmlContentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ARG_CONTENT", content);
                bundle.putString("ARG_TITLE", title);
                htmlContentFragment.setArguments(bundle);
                ((BaseActivity) getActivity()).showFragment(htmlContentFragment, true);
            } else if ("application/callback".equals(contentType)) {
                // The feedback mail subject carries the user id when someone is signed in. A
                // feedback event with the app's version name is then tracked; a missing package is
                // only logged.
                if ("vlr://feedback/testflight".equals(content)) {
                    User registeredUser = User.getRegisteredUser(getActivity().getApplicationContext());
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/html");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"help@hotelapp.example"});
                    if (registeredUser != null) {
                        intent.putExtra("android.intent.extra.SUBJECT", "Retour client #" + registeredUser.id);
                    } else {
                        intent.putExtra("android.intent.extra.SUBJECT", "Retour client");
                    }
                    intent.putExtra("android.intent.extra.TEXT", "");
                    startActivity(Intent.createChooser(intent, "Send Email"));
                    if (getActivity() != null) {
                        try {
                            TrackingManager.getInstance(getActivity()).trackEvent("app", "feedback.sent", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName, Long.valueOf(1L));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("vlr://customer/logout".equals(content) && getActivity() != null && getActivity() != null && getView() != null) {
                    ((EditText) getView().findViewById(R.id.et_email)).setText("");
                    ((EditText) getView().findViewById(R.id.et_password)).setText("");
                    // Logout, after the fields above are cleared: ends the Facebook session,
                    // forgets the stored user and deletes every booking row in one batch, where
                    // any failure is only logged. It then switches the home activity to item 1 and
                    // rebinds the views in register mode.
                    this.facebookLogin.logout();
                    User.setRegisteredUser(getActivity().getApplicationContext(), null);
                    ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
                    arrayList.add(ContentProviderOperation.newDelete(BookingTable.BOOKINGS_URI).build());
                    try {
                        getActivity().getApplicationContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", arrayList);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    ((HomeActivity) getActivity()).selectItem(1);
                    this.registerMode = true;
                    bindViews();
                }
            }
        }
    }

    /**
     * Hands the pages cursor to the extras adapter only for the extras loader and only while the
     * cursor is still open.
     */
    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        if (loader != null && loader.getId() == R.id.loader_extras && cursor != null && !cursor.isClosed()) {
            this.extrasAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * In the home activity the action bar shows the account title with navigation disabled and a
     * transparent icon. Views are rebound on every resume so they match the stored user. Only
     * after that is any pending submission run once and cleared, before the base class's onResume.
     */
    @Override
    public void onResume() {
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.account);
                ((BaseActivity) getActivity()).setNavigationEnabled(false);
                ((BaseActivity) getActivity()).refreshActionBar();
                actionBar.setIcon(android.R.color.transparent);
            }
        }
        bindViews();
        // 1 = Facebook login, 2 = e-mail login, deferred until the view is bound
        if (this.pendingAction > 0) {
            if (this.pendingAction == 1) {
                submitFacebook();
            } else if (this.pendingAction == 2) {
                submitEmail();
            }
            this.pendingAction = 0;
        }
        super.onResume();
    }
}
