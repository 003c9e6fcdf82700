/*
 * Builds the settings screen, whose rows are each wired to a click handler in onCreateView. The
 * theme row shows the stored theme code from ThemePref and lets the user pick a new one, then
 * restarts the activity so the new theme takes effect. The privacy-policy text is fetched from the
 * server, and its button only becomes active once that response arrives. The rate and more-apps
 * rows open store pages, and the permission row checks or requests READ_PHONE_STATE. onAttach must
 * run before onCreateView, because the toolbar setup and the drawer hookup both use the stored
 * MainActivity.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MyApplication;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AppBarLayoutBehavior;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

import org.json.JSONException;

public class FragmentSettings extends Fragment {

    /**
     * Set in onAttach by casting the context, so the hosting activity must be MainActivity or the
     * cast throws ClassCastException; setupToolbar and onActivityCreated both depend on it.
     */
    private MainActivity mainActivity;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    Tools tools;
    /**
     * Label of the theme currently highlighted in the dialog; it carries the user's pick from the
     * single-choice listener to the OK listener.
     */
    private String single_choice_selected;
    ThemePref themePref;

    final int PERMISSIONS_REQUEST = 102;

    public FragmentSettings() {
        // Requires empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Created before themeColor and changeTheme, which both read the stored theme code from
        // it.
        themePref = new ThemePref(getActivity());

        appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The cast requires the app bar's parent to be a CoordinatorLayout; the custom behavior
        // replaces the default one for this app bar.
        params.setBehavior(new AppBarLayoutBehavior());

        // With the options menu disabled, onCreateOptionsMenu below is not invoked for this
        // screen.
        setHasOptionsMenu(false);
        toolbar = view.findViewById(R.id.toolbar);
        // Needs toolbar assigned just above and mainActivity from onAttach.
        setupToolbar();

        // Create a new Tools
        tools = new Tools(getActivity());

        // Set theme color
        themeColor();

        // Change theme
        changeTheme(view);

        // Loads privacy policy text
        getPrivacyPolicy(view);

        // Rate the app
        rateApps(view);

        // More apps
        moreApps(view);

        // Permission
        grantPermission(view);

        return view;
    }

    private void changeTheme(View view) {
        // Theme preference for all fragment class
        TextView txtCurrentTheme = view.findViewById(R.id.txt_current_theme);
        // Theme codes are 0 light, 1 dark and 2 primary; any other stored value leaves the label
        // with whatever text the layout gives it.
        if (themePref.getCurrentTheme() == 0) {
            txtCurrentTheme.setText(getResources().getString(R.string.theme_light));
        } else if (themePref.getCurrentTheme() == 1) {
            txtCurrentTheme.setText(getResources().getString(R.string.theme_dark));
        } else if (themePref.getCurrentTheme() == 2) {
            txtCurrentTheme.setText(getResources().getString(R.string.theme_primary));
        }

        View btnSwitchTheme = view.findViewById(R.id.btn_switch_theme);
        btnSwitchTheme.setOnClickListener(v -> {
            // The stored code doubles as an index into this array, so the array order must match
            // the codes; for example, code 1 preselects themes[1].
            String[] themes = getResources().getStringArray(R.array.dialog_set_theme);
            single_choice_selected = themes[themePref.getCurrentTheme()];
            int itemSelected = themePref.getCurrentTheme();
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_theme)
                    .setSingleChoiceItems(themes, itemSelected, (dialogInterface, i) -> single_choice_selected = themes[i])
                    .setPositiveButton(R.string.option_ok, (dialogInterface, i) -> {
                        // The pick is mapped back to a code by comparing labels, so the array
                        // entries must equal these theme strings exactly; a label matching none
                        // keeps the old theme, but the activity still restarts.
                        if (single_choice_selected.equals(getResources().getString(R.string.theme_light))) {
                            themePref.updateTheme(0);
                        } else if (single_choice_selected.equals(getResources().getString(R.string.theme_dark))) {
                            themePref.updateTheme(1);
                        } else if (single_choice_selected.equals(getResources().getString(R.string.theme_primary))) {
                            themePref.updateTheme(2);
                        }
                        // Restart the activity so the new theme is applied
                        getActivity().finish();
                        // Finishing and relaunching the same intent recreates the activity so the
                        // new theme is applied; the zero transition makes the swap look instant.
                        startActivity(getActivity().getIntent());
                        getActivity().overridePendingTransition(0, 0);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });

    }

    /**
     * The button gets its click listener only inside the success callback, so until the response
     * arrives, or after an error or a missing key, tapping it does nothing.
     */
    public void getPrivacyPolicy(View view) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "https://radio.example/1/classic_rock/services/api.php?get_privacy_policy",
                null, response -> {
            try {
                String privacyPolicy = response.getString("privacy_policy");

                View btnPrivacyPolicy = view.findViewById(R.id.btn_privacy_policy);
                btnPrivacyPolicy.setOnClickListener(v -> {
                    // The click may come after the fragment has detached, when getActivity()
                    // returns null and no dialog can be built.
                    if (getActivity() != null) {
                        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
                        bld.setTitle(getString(R.string.title_about_privacy));
                        // The policy is HTML and is shown with its formatting, not as raw tags.
                        bld.setMessage(Html.fromHtml(privacyPolicy));
                        bld.setPositiveButton(getString(R.string.option_ok), null);
                        bld.show();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Log.d("ERROR", "" + error.getMessage()));
        // Uses the app-wide Volley queue; the callbacks run on the main thread, so touching views
        // in them is allowed.
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void rateApps(View view) {
        view.findViewById(R.id.btn_rate).setOnClickListener(v -> {
            // The market: scheme is tried first; if no app can handle it,
            // ActivityNotFoundException triggers the web page for the same listing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive")));
            } catch (ActivityNotFoundException anf) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=net.quatevik.rock_classic_music_radio_psychedelic_progressive")));
            }
        });
    }

    public void moreApps(View view) {
        view.findViewById(R.id.btn_more).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.play_more_apps)))));
    }

    public void grantPermission(View view) {
        view.findViewById(R.id.btn_permission).setOnClickListener(v -> checkPermission());
    }

    // Function to check and request permission.
    public void checkPermission() {
        // A toast appears only when the permission is already held; otherwise the system dialog is
        // requested.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Requests permissions to be granted to this application at runtime
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The outcome arrives in onRequestPermissionsResult below with request code 1.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_permission_granted),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This method is called when the user accepts or decline the permission.
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.
     *
     * @param savedInstanceState If the fragment is being re-created from a
     *                           previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer is hooked to the toolbar here, after the activity exists and the toolbar has
        // been made its action bar in onCreateView.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.toolbar_title_settings);
        mainActivity.setSupportActionBar(toolbar);
    }

    private void themeColor() {
        // Theme 0 gives a light app bar with a grey title and theme 1 a dark one with a white
        // title; codes 2 and above keep the colors from the layout.
        if (themePref.getCurrentTheme() == 0) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorLight));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.grey));
        } else if (themePref.getCurrentTheme() == 1) {
            appBarLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundDark));
            toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorToolbarDark));
            toolbar.setTitleTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }
}
