/*
 * Runs the search screen that opens over the lock screen: an input box with a voice button and a
 * clear button above a fragment area that shows either suggestions or web results. Typing is
 * debounced through a Handler before suggestions reload, while submitting by key, search icon or
 * voice result goes through setSearchText, which swaps in the results fragment and records the
 * query in history. The fields query, trackTyping and allowKeyboardShow are shared between
 * listeners, handler messages and lifecycle callbacks. Opening and closing both run through
 * SearchPanelAnimator: finish() starts a slide-out, and the activity really ends only when the
 * animator calls onCollapse.
 */
package com.evririo.lockscreen.plugins.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.activities.BaseFragmentActivity;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.search.persistent.SearchHistoryStore;
import com.evririo.lockscreen.plugins.search.persistent.SearchProviderEntity;
import com.evririo.lockscreen.plugins.search.suggestions.SuggestionClickListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ScreenDimmer;
import com.evririo.lockscreen.ui.utils.SystemUiImmersiveController;

import java.util.List;

/**
 * Shows the default search screen, opened from the SearchPlugin.
 */
public class SearchActivity extends BaseFragmentActivity implements Handler.Callback, View.OnClickListener,
        VoiceLanguageDetailsChecker.LanguageDetailsListener, SearchHost, SearchPanelAnimator.PanelListener {
    /**
     * Request code for the speech recognizer; onActivityResult only reacts to this value.
     */
    private static final int REQUEST_CODE_SPEECH_RECOGNITION     = 1;
    /**
     * Handler message codes. They share the value 1 with the request code, but the two spaces
     * never meet.
     */
    private static final int MSG_DELAYED_TEXT_CHANGED            = 1;
    private static final int MSG_DELAYED_SET_TEXT_AND_KEYBOARD   = 2;
    private static final int MSG_SHOW_KEYBOARD                   = 3;
    /**
     * Debounce delay in milliseconds before typed text reaches the suggestions controller.
     */
    private static final int TEXT_CHANGED_DELAY = 500; // 0,5s
    private static final String INPUT_SOURCE_NATIVE = "Native";

    /**
     * Loads suggestions and clears history; created in onCreate and released in onDestroy.
     */
    private SuggestionClickListener suggestionsController;
    private EditText mEditText;
    /**
     * When false, the next showKeyboard call does nothing and then resets this to true; set by the
     * voice button so the keyboard stays hidden while the recognizer is open.
     */
    private boolean allowKeyboardShow = true;
    private ILockScreenPlugin plugin;
    private Handler mHandler;
    /**
     * Last query set by setSearchText or openSearchUrl; the text watcher skips a suggestions
     * reload when the box text equals it.
     */
    private String query;
    private View clearTextButton;
    private View voiceSearchButton;
    /**
     * True until the first onResume has run the opening animation.
     */
    private boolean firstResume = true;
    /**
     * Input source label kept by setSearchHint and returned by getQueryHint; reset to
     * INPUT_SOURCE_NATIVE before each typed or spoken submit.
     */
    private String inputSource = INPUT_SOURCE_NATIVE;
    /**
     * Language passed to the recognizer; stays null until the preference or the language broadcast
     * provides one.
     */
    private String voiceLanguage;
    private int animationOffsetX;
    private int animationOffsetY;
    private View mainContainer;
    /**
     * Both fragments are created lazily once and reused on each switch.
     */
    private WebSearchFragment resultsFragment;
    private SearchSuggestionFragment starterFragment;
    private SearchPanelAnimator starterController;
    private boolean fromSearchEntry;
    private SearchProviderEntity searchProvider;
    private ScreenDimmer screenDimmer;
    /**
     * When true, the next text change is reported to analytics as typing and then this turns
     * false, so one report is sent per session.
     */
    private boolean trackTyping = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler(this);
        plugin = PluginsController.getDefaultInstance().getSearchPlugin();

        // Extras are read before super.onCreate, so these fields already hold their values while
        // the base class creates itself.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            animationOffsetX = extras.getInt("start_animation_offset_x", 0);
            animationOffsetY = extras.getInt("start_animation_offset_y", 0);
            fromSearchEntry = extras.getBoolean("from_search_entry", false);
            // Parcelled by SearchPlugin; the analytics calls later read its name.
            searchProvider = extras.getParcelable("search_provider");
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_starter_layout);

        clearTextButton = findViewById(R.id.clear_text_btn);
        clearTextButton.setOnClickListener(this);
        voiceSearchButton = findViewById(R.id.voice_search_btn);
        voiceSearchButton.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.search_edit_text);
        mEditText.setOnKeyListener(keyListener);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnFocusChangeListener(focusListener);

        suggestionsController = new SuggestionClickListener(this, this);
        // A null query asks for the initial suggestions before any text is typed.
        suggestionsController.loadSuggestions(null);
        showStarterFragment();

        mainContainer = findViewById(R.id.search_starter_main_container);
        View boxContainer = findViewById(R.id.search_icon);
        boxContainer.setOnClickListener(searchIconClickListener);
        starterController = new SearchPanelAnimator(getApplicationContext(), mainContainer, boxContainer, this);

        // load language info only once when activity is created
        loadVoiceLanguage();

        SystemUiImmersiveController.setTranslucentNavigation(getWindow());
        //try to dim screen for this activity
        screenDimmer = new ScreenDimmer(getWindow(), this);
    }

    /**
     * A stored preference wins; with none, the recognizer is asked by ordered broadcast and
     * voiceLanguage is filled in later by onLanguagesLoaded, so it can still be null if voice
     * search is tapped first.
     */
    private void loadVoiceLanguage() {
        // read language settings
        String value = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                getString(R.string.voice_recognition_language_settings_key),
                null
        );


        if (value == null) {
            // ask the speech recognizer for its supported languages
            VoiceLanguageDetailsChecker languageDetailsChecker = new VoiceLanguageDetailsChecker();
            languageDetailsChecker.setListener(this);
            // The checker is passed as the final receiver, so it sees the result extras the
            // recognizer fills in.
            sendOrderedBroadcast(
                    new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS),
                    null,
                    languageDetailsChecker,
                    null,
                    Activity.RESULT_OK,
                    null,
                    null
            );
        } else {
            voiceLanguage = value;
        }
    }

    @Override
    public void onLanguagesLoaded(List<String> supportedLanguages, List<String> prefLanguages) {
        // The locale is turned into tag form to match the recognizer's list, e.g. "en_US" becomes
        // "en-US"; if that is absent or the list is null, the default language resource is used.
        String userSelectedLanguage = getResources().getConfiguration().locale.toString().replaceAll("_", "-");
        if (supportedLanguages != null && supportedLanguages.contains(userSelectedLanguage)) {
            voiceLanguage = userSelectedLanguage;
        } else {
            voiceLanguage = getString(R.string.default_voice_search_language);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Applied on each start, so a changed preference takes effect the next time the screen
        // becomes visible.
        boolean hideStatusBar = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(getString(R.string.setting_hide_status_bar), false);
        Window window = getWindow();
        if (hideStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Paired with unregister in onStop.
        WebViewController.getInstance().register(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each return to the screen re-arms the one-time typing report.
        trackTyping = true;

        // The opening animation and dimmer setup run only on the first resume, not after the voice
        // recognizer returns.
        if (firstResume) {
            View fromView = findViewById(R.id.search_starter_search_box_container);
            View toView = findViewById(R.id.search_starter_fragment_container);
            starterController.show(fromView, toView, animationOffsetX, animationOffsetY, fromSearchEntry);
            firstResume = false;
            screenDimmer.updateSettings(this);
            screenDimmer.onUserActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dimming stops while paused and is restarted by updateSettings/onUserActivity only on the
        // first resume.
        screenDimmer.stopDimming();
    }

    @Override
    public void onStop() {
        super.onStop();
        WebViewController.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_SHOW_KEYBOARD);
        mHandler.removeMessages(MSG_DELAYED_TEXT_CHANGED);
        suggestionsController.destroy();
    }

    @Override
    public SuggestionClickListener getSuggestionsController() {
        return suggestionsController;
    }

    @Override
    public SearchProviderEntity getSearchProvider() {
        return searchProvider;
    }

    @Override
    public String getSearchQuery() {
        return this.query;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.clearFocus();
    }

    @Override
    public void showKeyboard() {
        // The 100 ms delay lets the panel animation settle; MSG_SHOW_KEYBOARD then focuses the box
        // and asks for the soft input.
        if (allowKeyboardShow) {
            // because of animations we should show keyboard ak little bit later
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 100);
        }
        allowKeyboardShow = true;
    }

    @Override
    public ILockScreenPlugin getPlugin() {
        return plugin;
    }

    public void showStarterFragment() {
        if (starterFragment == null) {
            starterFragment = new SearchSuggestionFragment();
        }
        switchFragment(starterFragment);
        trackTyping = true;
    }

    @Override
    public void setSearchText(String searchWord) {
        // While results are visible a new search is ignored; the user must first return to
        // suggestions by focusing the box or clearing it.
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof WebSearchFragment) { // do not allow to search when showing results
            return;
        }
        if (resultsFragment == null) {
            resultsFragment = new WebSearchFragment();
        }

        // do not set text if it not changed
        if (!mEditText.getText().equals(searchWord)) {
            // Disables the typing report so the programmatic setText below is not counted as
            // typing; setting query first also makes the text watcher skip a suggestions reload.
            trackTyping = false;
            query = searchWord;
            mEditText.clearFocus();
            mEditText.setText(query);
        }

        switchFragment(resultsFragment);
        // Every accepted search is saved to history, even when the text was already in the box.
        SearchHistoryStore.getInstance(getApplicationContext()).saveQuery(searchWord);
        hideKeyboard();
    }

    @Override
    public void clearQuery() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_search_history)
                .setMessage(R.string.clear_history_confirmation_message)
                .setPositiveButton(R.string.clear_history_dialog_yes_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // After clearing, suggestions reload for the current query so the
                                // list drops the removed history at once.
                                suggestionsController.clearHistory();
                                suggestionsController.loadSuggestions(query);
                                // track this event always
                                GA.getInstance(getApplicationContext()).sendEvent("Configure Search",
                                        "Clear History",
                                        "",
                                        "");
                            }
                        })
                .setNegativeButton(R.string.clear_history_dialog_no_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    @Override
    public void setSearchHint(String txt) {
        // Stores the input source label in inputSource; getQueryHint returns the same field.
        inputSource = txt;
    }

    @Override
    public String getQueryHint() {
        return inputSource;
    }

    @Override
    public void openSearchUrl(String url) {
        // The URL is only stored as the query; no page is opened here.
        this.query = url;
    }

    /**
     * Replaces whatever fragment is in the container with no transition animation.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.search_starter_fragment_container, fragment);
        t.setCustomAnimations(0, 0);
        t.commit();
    }

    /**
     * Returns the first visible fragment known to the fragment manager, or null when none is
     * visible or the list is null.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Fires after typing pauses for TEXT_CHANGED_DELAY; msg.obj is the text with leading
            // whitespace trimmed.
            case MSG_DELAYED_TEXT_CHANGED:
                suggestionsController.loadSuggestions(msg.obj.toString());
                result = true;
                break;
            // Posted by onActivityResult with the first recognized phrase; it runs the same path
            // as a typed submit.
            case MSG_DELAYED_SET_TEXT_AND_KEYBOARD:
                trackTyping = false;
                setSearchText(msg.obj.toString());
                result = true;
                break;
            case MSG_SHOW_KEYBOARD:
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the results fragment first, e.g. for its own navigation, and only when it
        // does not consume the key does the default handling run, which ends in finish() and the
        // slide-out.
        if (keyCode == KeyEvent.KEYCODE_BACK && resultsFragment != null && resultsFragment.isAdded()) {
            if (resultsFragment.handleBackButton()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closing is deferred: the panel slides out and onCollapse calls the real finish.
     */
    @Override
    public void finish() {
        starterController.slideOut();
    }

    @Override
    public void onCollapse() {
        super.finish();
        // Zero animations keep the system transition from playing over the slide-out that just
        // finished.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onExpand() {
        // Once the panel has fully opened, the keyboard is requested unless a voice search asked
        // to suppress it.
        showKeyboard();
    }

    // -- Event listeners -- //

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acting only on ACTION_UP submits once per key press rather than on both down and up.
            if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                submitCurrentText();
                return true;
            }
            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Leading whitespace is stripped, so "  cat" becomes "cat" and whitespace-only text
            // counts as empty, showing the voice button.
            String searchWord = s.toString().replaceAll("^\\s+", "");
            if (searchWord.length() == 0) {
                clearTextButton.setVisibility(View.GONE);
                voiceSearchButton.setVisibility(View.VISIBLE);
            } else {
                clearTextButton.setVisibility(View.VISIBLE);
                voiceSearchButton.setVisibility(View.GONE);
            }
            // Each change cancels the pending reload, so typing "c", "ca", "cat" within 500 ms
            // each yields one loadSuggestions("cat").
            mHandler.removeMessages(MSG_DELAYED_TEXT_CHANGED);

            if (query == null || !query.equals(searchWord)) {
                // delay notifying suggestions controller about changed text until typing pauses
                Message msg = mHandler.obtainMessage(MSG_DELAYED_TEXT_CHANGED, searchWord);
                mHandler.sendMessageDelayed(msg, TEXT_CHANGED_DELAY);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, but reports only while trackTyping is true, so programmatic
            // text from setSearchText is not counted.
            if (trackTyping) {
                GA.getInstance(getApplicationContext()).reportSearchAction("com.evririo.lockscreen.plugins.search.SearchPlugin", searchProvider.getName(), "Typing");
                trackTyping = false;
            }
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // on getting focus show suggestions fragment
            if (hasFocus && !(getVisibleFragment() instanceof SearchSuggestionFragment)) {
                showStarterFragment();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.voice_search_btn:
                // Keeps the panel's expand callback from popping the keyboard up over the
                // recognizer.
                allowKeyboardShow = false;
                hideKeyboard();
                // Launch a free-form voice recognition session
                Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Only one result is requested, and onActivityResult uses just the first.
                i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                if (voiceLanguage != null) {
                    i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voiceLanguage);
                }
                startActivityForResult(i, REQUEST_CODE_SPEECH_RECOGNITION);
                GA.getInstance(getApplicationContext()).reportSearchAction("com.evririo.lockscreen.plugins.search.SearchPlugin", searchProvider.getName(), "Voice");
                break;
            case R.id.clear_text_btn:
                // Clearing the text fires the watcher, which swaps the buttons back and schedules
                // a reload for the empty string.
                mEditText.setText(null);
                if (!(getVisibleFragment() instanceof SearchSuggestionFragment)) {
                    showStarterFragment();
                }
                break;
        }
    }

    private View.OnClickListener searchIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitCurrentText();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed recognition is ignored and the box is left as it was.
        if (requestCode == REQUEST_CODE_SPEECH_RECOGNITION && resultCode == Activity.RESULT_OK) {
            List<String> recognizedText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (recognizedText.size() > 0) {
                String result = recognizedText.get(0);
                setSearchHint(INPUT_SOURCE_NATIVE);
                // pass the recognized text with a short delay
                Message msg = mHandler.obtainMessage(MSG_DELAYED_SET_TEXT_AND_KEYBOARD, result);
                // The recognized text is posted to the handler rather than applied here, so
                // setSearchText runs from the message loop after this callback returns.
                mHandler.sendMessageDelayed(msg, 2);
            }
        }
    }

    /**
     * Trims leading whitespace the same way as the text watcher; empty or whitespace-only text
     * does nothing.
     */
    private void submitCurrentText() {
        String searchWord = mEditText.getText().toString().replaceAll("^\\s+", "");
        if (!searchWord.isEmpty()) {
            setSearchHint(INPUT_SOURCE_NATIVE);
            setSearchText(searchWord);
        }
    }
}
