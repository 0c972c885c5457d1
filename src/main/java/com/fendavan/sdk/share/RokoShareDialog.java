/*
 * A share sheet fragment built around a RokoShare share manager. The static builders wrap a share
 * manager, start loading its scheme from the portal and return the dialog unshown. onCreateView
 * inflates the layout through createDialog and then either applies an already loaded scheme or
 * requests one, applying it on the UI thread or dismissing on failure. setShareScheme styles the
 * background, preview, close and done controls and fills the channel grid. Tapping a channel calls
 * send, and tapping any close control dismisses. onCreate calls shareBegin, and onDismiss calls
 * shareClose and can finish the host activity.
 */
package com.fendavan.sdk.share;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.base.Navigation;
import com.fendavan.sdk.base.Preview;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.callbacks.LogOnOnFailureCallback;
import com.fendavan.sdk.tools.RokoColorUtils;
import com.fendavan.sdk.tools.RokoTools;
import com.fendavan.sdk.tools.ThreadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process sharing process
 */

public class RokoShareDialog extends DialogFragment {
    /**
     * Holds the share manager under the key "shareManager", outside the Bundle, so that a
     * recreated fragment can get it back. Being static, it has one entry for all instances, and
     * the latest onSaveInstanceState overwrites it.
     */
    private static final Map<String, Object> savedObject = new HashMap<>();
    private static final String TAG = "RokoShareDialog";
    /**
     * Static and reassigned by every constructor, so all instances use the loader from the most
     * recently created one. It loads the thumbnail and the close and done images, and it is passed
     * to the channel adapter.
     */
    private static ImageDownloadManager fetcher;

    /**
     * Set by showWithRokoShare or restored from savedObject in onCreate. onCreateView treats null
     * as a reason to return only a placeholder.
     */
    public RokoShare shareManager;


    public Bitmap backgroundImage;

    protected ImageButton mClose;
    protected TextView mCloseTxt;
    protected LinearLayout mDoneLayout;
    protected Button mCancel;
    protected ImageButton mCancelImg;
    protected LinearLayout mBackground;
    protected ImageView mMessageViewthumbnail;
    protected TextView mMessageViewText;
    protected TextView mPrompt;


    protected GridView mChannelGridView;


    protected boolean shouldLoadSchemeFromPortal = false;


    /**
     * The root made by createDialog. Each call replaces it and rebinds every widget field to the
     * new tree.
     */
    protected View view;


    private RokoShareChannelAdapter adapter;


    /**
     * Set only by the three-argument show, kept across recreation through the Bundle, and read in
     * onDismiss.
     */
    private boolean finishActivityOnDismiss;
    public String displayMessage;

    public RokoShareDialog() {
        fetcher = new ImageDownloadManager(3);
    }

    /**
     * Returns the dialog without showing it, so the caller still has to call a show method.
     */
    public static RokoShareDialog buildControllerWithContentId(String contentId, Context context) {
        RokoShareDialog shareDialog = showWithRokoShare(new RokoShare(contentId));
        shareDialog.shareManager.contentId = contentId;
        shareDialog.shouldLoadSchemeFromPortal = true;
        // Starts the load early. If shareScheme is already set when onCreateView runs, it is
        // applied directly and no callback request is made.
        shareDialog.shareManager.loadSchemeFromPortal();
        return shareDialog;
    }

    /**
     * Uses the logged-in user's referralCode as the content id. It returns null when no user is
     * logged in, so callers must check the result.
     */
    public static RokoShareDialog buildReferralShareController(Context context) {
        if (RokoAccount.getLoginUser(context) != null) {
            RokoShareDialog shareDialog = showWithRokoShare(new RokoShare(RokoAccount.getLoginUser(context).referralCode));
            shareDialog.shareManager.contentId =RokoAccount.getLoginUser(context).referralCode;
            shareDialog.shouldLoadSchemeFromPortal = true;
            shareDialog.shareManager.referral = true;
            shareDialog.shareManager.loadSchemeFromPortal();
            return shareDialog;
        }
        return null;
    }


    /**
     * Only constructs the fragment and attaches the share manager. Nothing appears until show is
     * called.
     */
    public static RokoShareDialog showWithRokoShare( RokoShare rokoShare) {
        RokoShareDialog shareDialog = new RokoShareDialog();
        shareDialog.shareManager = rokoShare;

        return shareDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The share manager goes into the static map, while the flag, a plain boolean, goes into
        // the Bundle.
        savedObject.put("shareManager", shareManager);
        outState.putBoolean("finishActivityOnDismiss", finishActivityOnDismiss);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey("finishActivityOnDismiss"))
            finishActivityOnDismiss = savedInstanceState.getBoolean("finishActivityOnDismiss");
        // setStyle must run here, before the dialog is created, to give a frameless translucent
        // window.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // The field is null only when the system recreated the fragment through the no-argument
        // constructor, so only that case reads the saved object.
        if (shareManager == null && savedObject.containsKey("shareManager"))
            shareManager = (RokoShare) savedObject.get("shareManager");
        // Runs on every onCreate that has a share manager, including each recreation.
        if (shareManager != null)
            shareManager.shareBegin();
    }

    @Override
    public synchronized void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // With no dialog, as when the fragment is added without show, showsDialog is turned off so
        // the superclass does not try to put the view into a missing dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflates the layout for the new configuration. Like onCreateView, it needs
        // RokoMobi.getInstance() to be non-null.
        createDialog();

        // The new view starts hidden, so the scheme must be applied again, either from the cache
        // or by requesting it, as in onCreateView.
        if (shareManager.shareScheme == null) {
            shareManager.loadSchemeFromPortal(new RokoShare.Callback() {
                @Override
                public void success(final RokoShareScheme shareScheme) {
                    // The callback can arrive after the fragment is detached, and view updates are
                    // posted to the UI thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setShareScheme(shareManager.shareScheme);
                            }


                        });
                    }
                }

                @Override
                public void failure(Response response) {
                    new LogOnOnFailureCallback(TAG).failure(response);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the dialog when the scheme cannot be loaded, unless it is
                            // already detached.
                            if (getActivity() != null)
                                RokoShareDialog.super.dismiss();
                        }
                    });
                }
            });
        } else {
            setShareScheme(shareManager.shareScheme);
        }


        // Embedded without a dialog, the fragment has no dialog to take the new view.
        if (getDialog() != null)
            getDialog().setContentView(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createDialog inflates through RokoMobi.getInstance(), so it must not run before the SDK
        // is started. An empty placeholder view is returned, and the dialog dismisses itself once
        // startup completes. So does a dialog recreated without its share manager, as after the
        // process was killed.
        if (RokoMobi.getInstance() == null || shareManager == null) {
            RokoMobi.start(getActivity(), new RokoMobi.CallbackStart() {
                @Override
                public void start() {
                    dismiss();
                }
            });

            return new View(getActivity());
        }

        // Builds the hidden view. It becomes visible only when setShareScheme gets a non-null
        // scheme.
        createDialog();
        if (shareManager.shareScheme == null) {

            shareManager.loadSchemeFromPortal(new RokoShare.Callback() {
                @Override
                public void success(final RokoShareScheme shareScheme) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setShareScheme(shareManager.shareScheme);
                            }
                        });
                    }
                }

                @Override
                public void failure(Response response) {
                    new LogOnOnFailureCallback(TAG).failure(response);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the anonymous Runnable, the outer fragment's dismiss is
                            // reached through RokoShareDialog.super.
                            if (getActivity() != null)
                                RokoShareDialog.super.dismiss();
                        }
                    });
                }
            });
        } else {
            setShareScheme(shareManager.shareScheme);
        }

        return view;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super.onDismiss runs first, so the fragment is already being removed when the share
        // manager and the activity are notified.
        super.onDismiss(dialog);

        // shareClose runs on every dismiss of a dialog that has its share manager. The host
        // activity is finished only when requested through the three-argument show.
        if (shareManager != null)
            shareManager.shareClose();
        if (finishActivityOnDismiss) {
            if (getActivity() != null)
                getActivity().finish();
        }
    }

    /**
     * Inflates with the context from RokoMobi.getInstance() rather than the activity, and wires
     * all four close controls (image, text, done text, done image) to the same dismissing
     * listener.
     */
    private void createDialog() {
        //Layout
        LayoutInflater inflater = (LayoutInflater)
                RokoMobi.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.share_layout, null);
        // Stays hidden so that an unstyled sheet never shows while the scheme loads.
        view.setVisibility(View.GONE);

        mClose = view.findViewById(R.id.share_close);
        mCloseTxt = view.findViewById(R.id.share_close_text);


        mDoneLayout = view.findViewById(R.id.share_cancel_layout);
        mCancel = view.findViewById(R.id.share_cancel);
        mCancelImg = view.findViewById(R.id.share_cancel_img);

        mBackground = view.findViewById(R.id.share_bg);
        mMessageViewthumbnail = view.findViewById(R.id.message_view_thumbnail);
        mMessageViewText = view.findViewById(R.id.message_view_text);
        mPrompt = view.findViewById(R.id.prompt_view_text);

        
        mChannelGridView = view.findViewById(R.id.share_channel);

        mClose.setOnClickListener(onClick);
        mCancel.setOnClickListener(onClick);
        mCancelImg.setOnClickListener(onClick);
        mCloseTxt.setOnClickListener(onClick);
    }

    /**
     * A null scheme changes nothing, and the view stays GONE. For the thumbnail, a portal static
     * image wins when useStaticMode is set and the file group has files; otherwise the share
     * manager's own preview is used, then preview.previewUri. If none applies, the thumbnail is
     * left as the layout has it.
     */
    protected void setShareScheme(RokoShareScheme settings) {
        if (settings != null) {
            if (settings.backgroundColor != null) {
                mBackground.setBackgroundColor(RokoColorUtils.getColor(settings.backgroundColor));
            }

            Preview preview = settings.preview;
            if (preview != null) {
                mPrompt.setText(preview.promptText);
                if (preview.promptTextFont != null) {
                    // Font sizes are taken as scaled pixels, so a size of 14 becomes 14sp and
                    // follows the user's font scale.
                    mPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.promptTextFont.size);
                    mPrompt.setTextColor(RokoColorUtils.getColor(preview.promptTextFont.color));
                }

                mMessageViewText.setText(preview.staticText);
                if (preview.staticTextFont != null) {
                    mMessageViewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preview.staticTextFont.size);
                    mMessageViewText.setTextColor(RokoColorUtils.getColor(preview.staticTextFont.color));
                }

                if (preview.useStaticMode && preview.staticImageFileGroup != null && preview.staticImageFileGroup.files != null && preview.staticImageFileGroup.files.size() > 0) {
                        mMessageViewthumbnail.setVisibility(View.VISIBLE);
                        fetcher.loadImage(preview.staticImageFileGroup.getFirstUrl(), mMessageViewthumbnail);
                } else if (shareManager.preview != null) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    mMessageViewthumbnail.setImageBitmap(RokoTools.createImageThumb(shareManager.preview, 240, 400, RokoMobi.getInstance()));
                } else if (preview.previewUri != null) {
                    mMessageViewthumbnail.setVisibility(View.VISIBLE);
                    mMessageViewthumbnail.setImageBitmap(RokoTools.createImageThumb(preview.previewUri, 240, 400, RokoMobi.getInstance()));
                }
            }

            Navigation navigation = settings.navigation;
            if (navigation != null) {
                // In text mode, closeButtonTextFont is read without a null check, so the scheme
                // must supply it. In image mode, a local drawable takes precedence over
                // downloading the first URL of the image file group.
                if (navigation.closeButtonEnabled) {
                    if (navigation.useTextForCloseButton) {
                        mClose.setVisibility(View.GONE);
                        mCloseTxt.setVisibility(View.VISIBLE);
                        mCloseTxt.setText(navigation.closeButtonText);
                        mCloseTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.closeButtonTextFont.size);
                        mCloseTxt.setTextColor(RokoColorUtils.getColor(navigation.closeButtonTextFont.color));
                    } else {
                        mClose.setVisibility(View.VISIBLE);
                        mCloseTxt.setVisibility(View.GONE);
                        if (navigation.closeButtonDrawable != null) {
                            mClose.setImageDrawable(navigation.closeButtonDrawable);
                        } else {
                            fetcher.loadImage(navigation.closeButtonImageFileGroup.getFirstUrl(), mClose);
                        }
                    }
                } else {
                    mClose.setVisibility(View.GONE);
                    mCloseTxt.setVisibility(View.GONE);
                }

                // Text mode reads doneButtonTextFont unchecked, and image mode always downloads
                // the first URL of doneButtonImageFileGroup.
                if (navigation.doneButtonEnabled) {
                    mDoneLayout.setVisibility(View.VISIBLE);
                    if (navigation.useTextForDoneButton) {
                        mCancelImg.setVisibility(View.GONE);
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(navigation.doneButtonText);
                        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, navigation.doneButtonTextFont.size);
                        mCancel.setTextColor(RokoColorUtils.getColor(navigation.doneButtonTextFont.color));
                    } else {
                        mCancel.setVisibility(View.GONE);
                        mCancelImg.setVisibility(View.VISIBLE);
                        fetcher.loadImage(navigation.doneButtonImageFileGroup.getFirstUrl(), mCancelImg);

                    }
                } else {
                    mDoneLayout.setVisibility(View.GONE);
                }
            }

            // An empty or null channel list leaves the grid without an adapter.
            List<RokoShareChannel> channels = settings.getEnabledChannels();
            if (channels != null && channels.size() > 0) {
                adapter = new RokoShareChannelAdapter(RokoMobi.getInstance(), fetcher);
                adapter.addAll(channels);
                mChannelGridView.setAdapter(adapter);

                mChannelGridView.setOnItemClickListener(new RokoShareChannelItemClickListener());
                // One column per channel keeps every channel on a single row. With 4 enabled
                // channels the grid gets 4 columns.
                mChannelGridView.setNumColumns(adapter.getCount());

            }
            // Reached for any non-null scheme, even one without preview, navigation or channels.
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks up the tapped channel through the adapter and sends by its channel type. The dialog
     * stays open after a send.
     */
    private class RokoShareChannelItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            RokoShareChannel shareChannel = (RokoShareChannel) parent.getItemAtPosition(position);
            shareManager.send(shareChannel.getChannelType());
        }

    }


    /**
     * Shared by all four close controls, so each of them ends in onDismiss.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Only delegates, leaving finishActivityOnDismiss as it is.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);

    }

    /**
     * The flag is assigned after super.show. show only commits a fragment transaction that runs
     * later, so the value is in place before the lifecycle methods read it.
     */
    public void show(FragmentManager fragmentManager, String tag, boolean finishActivityOnDismiss) {
        super.show(fragmentManager, tag);
        this.finishActivityOnDismiss = finishActivityOnDismiss;
    }


}
