/*
 * Keeps call-related floating controls on screen over other apps: a pre-call options button or
 * pre-call card, an in-call share menu and a full-screen dismiss target. Each is added to the
 * WindowManager as its own overlay window, while the dialog's own content is an empty view. The
 * constructor places these windows from saved or default coordinates and registers for
 * share-visibility broadcasts and EventBus pre-call updates; dismiss removes all of it once. The
 * mode decides which menu shows: the pre-call show methods select PRE_CALL, every share-option
 * change selects IN_CALL, and setMode carries the screen position from the old menu to the new
 * one. While appInForeground is true nothing is shown, and show, hide and updateVisibility bring
 * the windows in line with that flag and the mode.
 */
package com.meldalio.joyn.calls.incall.ui.overlay;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.precall.CallComposerRequest;
import com.meldalio.joyn.calls.precall.ui.PreCallOption;
import com.meldalio.joyn.calls.precall.ui.widget.PreCallFloatingCardMenu;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.common.WindowTypes;
import com.meldalio.joyn.common.ui.widget.floating.FloatingMenu;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.calls.gsm.CallShareManager;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.ViewUtils;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Dialog that acts as a content for the draggable overlay menu.
 * Also handles all interaction with the overlay layout - adding, removing, modifying.
 */
public final class InCallOverlay extends Dialog implements FloatingMenu.SelectionListener {
    /**
     * Pixel value of this many dp is subtracted from overlayX to give the x of both floating menus
     * (see addFloatingMenu and setupInCallUi).
     */
    private static final float DP_TO_ALIGN_VER = 3;

    /**
     * Pixel value of this many dp is subtracted from overlayY to give the y of both floating
     * menus.
     */
    private static final float DP_TO_ALIGN_HOR = 51;

    /**
     * Default card y, in dp from the top, used when no card position has been saved.
     */
    private static final float DP_TO_OVERLAY_CARD = 118;

    /**
     * Image inside dismissView; the constructor sets it to the dismiss drawable.
     */
    @NonNull
    ImageView dismissIcon;

    /**
     * Full-width card; created in the constructor only when cardEnabled, otherwise created on
     * demand by showPreCallCard, and null until one of these runs.
     */
    PreCallFloatingCardMenu preCallMenu;

    /**
     * Resolved color int of the accent chosen by the "pref_ui_theme" preference, used as menu
     * background and item icon tint.
     */
    final private int themeColor;

    /**
     * The mode field stays null until the first setMode; updateVisibility treats null as "overlay
     * hidden" and does nothing.
     */
    enum Mode {
        PRE_CALL, IN_CALL
    }

    @Inject
    CallShareManager callShareManager;

    @Inject
    CallStateController callStateController;

    Mode mode;
    /**
     * While true, showMenu does nothing and updateVisibility hides the dialog and every menu.
     */
    boolean appInForeground = false;

    /**
     * Chooses at construction between the pre-call card and the floating options menu, and whether
     * the card coordinates are loaded.
     */
    boolean cardEnabled;

    /**
     * Share menu used in IN_CALL mode; created by setupInCallUi, which the constructor always
     * calls, so updateVisibility can dereference it.
     */
    FloatingMenu inCallMenu;

    /**
     * Pre-call options button; created in the constructor when the card is disabled, otherwise on
     * demand by showPreCallOptions. When non-null it is preferred over preCallMenu as the pre-call
     * view.
     */
    FloatingMenu overlayMenu;

    /**
     * Receives onClose when the urgent option is chosen.
     */
    @NonNull
    OverlayListener listener;

    @Inject
    Picasso picasso;

    @NonNull
    WindowManager windowManager;

    @NonNull
    Rect displayRect;

    @NonNull
    Rect visibleRect;

    int[] screenLocation;
    View dismissView;

    /**
     * Top-left anchor, in pixels, of the floating menus; each menu sits at this point plus its
     * stored offset.
     */
    int overlayX;
    int overlayY;    
    /**
     * Top-left of the card window; only assigned when cardEnabled, otherwise left at 0.
     */
    int cardX;
    int cardY;

    /**
     * Set by dismiss and never reset, so isDismissed stays true afterwards.
     */
    private boolean dismissed = false;

    /**
     * Every view added through addOverlayView, in add order; dismiss removes each from the
     * WindowManager. dismissView is added separately and is not in this list.
     */
    List<View> overlayViews;
    
    /**
     * Offset of each overlay view from its anchor, stored at add time and reapplied by
     * moveOverlayViews.
     */
    Map<View, Pair<Integer, Integer>> viewOffsets;
    private Map<View, Integer> viewTags;

    /**
     * Picture of the last pre-call info: a file Uri when a local file exists, otherwise the remote
     * URL; onSelected opens it.
     */
    Uri pictureUri;
    String remoteNumber;
    /**
     * Copy of the received location holding only latitude and longitude, used to open the map from
     * onSelected.
     */
    Location locationFix;
    /**
     * Coordinates as "lat,lon" with four decimals, passed as the map label; null when no location
     * was shown.
     */
    String locationText;
    GestureDetector gestureDetector;

    /**
     * Options currently requested for the in-call menu; a set, so enabling the same option twice
     * counts once. The in-call menu is hidden when it becomes empty.
     */
    private Set<InCallOption> shareRequests;

    /**
     * Callbacks to the owner of the overlay; in this class only onClose is called, from the urgent
     * option.
     */
    public interface OverlayListener {
        void onOpen();

        void onClose();
    }

    private BroadcastReceiver shareReceiver = new VisibilityReceiver(this);

    /**
     * Attached to the card and to each menu's main button, so dragging works from any of them.
     */
    private View.OnTouchListener touchListener = new OverlayTouchListener(this);

    private GestureDetector.OnGestureListener gestureListener = new DragGestureListener(this);
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local would let
     * the load be dropped before it finishes.
     */
    Target pictureTarget;

    public InCallOverlay(@NonNull Context context, @NonNull OverlayListener listener, boolean cardEnabled) {
        super(context, R.style.joyn_Theme_Dialog_NoBackground);
        // Injection must run before addFloatingMenu, which reads callStateController, and before
        // showPreCallOptions can load through picasso.
        RcsApplication.getRcsComponent().inject(this);
        this.listener = listener;
        //do not draw dimmed background
        Window window = getWindow();
        // requestFeature must run before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setType(WindowTypes.OVERLAY);
        window.clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // NOT_TOUCH_MODAL lets touches outside the window go to the windows behind; NOT_FOCUSABLE
        // keeps key input and the keyboard with the app underneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // add empty view - we will add overlays independently through separate params
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
        // The dialog window itself therefore stays 0x0, and super.show and super.dismiss only
        // toggle this empty window.
        setContentView(new View(context), params);
        overlayViews = new ArrayList<>();
        viewTags = new HashMap<>();
        viewOffsets = new HashMap<>();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayRect = new Rect();
        screenLocation = new int[2];
        visibleRect = new Rect();
        // Falls back to accent type 4 when no theme preference is stored.
        int accentType = JoynPreferences.getIntPref(getContext(),
                                                    "pref_ui_theme",
                                                    4);
        int color = ThemeUtils.getAccentColor(accentType);
        themeColor = ContextCompat.getColor(getContext(), color);
        this.cardEnabled = cardEnabled;
        // A saved position is used only when both x and y keys exist, so the -1 defaults are never
        // actually returned here.
        if (getContext().getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE).contains("pref_enriched_call_overlay_position_x") &&
                getContext().getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE).contains("pref_enriched_call_overlay_position_y")) {
            // Load previously saved coordinates
            overlayX = JoynPreferences.getIntPref(getContext(),
                                                             "pref_enriched_call_overlay_position_x", -1);
            overlayY = JoynPreferences.getIntPref(getContext(),
                                                             "pref_enriched_call_overlay_position_y", -1);
        } else {
            // Start at right center
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int dx = size.x;
            int dy = size.y;
            // Example: on a 1080x1920 display the anchor starts at y = 960, and x = 1080 minus the
            // pixel value of 88 dp.
            overlayX = dx - ViewUtils.dpToPx(getContext(), 88f);
            overlayY = dy / 2;
        }
        if (cardEnabled) {
            if (getContext().getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE).contains("pref_enriched_call_card_overlay_position_x") &&
                    getContext().getSharedPreferences("Joyn-Prefs", Context.MODE_PRIVATE).contains("pref_enriched_call_card_overlay_position_y")) {
                // Load previously saved coordinates
                cardX = JoynPreferences.getIntPref(getContext(),
                                                              "pref_enriched_call_card_overlay_position_x", -1);
                cardY = JoynPreferences.getIntPref(getContext(),
                                                              "pref_enriched_call_card_overlay_position_y", -1);
            } else {
                // Start at the top
                cardX = 0;
                cardY = ViewUtils.dpToPx(getContext(), DP_TO_OVERLAY_CARD);
            }
        }

        // Must run before the menus are used, because it creates shareRequests and inCallMenu,
        // which setShareOption, setMode and updateVisibility rely on.
        setupInCallUi(context);
        if (cardEnabled) {
            addPreCallMenu(context);
        } else {
            addFloatingMenu(context);
        }

        // Inflated with no parent because it becomes its own window below.
        dismissView = getLayoutInflater().inflate(R.layout.precall_overlay_dismiss, null, false);
        dismissView.setVisibility(View.GONE);
        dismissIcon = (ImageView) dismissView.findViewById(R.id.precall_overlay_dismiss);
        dismissIcon.setImageResource(R.drawable.ic_precall_dismiss_overlay);

        WindowManager.LayoutParams dismissParams = new WindowManager.LayoutParams();
        dismissParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dismissParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dismissParams.type = WindowTypes.OVERLAY;
        // NOT_TOUCHABLE means this full-screen layer never takes touches from the menus or the
        // apps behind it; it starts GONE.
        dismissParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                              WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
                              WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        
        dismissParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(dismissView, dismissParams);

        // Receives the touches that touchListener hands over, so drags on the menus reach
        // DragGestureListener.
        gestureDetector = new GestureDetector(context, gestureListener);

        IntentFilter filter = new IntentFilter("com.meldalio.joyn.call.intents.share_options_visibility_update");
        // Unregistered in dismiss; a second overlay that is never dismissed would keep its
        // receiver registered.
        LocalBroadcastManager.getInstance(context).registerReceiver(shareReceiver, filter);

        //register bus if needed
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when a subscriber that is already registered registers again, hence
            // the check.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * ColorStateList takes the first state set that matches, so the empty catch-all set must come
     * last. Example: a pressed view gets highlightColor and an idle view gets normalColor.
     */
    private static ColorStateList buildColorStateList(final int normalColor, final int highlightColor) {
        return new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed },
                                                new int[] { android.R.attr.state_selected },
                                                new int[] { android.R.attr.state_activated },
                                                new int[] {} },
                                                new int[] { highlightColor, highlightColor, highlightColor, normalColor });
                                                
    }
    
    /**
     * Card is placed at cardX, cardY with no offset and full width (isCard true).
     */
    private void addPreCallMenu(Context context) {
        preCallMenu = new PreCallFloatingCardMenu(context);
        preCallMenu.setOnTouchListener(touchListener);
        preCallMenu.setOnClickListener(null);

        addOverlayView(preCallMenu, 0, 0, true);
    }

    /**
     * Shows a card only once it has been marked ready; other view types are ignored.
     */
    void showMenu(View view) {
        Timber.v("Show menu: %s", view);
        if (!appInForeground) {
            if (view instanceof FloatingMenu) {
                ((FloatingMenu) view).show();
            } else if (view instanceof PreCallFloatingCardMenu) {
                ((PreCallFloatingCardMenu) view).showIfReady();
            }
        }
    }

    /**
     * Add view to window
     * @param view view
     * @param offsetX horizontal offset in pixels of the view compared to overlay position
     * @param offsetY vertical offset in pixels of the view compared to overlay position
     * @param isCard whether the view is the full-width card placed relative to the card position
     */
    private void addOverlayView(View view, int offsetX, int offsetY, boolean isCard) {
        // Each view gets its own overlay window with its own params, so views can be moved
        // independently with updateViewLayout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = isCard ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowTypes.OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
                       WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED; 
        params.format = PixelFormat.TRANSLUCENT;
        // With TOP|START gravity, x and y are pixel distances from the top-left of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        if (isCard) {
            params.x = cardX + offsetX;
            params.y = cardY + offsetY;
        } else {
            params.x = overlayX + offsetX;
            params.y = overlayY + offsetY;
        }
        // Registering the view and its offset here is what lets moveOverlayViews and dismiss find
        // it later.
        overlayViews.add(view);
        viewOffsets.put(view, new Pair<>(offsetX, offsetY));
        windowManager.addView(view, params);
    }

    private void addOverlayView(View view, int offsetX, int offsetY) {
        addOverlayView(view, offsetX, offsetY, false);
    }

    /**
     * NONE leaves the view's current pivot untouched.
     */
    private class AnimationPivot {
        public final static int BOTTOM_RIGHT = 1;
        public final static int CENTER_RIGHT = 2;
        public final static int TOP_RIGHT    = 3;
        public final static int NONE         = 4;
    }

    /**
     * Sets the pivot from the view's current size, then animates scale and alpha to 1 over 200 ms;
     * ShowAnimatorListener receives show to decide what happens once the animation ends.
     */
    private void animateView(View view, int pivot, boolean show) {
        if (view != null) {
            if (pivot == AnimationPivot.BOTTOM_RIGHT) {
                view.setPivotX(view.getWidth());
                view.setPivotY(view.getHeight());
            } else if (pivot == AnimationPivot.CENTER_RIGHT) {
                view.setPivotX(view.getWidth());
                view.setPivotY(view.getHeight() / 2);
            } else if (pivot == AnimationPivot.TOP_RIGHT) {
                view.setPivotX(view.getWidth());
                view.setPivotY(0);
            }
        }

        ShowAnimatorListener listener = new ShowAnimatorListener(this, view, show);
        view.animate()
            .scaleY(1)
            .scaleX(1)
            .alpha(1.0f)
            .setDuration(200)
            .setListener(listener);
    }

        /**
         * Does nothing when the mode is unchanged. On a real switch it moves the incoming menu to
         * where the outgoing one stands, so the control seems to stay in place on screen.
         */
        void setMode(Mode mode) {
            if (this.mode != mode) {
                // Pre-call view: the floating button if one exists, otherwise the card; either may
                // be null.
                View visible = overlayMenu != null ? overlayMenu : preCallMenu;
                Timber.d("Switch mode [current= %1$s; new= %2$s]", this.mode, mode);
                // PRE_CALL to IN_CALL: the in-call menu takes the pre-call view's x and y, then
                // replaces it.
                if (this.mode == Mode.PRE_CALL && visible != null) {
                    WindowManager.LayoutParams visibleParams = (WindowManager.LayoutParams) visible.getLayoutParams();
                    WindowManager.LayoutParams inCallParams = (WindowManager.LayoutParams) inCallMenu.getLayoutParams();
                    inCallParams.x = visibleParams.x;
                    inCallParams.y = visibleParams.y;
                    inCallMenu.setLayoutParams(inCallParams);
                    hideMenu(visible);
                    showMenu(inCallMenu);
                } else if (this.mode == Mode.IN_CALL && inCallMenu != null) {
                    WindowManager.LayoutParams inCallParams = (WindowManager.LayoutParams) inCallMenu.getLayoutParams();
                    WindowManager.LayoutParams visibleParams = (WindowManager.LayoutParams) visible.getLayoutParams();
                    visibleParams.x = inCallParams.x;
                    visibleParams.y = inCallParams.y;
                    visible.setLayoutParams(visibleParams);
                    hideMenu(inCallMenu);
                    showMenu(visible);
                    if (visible instanceof FloatingMenu) {
                        ((FloatingMenu) visible).toggle();
                    }
                } else if (this.mode == null) {
                    if (mode == Mode.PRE_CALL) {
                        if (overlayMenu != null) {
                            animateView(overlayMenu, AnimationPivot.NONE, true);
                        } else if (preCallMenu != null && preCallMenu.isReadyToShow()) {
                            animateView(preCallMenu, AnimationPivot.NONE, true);
                        }
                    } else if (mode == Mode.IN_CALL && inCallMenu != null) {
                        // Entering IN_CALL first animates the in-call menu with show false and
                        // hides the pre-call view.
                        animateView(inCallMenu, AnimationPivot.NONE, false);
                        visible.setVisibility(View.GONE);
                    }

                }
                this.mode = mode;
            }
        }

    /**
     * Moves all overlay views to the given position, keeping their offsets.
     */
    void moveOverlayViews(int x, int y) {
        // Example: a menu stored with offset (-9, -153) moved to (500, 800) ends at (491, 647).
        for (View view : overlayViews) {
            Pair<Integer, Integer> offset = viewOffsets.get(view);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            params.x = offset.first + x;
            params.y = offset.second + y;
            windowManager.updateViewLayout(view, params);
        }
    }

    /**
     * Shows the pre-call card with the given call composer info.
     */
    void showPreCallCard(EnrichedCallLog.CallComposer.Info info) {
        // No card update at all when the info is null or carries no parameter.
        if (info == null || !info.isAnyParamSet()) {
            return;
        }
        boolean important = info.isImportant();
        String subject = info.getSubject();
        Location location = info.getLocation();
        // A local file is preferred over the remote URL; null when the info has no picture.
        Uri picture = info.getPicture() != null
                ? info.getPicture().getLocalFile() != null ? Uri.fromFile(info.getPicture().getLocalFile())
                : info.getPicture().getRemoteUrl() : null;
        if (preCallMenu == null) {
            addPreCallMenu(getContext());
        }
        setMode(Mode.PRE_CALL);
        preCallMenu.setReadyToShow(info.isAnyParamSet());
        if (info.isAnyParamSet()) {
            preCallMenu.setSubject(subject);
            preCallMenu.setLocation(location);
            preCallMenu.setPicture(picture);
            // Second argument tells the card whether a subject is present next to the importance
            // mark.
            preCallMenu.setImportant(important, !StringUtils2.isEmpty(subject));
            // Spacing is shown when at least one of importance or subject is there.
            preCallMenu.setSpacingVisible(important || !StringUtils2.isEmpty(subject));
            showMenu(preCallMenu);
            return;
        }
        hideMenu(preCallMenu);
    }

    /**
     * Shows the pre-call options of the floating menu for the given call composer info.
     */
    void showPreCallOptions(EnrichedCallLog.CallComposer.Info info, String number) {
        // A null info, or an incoming one with no parameter set, leaves the menu and stored
        // pre-call data untouched. An outgoing call without pre-call info is offered urgent below.
        if (info == null || !info.isAnyParamSet() && !callStateController.isOutgoing()) {
            return;
        }
        // Subject, location and picture items are shown only for incoming calls; an outgoing call
        // instead gets the urgent item when it has no pre-call data.
        boolean important = info.isImportant();
        String subject = info.getSubject();
        Location location = info.getLocation();
        boolean outgoing = callStateController.isOutgoing();
        if (overlayMenu == null) {
            addFloatingMenu(getContext());
        }
        setMode(Mode.PRE_CALL);
        remoteNumber = number;
        if (info.getPicture() != null) {
            pictureUri = info.getPicture().getLocalFile() != null ? Uri.fromFile(info.getPicture().getLocalFile())
                    : info.getPicture().getRemoteUrl();
        } else {
            pictureUri = null;
        }
        // Adding an item or removing it on each update keeps the menu in step with the latest
        // info, so stale items disappear.
        if (!outgoing && !TextUtils.isEmpty(subject)) {
            overlayMenu.addTextItem(PreCallOption.SUBJECT.getViewId(), R.drawable.ic_precall_subject, subject);
        } else {
            overlayMenu.removeItem(PreCallOption.SUBJECT.getViewId());
        }
        if (!outgoing && location != null) {
            // Copies only latitude and longitude into a new Location with an empty provider name.
            Location fix = new Location("");
            fix.setLatitude(location.getLatitude());
            fix.setLongitude(location.getLongitude());
            locationFix = fix;
            // Locale.US keeps a dot as decimal separator: 52.52, 13.405 becomes "52.5200,13.4050".
            locationText = String.format(Locale.US, "%.4f,%.4f", location.getLatitude(), location.getLongitude());
            overlayMenu.addTextItem(PreCallOption.LOCATION.getViewId(), R.drawable.ic_precall_location, locationText);
            // The text item first shows raw coordinates; the asynchronous lookup reports its
            // result to LocationLookupCallback.
            LocationUtils.doLocationAddressLookupAsync(fix, new LocationLookupCallback(this));
        } else {
            overlayMenu.removeItem(PreCallOption.LOCATION.getViewId());
            locationText = null;
        }
        if (!outgoing && pictureUri != null) {
            pictureTarget = new PictureLoadCallback(this);
            // Thumbnail is sized to 195x130 dp and center-cropped; the placeholder shows until
            // loading ends.
            picasso.load(pictureUri)
                   .resize(ViewUtils.dpToPx(getContext(), 195f), ViewUtils.dpToPx(getContext(), 130f))
                   .centerCrop()
                   .placeholder(R.drawable.pc_thumbnail_placeholder)
                   .into(pictureTarget);
        } else {
            overlayMenu.removeItem(PreCallOption.PICTURE.getViewId());
        }
        // Outgoing call: the urgent item is offered only when the caller has not set any pre-call
        // data.
        if (outgoing) {
            if (!info.isAnyParamSet()) {
                // Items are white normally and red while pressed, selected or activated.
                overlayMenu.setItemTint(buildColorStateList(ContextCompat.getColor(getContext(), R.color.white),
                                                                      ContextCompat.getColor(getContext(), R.color.fab_red)));
                overlayMenu.updateLabel();
                overlayMenu.setItemIconTint(colorStateForRes(R.color.fab_red));
                overlayMenu.addUrgentItem(PreCallOption.URGENT.getViewId());
            } else {
                overlayMenu.removeItem(PreCallOption.URGENT.getViewId());
            }
        }
        // Incoming important call: the main button turns red with the urgent icon and is shown,
        // even when the menu has no items.
        if (!outgoing && important) {
            Timber.d("Display options button: incoming important call");
            overlayMenu.disableAnimation();
            overlayMenu.setIcon(R.drawable.ic_precall_urgent);
            overlayMenu.setBackgroundTint(colorStateForRes(R.color.fab_red));
            overlayMenu.setRippleColor(ContextCompat.getColor(getContext(), R.color.fab_red_pressed));
            showMenu(overlayMenu);
            return;
        }
        // Incoming call whose subject, location and picture items are all absent: there is nothing
        // to open, so the button is hidden.
        if (!outgoing && overlayMenu.isEmpty()) {
            Timber.d("Hide options button: incoming call without any pre-call info");
            hideMenu(overlayMenu);
            return;
        }
        Timber.d("Display regular options button");
        overlayMenu.disableAnimation();
        // Restores the theme-colored button, undoing any red styling from an earlier important
        // call.
        configureOverlayMenu();
        showMenu(overlayMenu);
    }

    /**
     * Switches to IN_CALL on every call, even when disabling, and shows or hides the in-call menu
     * according to whether any request remains.
     */
    private void setShareOption(@NonNull InCallOption option, boolean enabled) {
        if (inCallMenu == null) {
            setupInCallUi(getContext());
        }
        setMode(Mode.IN_CALL);
        if (enabled) {
            shareRequests.add(option);
            // After add, the set is never empty, so enabling always reaches showMenu.
            if (!shareRequests.isEmpty()) {
                showMenu(inCallMenu);
            }
        } else {
            shareRequests.remove(option);

            if (shareRequests.isEmpty()) {
                hideMenu(inCallMenu);
            }
        }
    }

    private ColorStateList colorStateForRes(@ColorRes int res) {
        return solidColorStateList(ContextCompat.getColor(getContext(), res));
    }

    /**
     * Outgoing and incoming calls get different styling, but in both the main button is dragged
     * through touchListener and has no click listener.
     */
    private void addFloatingMenu(Context context) {
        overlayMenu = new FloatingMenu(context);
        overlayMenu.setBottomAligned();
        overlayMenu.setLeftAligned();
        overlayMenu.setSelectionListener(this);

        if (callStateController.isOutgoing()) {
            overlayMenu.setIcon(R.drawable.ic_incall_callplus);
            overlayMenu.setIconTint(colorStateForRes(R.color.white));
            overlayMenu.setBackgroundTint(solidColorStateList(themeColor));
            overlayMenu.getMainButton().setOnTouchListener(touchListener);
            overlayMenu.disableAnimation();
        } else {
            // Incoming style: theme-colored button that turns white when pressed, theme-tinted
            // items and no label.
            configureOverlayMenu();
            overlayMenu.setItemIconTint(solidColorStateList(themeColor));
            overlayMenu.setLabelEnabled(false);
            overlayMenu.disableAnimation();
            overlayMenu.getMainButton().setOnTouchListener(touchListener);
        }
        overlayMenu.getMainButton().setOnClickListener(null);
        // The 16 dp padding is applied only when isBeforeLollipop returns false.
        if (!IntentLauncher.isBeforeLollipop()) {
            int padding = ViewUtils.dpToPx(getContext(), 16f);
            overlayMenu.setPadding(padding, padding, padding, padding);
        }
        // Placed at the anchor shifted left by DP_TO_ALIGN_VER and up by DP_TO_ALIGN_HOR, the same
        // offsets setupInCallUi uses, so both menus line up when setMode swaps them.
        addOverlayView(overlayMenu, -ViewUtils.dpToPx(getContext(), DP_TO_ALIGN_VER), -ViewUtils.dpToPx(getContext(), DP_TO_ALIGN_HOR));
    }

    /**
     * Views that are neither a FloatingMenu nor a card are left unchanged.
     */
    private static void hideMenu(View view) {
        Timber.v("Hide menu: %s", view);
        if (view instanceof FloatingMenu) {
            ((FloatingMenu) view).dismiss();
        } else if (view instanceof PreCallFloatingCardMenu) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * A single empty state set, so the color applies in every state.
     */
    private static ColorStateList solidColorStateList(int normalColor) {
        return new ColorStateList(new int[][] { new int[] {}}, new int[] { normalColor });
    }

    private void setupInCallUi(Context context) {
        Timber.d("Setup in-call UI");
        // A new empty set, so calling this again drops all earlier share requests.
        shareRequests = new HashSet<>();

        inCallMenu = new FloatingMenu(context);
        inCallMenu.setBottomAligned();
        inCallMenu.setLeftAligned();
        // Unlike the pre-call button, the in-call menu shows its label.
        inCallMenu.setLabelEnabled(true);
        inCallMenu.updateLabel();
        inCallMenu.setIcon(R.drawable.ic_incall_callplus);
        inCallMenu.setIconTint(colorStateForRes(R.color.white));
        inCallMenu.setBackgroundTint(solidColorStateList(themeColor));
        inCallMenu.setItemIconTint(solidColorStateList(themeColor));
        inCallMenu.getMainButton().setOnTouchListener(touchListener);
        inCallMenu.disableAnimation();
        inCallMenu.getMainButton().setOnClickListener(null);
        if (!IntentLauncher.isBeforeLollipop()) {
            int padding = ViewUtils.dpToPx(getContext(), 16f);
            inCallMenu.setPadding(padding, padding, padding, padding);
        }
        addOverlayView(inCallMenu, -ViewUtils.dpToPx(getContext(), DP_TO_ALIGN_VER), -ViewUtils.dpToPx(getContext(), DP_TO_ALIGN_HOR));
    }

    /**
     * Whether the overlay is not (yet) in in-call mode, the only mode in which it may be dragged
     * onto the dismiss target.
     */
    boolean isNotInCallMode() {
        // True both before any mode is set and in PRE_CALL.
        return mode != Mode.IN_CALL;
    }

    /**
     * Brings the windows in line with appInForeground and mode. It calls Dialog's own show and
     * dismiss, not this class's dismiss, so the overlay windows stay attached and are only hidden
     * or shown.
     */
    final void updateVisibility() {
        Timber.d("Update visibility: [isAppInForeground=%1$s; currentMode=%2$s]", appInForeground, mode);
        if (mode == null) { // Overlay is hidden
            return;
        }
        if (appInForeground) {
            super.dismiss();
            for (View view : overlayViews) {
                // Dismissing the menus here also closes any expanded items, so nothing stays open
                // over the foreground app.
                if (view instanceof FloatingMenu) { // menu items are not showing when UI overlay is hidden
                    ((FloatingMenu) view).dismiss();
                } else if (view instanceof PreCallFloatingCardMenu) {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            super.show();
            // PRE_CALL shows the floating button if it exists, otherwise the card, and hides the
            // in-call menu.
            if (mode == Mode.PRE_CALL) {
                if (overlayMenu != null) {
                    showMenu(overlayMenu);
                } else if (preCallMenu != null) {
                    showMenu(preCallMenu);
                }
                inCallMenu.hideMenu(false);
            } else {
                // IN_CALL shows the in-call menu directly; showMenu's foreground check is not
                // needed because this branch runs only in the background.
                inCallMenu.show();
                if (overlayMenu == null) {
                    if (preCallMenu != null) {
                        preCallMenu.setVisibility(View.GONE);
                    }
                } else {
                    overlayMenu.hideMenu(false);
                }
            }
        }
    }

    /**
     * Regular theme look: theme-colored button that turns white when pressed, selected or
     * activated, with a theme-colored ripple.
     */
    final void configureOverlayMenu() {
        overlayMenu.setIcon(R.drawable.ic_incall_callplus);
        overlayMenu.setIconTint(colorStateForRes(R.color.white));
        overlayMenu.setBackgroundTint(buildColorStateList(themeColor, ContextCompat.getColor(getContext(), R.color.white)));
        overlayMenu.setRippleColor(themeColor);
    }

    private boolean hasShareRequests() {
        // False before setupInCallUi has run and when no option is requested.
        return shareRequests != null && !shareRequests.isEmpty();

    }

    /**
     * Posts to the main looper, so callers on any thread can request an update; ShowMenuRunnable
     * runs on a later pass of the main thread.
     */
    public final void postUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ShowMenuRunnable(this));
    }

    @Override
    public final void onSelected(int option) {
        // Every branch except urgent collapses the expanded menu after acting.
        if (option == PreCallOption.SUBJECT.getViewId()) {
            overlayMenu.collapseDefault();
        } else if (option == PreCallOption.LOCATION.getViewId()) {
            // Opens the map only when the last pre-call info had a location.
            if (locationFix != null) {
                IntentLauncher.openMapLocation(getContext(), locationFix.getLatitude(),
                                                         locationFix.getLongitude(), locationText,
                                                         true);
            }
            if (overlayMenu != null) {
                overlayMenu.collapseDefault();
            }
        } else if (option == PreCallOption.PICTURE.getViewId()) {
            // Open pictures we have set from pre-call
            if (pictureUri != null) {
                // File Uris go to IntentLauncher.openFilePath; any other scheme, such as a remote
                // URL, goes to an ACTION_VIEW intent.
                if ("file".equals(pictureUri.getScheme())) {
                    IntentLauncher.openFilePath(getContext(), pictureUri.getPath(), true);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, pictureUri);
                    // Needed because the dialog's context is not necessarily an Activity, and
                    // Android requires a new task to start an activity from other contexts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Missing viewer is only logged, so the call overlay keeps running.
                        Timber.w(e, "No activity to open picture");
                    }
                }
            }

            if (overlayMenu != null) {
                overlayMenu.collapseDefault();
            }
        } else if (option == PreCallOption.URGENT.getViewId()) {
            // Choosing urgent turns the button red, marks the outgoing call important and closes the
            // overlay for the pre-call screen.
            overlayMenu.setBackgroundTint(colorStateForRes(R.color.fab_red));
            overlayMenu.setIconTint(colorStateForRes(R.color.white));
            callShareManager.setOutgoingImportant(true);
            listener.onClose();
        }
    }

    /**
     * Each of these setters goes through setShareOption, so each also switches the overlay to
     * IN_CALL mode.
     */
    public final void setImageShareEnabled(boolean enabled) {
        Timber.d("Enable image share option");
        setShareOption(InCallOption.IMAGE, enabled);
    }

    public final void setVideoShareEnabled(boolean enabled) {
        Timber.d("Enable video share option");
        setShareOption(InCallOption.VIDEO, enabled);
    }

    public final boolean isImageShareEnabled() {
        // Null-safe in case setupInCallUi has not run yet.
        return shareRequests != null && shareRequests.contains(InCallOption.IMAGE);
    }

    public final void setLocationShareEnabled(boolean enabled) {
        Timber.d("Enable location share option");
        setShareOption(InCallOption.LOCATION, enabled);
    }

    public final boolean isVideoShareEnabled() {
        return shareRequests != null && shareRequests.contains(InCallOption.VIDEO);
    }

    public final void setMapShareEnabled(boolean enabled) {
        Timber.d("Enable shared map option");
        setShareOption(InCallOption.MAP, enabled);
    }

    public final boolean isLocationShareEnabled() {
        return shareRequests != null && shareRequests.contains(InCallOption.LOCATION);
    }

    @Override
    public final void dismiss() {
        // An empty list means teardown already ran; returning here keeps removeView from being
        // called on views that were already removed.
        if (overlayViews.isEmpty()) {
            return;
        }
        dismissed = true;
        super.dismiss();
        for (View view : overlayViews) {
            windowManager.removeView(view);
        }
        windowManager.removeView(dismissView);
        overlayViews.clear();
        viewTags.clear();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(shareReceiver);
        EventBus.getDefault().unregister(this);
    }

    public final boolean isMapShareEnabled() {
        return shareRequests != null && shareRequests.contains(InCallOption.MAP);
    }

    public final void hideInCallMap() {
        // Goes through setShareOption, so it also switches to IN_CALL mode and hides the in-call
        // menu if no other request remains.
        setShareOption(InCallOption.IN_CALL_MAP, false);
    }

    /**
     * Every enabled option is also in shareRequests, so the result is true exactly when there is
     * no share request at all.
     */
    public final boolean isInCallMapAllowed() {
        return !isImageShareEnabled() &&
               !isVideoShareEnabled() &&
               !hasShareRequests();
    }

    public final boolean isInCallMode() {
        return mode == Mode.IN_CALL;
    }

    @Override
    public final void hide() {
        Timber.i("Hide overlay [isAppInForeground=%1$s]", appInForeground);
        updateVisibility();
        ViewUtils.setVisibilityIfChanged(dismissView, View.GONE);
    }

    public final boolean isDismissed() {
        // True from the first dismiss that found overlay views.
        return dismissed;
    }

    /**
     * Handles pre-call updates.
     * @param composerRequest The pre-call update request
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventPreCallInfoUpdate(final CallComposerRequest composerRequest) {

        // don't update pre call, when we are/were connected to other user
        Timber.d("Received pre-call update");
        if (isInCallMode()) {
            return;
        }

        EnrichedCallLog.CallComposer.Info info = composerRequest.getInfo();
        String phoneNumber = composerRequest.getNumber();

        // Work is posted rather than done inline, so CallComposerRunnable runs on a later pass of
        // the main thread with the request's info and number.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CallComposerRunnable(this, info, phoneNumber));
    }

    @Override
    public final void show() {
        Timber.i("Show overlay [isAppInForeground=%1$s]", appInForeground);
        updateVisibility();
    }

}
