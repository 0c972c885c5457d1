/*
 * Runs one Instabot chat screen: it reads the Chat and conversation id from the launching Intent,
 * sizes balloon styles from the screen, and either creates a new adapter and presenter or takes
 * back the ones kept in a DataFragment when the screen is recreated. The presenter drives the
 * screen through the InstabotView methods; the close, multi-select, free-text and balloon methods
 * wrap their UI work in UITask objects put into instabotQueue, and those tasks reach the live
 * screen through current() or the shared adapter. Free-text answers, multi-select picks and
 * balloon actions all go back to the presenter. onSaveInstanceState hands pending tasks, presenter
 * and adapter to the DataFragment, and the next onCreate picks them up.
 */
package com.fendavan.sdk.instabot;

import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.http.RokoWebViewActivity;
import com.fendavan.sdk.instabot.balloons.Balloon;
import com.fendavan.sdk.instabot.entities.Chat;
import com.fendavan.sdk.instabot.multiselect.MultiSelectFragment;
import com.fendavan.sdk.rokomobi.AppLifecycle;
import com.fendavan.sdk.rokomobi.RokoLifecycle;
import com.fendavan.sdk.tools.ActivityUtils;

import java.util.regex.Matcher;

public class InstabotActivity extends AppCompatActivity implements InstabotView {
    private static final String TAG = InstabotActivity.class.getSimpleName();
    /**
     * Bundle key for whether the multi-select panel was showing; written in onSaveInstanceState
     * and read in onRestoreInstanceState, since the recreated layout starts with the panel in its
     * default visibility.
     */
    public static final String IS_MULTISELECT_VISIBLE = "isMultiselectVisible";

    private RelativeLayout rootView;
    private DatePicker datePicker;
    private ImageButton closeButton;
    private RecyclerView recyclerView;
    private InstabotConversationAdapter adapter;
    private InstabotPresenter presenter;
    private DataFragment dataFragment;
    private RokoLifecycle.Callback lifecycleCallback;
    private View freeTextBlock;
    private EditText freeTextInput;
    private InstabotQueue instabotQueue;
    private InstabotConversationAdapter.OnActionListener onActionListener;
    private OnScrollRequestListener onScrollRequestListener;

    private MultiSelectFragment multiSelectFragment;
    private View multiSelectContainer;

    /**
     * Passed through the adapter to text balloon holders so they can ask for a scroll to the last
     * item.
     */
    public interface OnScrollRequestListener {
        void onScrollRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instabot_layout);

        multiSelectContainer = findViewById(R.id.multiselect_fragment_wrapper);
        multiSelectFragment = (MultiSelectFragment) getFragmentManager().findFragmentById(R.id.multiselect_fragment);

        rootView = findViewById(R.id.instabot);
        freeTextBlock = findViewById(R.id.freeTextBlock);
        recyclerView = findViewById(R.id.chat);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        closeButton = findViewById(R.id.close_button);
        freeTextInput = freeTextBlock.findViewById(R.id.freeTextInput);
        datePicker = findViewById(R.id.datePicker);
        // Starts the picker on January 1 of its current year; each change writes month/day/year
        // into the text field, adding 1 because DatePicker months are zero-based, so month index 0
        // and day 1 give "1/1/" followed by the year.
        datePicker.init(datePicker.getYear(), 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                freeTextInput.setText((month + 1) + "/" + day + "/" + year);
            }
        });

        // Falls back to 0 when the extra is absent; the id is only used for logging,
        // initConversation and the session end event.
        final long conversationId = getIntent().getLongExtra("conversationId", 0);
        final Chat chat = (Chat) getIntent().getSerializableExtra("chat");

        // Without a chat there is nothing to show, so the screen finishes before the queue,
        // adapter or presenter exist; onDestroy checks the queue and presenter for null because of
        // this early return.
        if (chat == null) {
            Log.e(TAG, "Can't open Instabot with conversationId: " + conversationId + "\". Intent does not contain instabotData!");
            finish();
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.forceCloseView();
            }
        });

        InstabotScheme customScheme = (InstabotScheme) getIntent().getSerializableExtra("customScheme");
        final InstabotStylesRepository instabotStylesRepository = new InstabotStylesRepository(chat.conversation.messageStyle, chat.conversation.applicationName, customScheme);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both sizes come from the shorter screen side so they match in portrait and landscape:
        // with 1080 by 1920 pixels the balloon is 648 wide, the side margin 216, and the rich
        // media card is the button height plus 648.
        int balloonWidth = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.6);
        int sideMargin = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.2);
        int richMediaCardHeight = (int) getResources().getDimension(R.dimen.rich_media_button_height) + balloonWidth;
        instabotStylesRepository.setLayoutParameters(balloonWidth, sideMargin, richMediaCardHeight);

        // Forwards a tapped action index to the presenter's onCallActionWith; the free-text send
        // button also goes through this listener with index 0.
        onActionListener = new InstabotConversationAdapter.OnActionListener() {
            @Override
            public void doActionForPosition(int index) {
                presenter.onCallActionWith(index);
            }
        };

        onScrollRequestListener = new OnScrollRequestListener() {
            @Override
            public void onScrollRequest() {
                // Queued with a 200 delay so the scroll runs after the balloons already queued.
                // The adapter is read when the task executes, not when it is queued. The retained
                // adapter keeps this listener, so it queues on the current screen.
                current().instabotQueue.put(new UITask(200) {
                    @Override
                    void execute() {
                        RecyclerView recyclerView = adapter.getRecycler();
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh queue per screen; the previous screen's queue is shut down in its onDestroy, and
        // its pending tasks are carried over through the DataFragment.
        instabotQueue = new InstabotQueue();

        FragmentManager fm = getFragmentManager();
        // Finding the fragment under the "data" tag marks a recreation of an earlier screen, whose
        // saved state it holds; its absence marks a first start.
        dataFragment = (DataFragment) fm.findFragmentByTag("data");

        if (dataFragment == null) {
            adapter = new InstabotConversationAdapter(instabotStylesRepository, this, onActionListener, onScrollRequestListener);
            adapter.setRecycler(recyclerView);

            recyclerView.setAdapter(adapter);
            // attachView runs before initConversation so the presenter has a view to call back
            // into as the conversation starts.
            presenter = buildPresenter();
            presenter.attachView(this);
            presenter.initConversation(conversationId, chat.objectId);

            dataFragment = new DataFragment();
            // The fragment is added with no view under the tag looked up above, so the next
            // recreation takes the restore branch.
            fm.beginTransaction().add(dataFragment, "data").commit();
        } else {
            // Restored after a configuration change: reuse the retained state
            instabotQueue.put(dataFragment.getTaskList());

            adapter = dataFragment.getAdapter();
            // The adapter only holds its RecyclerView and activity weakly and still points at the
            // old ones, so it must be repointed before any queued task runs.
            adapter.setRecycler(recyclerView);
            adapter.setActivity(this);
            recyclerView.setAdapter(adapter);

            // The same presenter object is reattached to this screen; checkFreeInput runs only on
            // this restore path.
            presenter = dataFragment.getPresenter();
            presenter.attachView(this);
            presenter.checkFreeInput();
        }

        instabotStylesRepository.getStyle(InstabotStylesRepository.BACKGROUND).applyTo(rootView);
        // Styling is applied on both paths because the background and multi-select views belong to
        // the new layout.
        instabotStylesRepository.getStyle(InstabotStylesRepository.MULTISELECT).applyTo(multiSelectFragment.getView());

        // Tracks a session per foreground stretch: the start time is set at creation and reset on
        // each foreground, and each background sends a session end event measured from it. The
        // callback is removed in onDestroy.
        lifecycleCallback = new RokoLifecycle.Callback() {
            private long sessionStartTime = System.nanoTime();

            @Override
            public void appForeground() {
                sessionStartTime = System.nanoTime();
            }

            @Override
            public void appBackground() {
                InstabotLogger.fireSessionEndEvent(chat.objectId, conversationId, sessionStartTime);
            }
        };

        AppLifecycle.addListener(lifecycleCallback);

        // The panel is hidden before the choices reach the presenter.
        multiSelectFragment.setOnSendListener(new MultiSelectFragment.OnSendListener() {
            @Override
            public void onSend(String[] selected) {
                multiSelectContainer.setVisibility(View.GONE);
                presenter.onSelectOptions(selected);
            }
        });
    }

    /**
     * Protected so a subclass can supply its own presenter; it is only called on a first start,
     * since a restored screen reuses the retained presenter.
     */
    protected InstabotPresenter buildPresenter() {
        return new InstabotPresenterImpl();
    }

    /**
     * Chooses the input mode from the node's customProperty.fieldType: "dateTime" shows the
     * picker, disables typing and prefills the current picker date; "integer" asks for a numeric
     * keyboard; anything else, or no customProperty, asks for plain text. The send button is then
     * bound to this node's validation rules.
     */
    private void showFreeTextInputBlock(final InstabotResponse.Data.ConversationTree tree) {
        freeTextBlock.setVisibility(View.VISIBLE);

        boolean isDateInputType = tree.customProperty != null
                && tree.customProperty.fieldType != null
                && "dateTime".equals(tree.customProperty.fieldType);
        if (isDateInputType) {
            datePicker.setVisibility(View.VISIBLE);
            freeTextInput.setEnabled(false);
            freeTextInput.setText((datePicker.getMonth() + 1) + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear());
        } else if (tree.customProperty != null
                && tree.customProperty.fieldType != null
                && "integer".equals(tree.customProperty.fieldType)) {
            freeTextInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            freeTextInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The listener is replaced each time the block is shown, so it always checks against the
        // node passed in this call.
        freeTextBlock.findViewById(R.id.freeTextSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result = freeTextInput.getText().toString();

                // Empty input is ignored. If the node has no valueFormat, any text is accepted.
                // Otherwise the email format takes an email found anywhere in the text, and the
                // phone format a phone match. On failure, "resend" only shows the error and
                // "continue" shows it and accepts the raw text. Any other value does nothing and
                // leaves the block open.
                if (!result.isEmpty()) {
                    // The email check runs before the phone check; with valueFormat "phoneNumber"
                    // containsEmail is false, so only the phone pattern can accept the text.
                    if (!hasValueFormat()) {
                        acceptAnswer(result);
                    } else if (containsEmail(result)) {
                        acceptAnswer(getFirstEmail(result));
                    } else if (isValidPhoneNumber(result)) {
                        acceptAnswer(result);
                    } else if ("resend".equals(tree.actionOnValidationError)) {
                        showValidationErrorMessage();
                    } else if ("continue".equals(tree.actionOnValidationError)) {
                        showValidationErrorMessage();
                        acceptAnswer(result);
                    }
                }
            }

            // Resets the block for its next use, hides the keyboard, then writes the answer into
            // the node's first action and fires action 0; this needs tree.actions to hold at least
            // one action.
            private void acceptAnswer(String result) {
                freeTextInput.setText("");
                freeTextBlock.setVisibility(View.GONE);
                datePicker.setVisibility(View.GONE);
                freeTextInput.setEnabled(true);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(freeTextBlock.getWindowToken(), 0);
                // The typed text travels to the presenter as that action's button text.
                InstabotResponse.Data.ConversationTree.Action action = tree.actions.get(0);
                action.buttonText = result;
                onActionListener.doActionForPosition(0);
            }

            private void showValidationErrorMessage() {
                if (tree.validationErrorMessage != null) {
                    presenter.showError(tree.validationErrorMessage);
                }
            }

            private boolean hasValueFormat() {
                return tree.customProperty != null
                && tree.customProperty.valueFormat != null;
            }

            // find() matches an email anywhere in the text; it is only reached when hasValueFormat
            // is true, so customProperty is not null here.
            private boolean containsEmail(String value) {
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(value);
                return "email".equals(tree.customProperty.valueFormat) && matcher.find();
            }

            // Runs the matcher again from the start; it is only called after containsEmail
            // succeeded, so find() matches and group() returns the first email.
            private String getFirstEmail(String value) {
                Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(value);
                matcher.find();
                return matcher.group();
            }

            private boolean isValidPhoneNumber(String value) {
                // Ten digits with an optional hyphen after the third and sixth: "1234567890" and
                // "123-456-7890" pass, "123 456 7890" and "123-4567890-" fail.
                String pattern = "^[0-9]{3}-?[0-9]{3}-?[0-9]{4}$";
                return tree.customProperty != null
                        && "phoneNumber".equals(tree.customProperty.valueFormat)
                        && value.matches(pattern);
            }
        });

        // The keyboard is shown only for typed input; a date is entered through the picker while
        // the text field stays disabled.
        if (!isDateInputType) {
            freeTextInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(freeTextInput, 0);
        }

        // Posted 100 ms later rather than run now, so the scroll happens after the block shown
        // above has been laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 100);
    }

    /**
     * The activity that the retained data fragment is attached to now. A task queued by a screen
     * that was recreated since then runs on the new screen rather than the destroyed one.
     */
    private InstabotActivity current() {
        InstabotActivity activity = (InstabotActivity) dataFragment.getActivity();
        return activity != null ? activity : this;
    }

    private void scrollToBottom() {
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }


    @Override
    public void showAppPage(String parameters) {
        // Opens the activity for the action from the SDK settings with the given parameters, then
        // closes the chat.
        Intent intent = new Intent(RokoMobi.getSettings().getInstabotActivity());
        intent.putExtra("parameters", parameters);
        ActivityUtils.safeStartActivity(this, intent);
        finish();
    }

    @Override
    public void openMailLink(String url) {
        // ACTION_SENDTO with the URL as data hands the link to a mail app; the chat closes either
        // way.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(url));
        ActivityUtils.safeStartActivity(this, intent);
        finish();
    }

    @Override
    public void openHttpLink(String url) {
        // HTTP links open in the SDK's own web view screen, passed under the "URL" extra.
        Intent intent = new Intent(this, RokoWebViewActivity.class);
        intent.putExtra("URL", url);
        ActivityUtils.safeStartActivity(this, intent);
        finish();
    }

    @Override
    public void close() {
        // Still goes through the queue with no delay, unlike forceClose, which finishes at once.
        closeWithDelay(0L);
    }

    @Override
    public void closeWithDelay(long delay) {
        instabotQueue.put(new UITask(delay) {
            @Override
            void execute() {
                // current() makes the finish reach whichever screen is attached when the task
                // runs, not a destroyed one.
                current().finish();
            }
        });
    }

    @Override
    public void forceClose() {
        finish();
    }

    @Override
    public void showMultiSelect(final String[] options) {
        // Queued with a 1000 delay; current() is used for both calls, so the panel shows on the
        // live screen.
        instabotQueue.put(new UITask(1000) {
            @Override
            void execute() {
                current().multiSelectContainer.setVisibility(View.VISIBLE);
                current().multiSelectFragment.setItems(options);
            }
        });
    }

    @Override
    public void showFreeTextInput(final InstabotResponse.Data.ConversationTree tree) {
        showFreeTextInputWithDelay(0, tree);
    }

    @Override
    public void showFreeTextInputWithDelay(long delay, final InstabotResponse.Data.ConversationTree tree) {
        instabotQueue.put(new UITask(delay) {
            @Override
            void execute() {
                // Builds the block on the live screen so its views and listeners belong to the
                // current layout.
                current().showFreeTextInputBlock(tree);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The queue is null when onCreate returned early for a missing chat.
        if (instabotQueue != null) {
            instabotQueue.shutdown();
        }

        if (presenter != null) {
            // Detached here; a recreated screen attaches the same presenter again in its onCreate.
            presenter.detachView();
        }
        AppLifecycle.removeListener(lifecycleCallback);

        super.onDestroy();
    }

    @Override
    public void showBalloons(Balloon... balloons) {
        showBalloonsWithDelay(0, balloons);
    }

    @Override
    public void showBalloonsWithDelay(long delay, Balloon... balloons) {
        // The task keeps the balloon array and adds it to the adapter only when the queue runs it.
        instabotQueue.put(new AddBalloonsTask(delay, balloons));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pending tasks, the presenter and the adapter move into the fragment so the next onCreate
        // can reuse them; only the panel's visibility goes into the Bundle.
        dataFragment.setTaskList(instabotQueue.dump());
        dataFragment.setPresenter(presenter);
        dataFragment.setAdapter(adapter);

        outState.putBoolean(IS_MULTISELECT_VISIBLE, multiSelectContainer.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only turns the panel on; a hidden panel already matches the layout default.
        if (savedInstanceState.getBoolean(IS_MULTISELECT_VISIBLE)) {
            multiSelectContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds balloons through the adapter field; the adapter is shared across recreations and
     * repointed in onCreate, so the RecyclerView is taken from the adapter rather than from this
     * screen's own view field.
     */
    class AddBalloonsTask extends UITask {
        Balloon[] balloons;

        AddBalloonsTask(Balloon[] balloons) {
            this.balloons = balloons;
        }

        AddBalloonsTask(long delay, Balloon[] balloons) {
            super(delay);
            this.balloons = balloons;
        }

        @Override
        void execute() {
            adapter.addItems(balloons);

            final RecyclerView recyclerView = adapter.getRecycler();
            // The adapter holds the RecyclerView weakly, so it may already be gone.
            if (recyclerView != null) {
                // Posted so the smooth scroll runs after the insertion above has been laid out,
                // when the new last position exists.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the presenter like the close button instead of finishing directly.
        presenter.forceCloseView();
    }
}
