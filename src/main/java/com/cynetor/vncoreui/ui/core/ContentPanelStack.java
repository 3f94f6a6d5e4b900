/*
 * Manages a stack of full-size content panels (index 0 is the root, the last entry is the visible
 * top) plus an optional popup panel drawn above them, and forwards lifecycle, key, back and
 * activity events to all of them. Push and pop requests add and remove child views, start a slide
 * or fade, and only finish their bookkeeping in the finishPushAnimation or finishPopAnimation
 * callbacks. m_Animating is shared by every operation: while it is set, stack requests are queued
 * as commands in pendingCommands and popup requests are ignored. Each finish path (push, pop and
 * the fade in init) ends by calling executePendingCommands, which replays the queued requests in
 * order. Nothing is pushed or popped unless the stack itself is activated.
 */
package com.cynetor.vncoreui.ui.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cynetor.vncoredata.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentPanelStack extends ContentPanel {
    /**
     * Action names; doAction forwards every name unchanged to the listener, so these are only
     * handled where the listener handles them.
     */
    public static final String ToggleMenuAction = "toggle_menu";
    public static final String MenuAction = "menu";
    public static final String BackAction = "back";

    /**
     * True from the start of a push, pop, popup or fade-init animation until its end listener
     * clears it; while true, stack commands are queued and popup calls return without effect.
     */
    protected boolean m_Animating = false;
    /**
     * Ordered bottom to top: get(0) is the root and the last element is the visible top panel. A
     * pushed panel enters this list only when its animation finishes, and a popped panel leaves it
     * before its animation starts.
     */
    protected CopyOnWriteArrayList<ContentPanel> m_PanelList = new CopyOnWriteArrayList<ContentPanel>();
    /**
     * At most one popup at a time; it is laid out over the whole stack and gets events before the
     * stacked panels.
     */
    protected ContentPanel m_PopupPanel = null;
    protected Listener m_Listener = null;

    /**
     * Duration in milliseconds of push, pop and popup animations; pushAfter fades the panel it
     * removes over 3/2 of it (750 ms at the default 500), and init's fade uses a fixed 500 ms
     * instead.
     */
    public int contentAnimationTimeout = 500;

    /**
     * Base of a request deferred while an animation runs; executePendingCommands replays it
     * through the same public method that created it.
     */
    private class StackCommand {
        boolean animate;
        int animationType;
        /**
         * Set just before a command is replayed so that a recursive executePendingCommands call
         * (started by a non-animated replay) and the outer loop never both replay the same
         * command.
         */
        boolean processed = false;

        public StackCommand(boolean animate, int animationType, boolean processed) {
            this.animate = animate;
            this.animationType = animationType;
            this.processed = processed;
        }
    }

    /**
     * Replayed as pushAfter when afterPanel is set, otherwise as pushBefore when beforePanel is
     * set, otherwise as a plain push; both ids are panel ids, not indexes.
     */
    private class PushCommand extends StackCommand {
        ContentPanel panel;
        String beforePanel;
        String afterPanel;

        public PushCommand (ContentPanel panel, String beforePanel, String afterPanel, boolean animate, int animationType, boolean processed) {
            super(animate, animationType, processed);
            this.panel = panel;
            this.beforePanel = beforePanel;
            this.afterPanel = afterPanel;
        }
    }

    /**
     * A null panel id replays as a single pop of the top panel; a non-null id replays as popTo
     * that panel.
     */
    private class PopCommand extends StackCommand {
        String panel;
        public PopCommand (String panel, boolean animate, int animationType, boolean processed) {
            super(animate, animationType, processed);
            this.panel = panel;
        }
    }

    /**
     * Copy-on-write so executePendingCommands can remove entries, and replays can append new ones,
     * while it iterates a snapshot.
     */
    private CopyOnWriteArrayList<StackCommand> pendingCommands = new CopyOnWriteArrayList<>();

    public ContentPanelStack(Context context) {
        super(context);

        setBackgroundColor(0xffe2e4e5);
    }
    public ContentPanelStack(Context context, ContentPanel rootPanel) {
        this(context);

        init(rootPanel);
    }

    public ContentPanelStack(Context context, Listener listener) {
        this(context);

        setListener(listener);
    }
    public ContentPanelStack(Context context, ContentPanel rootPanel, Listener listener) {
        this(context);

        init(rootPanel);
        setListener(listener);
    }

    @Override
    public void activate() {
        super.activate();

        // Each activation runs postInit for every panel already in the list, so panels added
        // before the stack was activated (for example through the constructors) get attached,
        // activated and get their push callbacks here, and they get them again on every later
        // activation.
        postInit();
    }
    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        // Every stacked panel and the popup get the same full-size frame at the origin; a panel
        // under a translate animation is moved by the animation's transform, not by this layout.
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;

        for (ContentPanel panel : m_PanelList) {
            panel.layout(x, y, x + w, y + h);
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();

        for (ContentPanel panel : m_PanelList) {
            // The stack's own orientation, set by the superclass call above, is copied to every
            // panel and the popup.
            panel.setOrientation(m_Orientation);
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.setOrientation(m_Orientation);
        }
    }

    //----------------------------------------------------------------------------------------
    // Lifecycle events
    //----------------------------------------------------------------------------------------
    @Override
    public void onStart() {
        // Forwarded to every stacked panel from root to top and then to the popup; the other
        // lifecycle and activity handlers below fan out in the same order.
        for (ContentPanel panel : m_PanelList) {
            panel.onStart();
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onStart();
        }
    }
    @Override
    public void onPause() {
        for (ContentPanel panel : m_PanelList) {
            panel.onPause();
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onPause();
        }
    }
    @Override
    public void onResume() {
        for (ContentPanel panel : m_PanelList) {
            panel.onResume();
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onResume();
        }
    }
    @Override
    public void onStop() {
        for (ContentPanel panel : m_PanelList) {
            panel.onStop();
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onStop();
        }
    }
    @Override
    public void onLowMemory() {
        for (ContentPanel panel : m_PanelList) {
            panel.onLowMemory();
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onLowMemory();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ContentPanel panel : m_PanelList) {
            panel.onConfigurationChanged(newConfig);
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onConfigurationChanged(newConfig);
        }
    }

    //----------------------------------------------------------------------------------------
    // Activity events
    //----------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ContentPanel panel : m_PanelList) {
            panel.onActivityResult(requestCode, resultCode, data);
        }
        if (m_PopupPanel != null) {
            m_PopupPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    //----------------------------------------------------------------------------------------
    // ContentPanel overrides
    //----------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The popup gets the key first; the stacked panels are then tried from the root upward,
        // and the first one that returns true consumes it.
        if (m_PopupPanel != null) {
            if (m_PopupPanel.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        for (ContentPanel panel : m_PanelList) {
            if (panel.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean onBackPressed() {
        // With a popup showing, back is always consumed: either the popup handles it or the popup
        // is closed with a fade.
        if (m_PopupPanel != null) {
            if (m_PopupPanel.onBackPressed()) {
                return true;
            }
            else {
                closePopupPanel();
                return true;
            }
        }
        else {
            int size = getPanelCount();
            // The top panel gets the first chance to handle back itself.
            if (size > 0 && m_PanelList.get(size - 1).onBackPressed()) {
                return true;
            }
            // Pops only when a panel remains underneath; with just the root (or an empty stack)
            // false is returned so the caller can handle back.
            if (1 < size) {
                pop();
                return true;
            }
        }
        return false;
    }

    @Override
    public void doAction(String name, Object param) {
        // Delegate to listener rather than continuing with default behaviour
        if (m_Listener != null) {
            m_Listener.doAction(name, param);
        }
    }

    //----------------------------------------------------------------------------------------
    // Getters
    //----------------------------------------------------------------------------------------
    public ContentPanel getRootPanel() {
        // Null when the stack is empty.
        return m_PanelList.size() > 0 ? m_PanelList.get(0) : null;
    }
    public ContentPanel getTopPanel() {
        return m_PanelList.size() > 0 ? m_PanelList.get(m_PanelList.size() - 1) : null;
    }
    public ContentPanel getPopupPanel() {
        return m_PopupPanel;
    }

    /**
     * Returns the panel directly below; for the root the index is -1 and for a panel not in the
     * stack it is -2, and getPanel turns both into null.
     */
    public ContentPanel getParentPanel(ContentPanel panel) {
        return getPanel(getPanelIndex(panel) - 1);
    }

    public int getPanelCount() {
        return m_PanelList.size();
    }

    public ContentPanel getPanel(int index) {
        return (0 <= index && index < m_PanelList.size()) ? m_PanelList.get(index) : null;
    }

    public boolean isEmpty() {
        return m_PanelList.size() == 0;
    }

    /**
     * Matches by reference, not equals, so only the same instance is found; -1 when absent.
     */
    public int getPanelIndex(ContentPanel panel) {
        int size = m_PanelList.size();
        for (int i = 0; i < size; i++) {
            if (m_PanelList.get(i) == panel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches from the root upward and returns the first panel whose id equals panelId, so with
     * duplicate ids the lowest one wins; panels with a null id are never matched and a null
     * panelId always yields null.
     */
    public ContentPanel getContentPanel(String panelId) {
        int size = getPanelCount();
        ContentPanel panel;
        String id;
        for (int i = 0; i < size; i++) {
            panel = getPanel(i);
            id = (panel != null) ? panel.getPanelId() : null;
            if (id != null && id.equals(panelId)) {
                return panel;
            }
        }
        return null;
    }
    public boolean animating() {
        return m_Animating;
    }

    public Listener getListener() {
        return m_Listener;
    }

    public void setListener(Listener listener) {
        m_Listener = listener;
    }

    //----------------------------------------------------------------------------------------
    // Panel manipulation
    //----------------------------------------------------------------------------------------
    public void init(ContentPanel rootPanel) {
        init(rootPanel, AnimationType.Unknown);
    }
    public void init(ContentPanel rootPanel, int animationType) {
        // The fade variant replaces the whole stack with rootPanel while the current top fades
        // out; it is skipped while another animation runs and is not queued.
        if (animationType == AnimationType.Fade) {
            if (!m_Animating) {
                final ContentPanel hPanel = getTopPanel();
                ContentPanel newPanel = rootPanel;

                // Nothing to swap when the stack is empty or rootPanel is already on top.
                if (hPanel == null || hPanel == rootPanel) {
                    return;
                }

                // Every panel except the visible top is popped and detached at once, without the
                // listener callbacks that clear() sends; the top stays attached so it can fade
                // out.
                for (ContentPanel panel : m_PanelList) {
                    if (panel != hPanel) {
                        panel.onPanelWillPop();
                        panel.onPanelDidPop();
                        panel.deactivate();
                        panel.m_ContentStack = null;
                        removeView(panel);
                    }
                }
                if (m_PopupPanel != null) {
                    m_PopupPanel.onPanelWillPopOut();
                    m_PopupPanel.onPanelDidPopOut();
                    m_PopupPanel.deactivate();
                    m_PopupPanel.m_ContentStack = null;
                    removeView(m_PopupPanel);
                    m_PopupPanel = null;
                }
                // From here the list holds only the new root, while the old top remains a child
                // view until HidePanelAnimatorListener removes it.
                m_PanelList.clear();
                m_PanelList.add(newPanel);
                newPanel.layout(0, 0, getWidth(), getHeight());

                // A view can have only one parent, so rootPanel is detached from any previous
                // container before addView.
                ViewParent rootParent = newPanel.getParent();
                if (rootParent != null) {
                    ((ViewGroup) rootParent).removeView(newPanel);
                }
                addView(rootPanel);

                // Activates and notifies the new root only if the stack is activated; otherwise
                // activate() does it later.
                postInit(newPanel);

                newPanel.setAlpha(0f);
                newPanel.setVisibility(VISIBLE);
                m_Animating = true;

                // Both fades run for a fixed 500 ms; only the fade-out carries a listener, which
                // ends the animation state and replays queued commands.
                newPanel.animate().alpha(1).setDuration(500).setListener(null);

                hPanel.animate().alpha(0).setDuration(500).setListener(new HidePanelAnimatorListener(hPanel));
            }
        } else {
            // Any other type resets the stack synchronously: everything is popped and detached
            // through clear(), then rootPanel becomes the only panel without animation.
            clear();
            m_PanelList.add(rootPanel);
            rootPanel.layout(0, 0, getWidth(), getHeight());
            addView(rootPanel);
            postInit(rootPanel);
        }
    }
    /**
     * Does nothing until the stack is activated; then it attaches the panel to this stack,
     * activates it, sends will/did push and the listener's didPushPanel, and requests a redraw.
     */
    protected void postInit(ContentPanel panel) {
        if (activated()) {
            panel.m_ContentStack = this;
            panel.activate();
            panel.onPanelWillPush();

            panel.onPanelDidPush();
            if (m_Listener != null) {
                m_Listener.didPushPanel(panel);
            }
            panel.invalidate();
        }
    }
    /**
     * Called from activate() to bring every panel already in the list into the activated state.
     */
    protected void postInit() {
        for (ContentPanel panel : m_PanelList) {
            postInit(panel);
        }
    }

    // Clears the panel stack, deactivates all panels and removes them from the view hierarchy.
    public void clear() {
        ContentPanel panel;
        ContentPanel nextPanel;

        // The popup is told it popped out and is deactivated; its view is removed with the others
        // by removeAllViews below.
        if (m_PopupPanel != null) {
            m_PopupPanel.onPanelWillPopOut();

            m_PopupPanel.onPanelDidPopOut();
            m_PopupPanel.deactivate();
            m_PopupPanel = null;
        }
        // Pops from the top down so that each panel's neighbour below receives onPanelWillPop and
        // onPanelDidPop with the panel leaving above it; e.g. for [A, B, C], C is popped with B
        // notified, then B with A, then A with nobody.
        for (int i = m_PanelList.size() - 1; i >= 0; --i) {
            panel = m_PanelList.get(i);
            nextPanel = (i > 0) ? m_PanelList.get(i - 1) : null;

            panel.onPanelWillPop();
            if (m_Listener != null) {
                m_Listener.didPopPanel(panel);
            }
            if (nextPanel != null) {
                nextPanel.onPanelWillPop(panel);
            }

            panel.onPanelDidPop();
            if (nextPanel != null) {
                nextPanel.onPanelDidPop(panel);
            }

            panel.deactivate();
            panel.m_ContentStack = null;
        }
        m_PanelList.clear();
        removeAllViews();
    }

    public void push(ContentPanel newPanel) {
        push(newPanel, true);
    }

    public void push(ContentPanel newPanel, boolean animate) {
        push(newPanel, animate, AnimationType.Translate);
    }

    public void push(ContentPanel newPanel, boolean animate, int animationType) {
        // Nothing happens unless the stack is activated. While an animation runs the request is
        // queued and replayed by executePendingCommands when that animation finishes.
        if (activated()) {
            if (animating()) {
                // Defer operation until animation is complete
                pendingCommands.add(new PushCommand(newPanel, null, null, animate, animationType, false));
            } else {
                try {
                    if (m_Listener != null) {
                        m_Listener.willPushPanel(newPanel);
                    }

                    int width = getWidth();
                    int height = getHeight();
                    // A Translate push starts the panel one full width to the right, off screen;
                    // every other type lays it out in place.
                    int x = (animationType == AnimationType.Translate) ? width : 0;
                    int y = 0;
                    int w = width;
                    int h = height;
                    newPanel.layout(x, y, x + w, y + h);
                    addView(newPanel);
                    newPanel.m_ContentStack = this;
                    newPanel.activate();

                    // The list does not hold newPanel yet, so this is the panel about to be
                    // covered (null on an empty stack).
                    ContentPanel topPanel = getTopPanel();
                    if (topPanel != null) {
                        topPanel.onPanelWillPush(newPanel);
                    }
                    newPanel.onPanelWillPush();

                    // Without animation the push completes at once; with animation
                    // finishPushAnimation runs from the animation's end listener.
                    if (animate) {
                        processPushAnimation(newPanel, topPanel, animationType);
                    } else {
                        finishPushAnimation(newPanel);
                    }
                } catch (Exception ex) {
                    // Any exception thrown while attaching or notifying is printed and the push is
                    // abandoned; nothing is queued for retry.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the animating state, disables the UI and starts the animation chosen by animationType;
     * the listener attached to it later clears the state and calls finishPushAnimation. An
     * unrecognised type finishes synchronously.
     */
    private void processPushAnimation(ContentPanel panel, final ContentPanel hidePanel, final int animationType) {
        m_Animating = true;
        enableUI(false);

        if (animationType == AnimationType.Translate) {
            // Moves the panel by minus one of its own widths; since push laid it out at x = width,
            // it slides from the right edge to x = 0. Fill-after holds it there until the listener
            // clears the animation and lays it out at 0.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            animation.setDuration(contentAnimationTimeout);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new PanelTranslateAnimationListener(panel, true));
            panel.startAnimation(animation);
        } else if (animationType == AnimationType.Translate_Bottom) {
            // The panel was laid out at x = 0, so it starts one of its own heights below and
            // slides up into place.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            animation.setDuration(contentAnimationTimeout);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new PanelTranslateAnimationListener(panel, true));
            panel.startAnimation(animation);
        } else if (animationType == AnimationType.Fade) {
            // The new panel fades in from transparent while the covered panel fades out; the
            // covered panel's alpha is reset to 1 once its fade ends, because finishPushAnimation
            // hides it with GONE instead and it must be opaque when it is shown again by a pop.
            panel.setAlpha(0f);
            panel.setVisibility(VISIBLE);
            panel.animate().alpha(1).setDuration(contentAnimationTimeout).setListener(new PanelAlphaAnimationListener(panel, true));
            hidePanel.animate().alpha(0).setDuration(contentAnimationTimeout).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hidePanel.setAlpha(1);
                }
            });
        } else {
            // Unknown or unrecognised types clear the state set above and complete the push at
            // once.
            m_Animating = false;
            enableUI(true);
            finishPushAnimation(panel);
        }
    }

    /**
     * Called either directly for a non-animated push or from an end listener after the animating
     * state is cleared; it completes the push and replays queued commands.
     */
    protected void finishPushAnimation(ContentPanel panel) {
        ContentPanel topPanel = getTopPanel();

        // topPanel was read before this add, so it is the panel now covered by the new one.
        m_PanelList.add(panel);
        if (topPanel != null) {
            topPanel.onPanelDidPush(panel);
        }
        if (m_Listener != null) {
            m_Listener.didPushPanel(panel);
        }

        panel.onPanelDidPush();
        if (topPanel != null) {
            // The covered panel is hidden with GONE so only the top panel draws; pop sets it back
            // to VISIBLE.
            topPanel.setVisibility(GONE);
        }
        // Resets the frame to the origin, which matters for Translate pushes that were laid out
        // one width to the right.
        panel.layout(0, 0, getWidth(), getHeight());
        panel.invalidate();

        // Must run last so that queued commands see the completed stack and a cleared animating
        // state.
        executePendingCommands();
    }

    public void pop() {
        pop(true);
    }

    public void pop(boolean animate) {
        pop(animate, AnimationType.Translate);
    }

    /**
     * Pops only when more than one panel is stacked, so the root is never popped this way; while
     * animating the request is queued.
     */
    public void pop(boolean animate, int animationType) {
        if (activated()) {
            if (animating()) {
                // Defer operation until animation is complete
                pendingCommands.add(new PopCommand(null, animate, animationType, false));
            } else {
                int numPanels = m_PanelList.size();
                if (numPanels > 1) {
                    ContentPanel oldPanel = m_PanelList.get(numPanels - 1);
                    if (m_Listener != null) {
                        m_Listener.willPopPanel(oldPanel);
                    }
                    // The panel leaves the list before its animation, so getTopPanel already
                    // returns the panel below, which is made visible again.
                    m_PanelList.remove(numPanels - 1);

                    oldPanel.onPanelWillPop();
                    ContentPanel topPanel = getTopPanel();
                    if (topPanel != null) {
                        topPanel.onPanelWillPop(oldPanel);
                        topPanel.setVisibility(VISIBLE);
                    }

                    // The leaving panel is deactivated and detached from the stack now; its view
                    // is removed only in finishPopAnimation.
                    oldPanel.deactivate();
                    oldPanel.m_ContentStack = null;

                    if (animate) {
                        processPopAnimation(topPanel, oldPanel, animationType);
                    } else {
                        finishPopAnimation(oldPanel);
                    }
                }
            }
        }
    }

    /**
     * newPanel is the panel being uncovered and oldPanel the one leaving; as with push, an end
     * listener clears the state and calls finishPopAnimation, and an unrecognised type finishes at
     * once.
     */
    private void processPopAnimation(ContentPanel newPanel, ContentPanel oldPanel, int animationType) {
        m_Animating = true;
        enableUI(false);

        if (animationType == AnimationType.Translate) {
            // The leaving panel slides right by one of its own widths, uncovering the panel below.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            animation.setDuration(contentAnimationTimeout);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new PanelTranslateAnimationListener(oldPanel, false));
            oldPanel.startAnimation(animation);
        } else if (animationType == AnimationType.Translate_Bottom) {
            // The leaving panel slides down by one of its own heights.
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f
            );
            animation.setDuration(contentAnimationTimeout);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new PanelTranslateAnimationListener(oldPanel, false));
            oldPanel.startAnimation(animation);
        } else if (animationType == AnimationType.Fade) {
            // The uncovered panel fades in from transparent while the leaving one fades out;
            // PanelAlphaAnimationListener on the leaving panel finishes the pop.
            newPanel.setAlpha(0f);
            newPanel.setVisibility(VISIBLE);
            newPanel.animate().alpha(1).setDuration(contentAnimationTimeout).setListener(null);
            oldPanel.animate().alpha(0).setDuration(contentAnimationTimeout).setListener(new PanelAlphaAnimationListener(oldPanel, false));
        } else {
            m_Animating = false;
            enableUI(true);
            finishPopAnimation(oldPanel);
        }
    }

    /**
     * Sends the did-pop notifications to the leaving panel and to the new top, removes the leaving
     * view, tells the listener and then replays queued commands.
     */
    protected void finishPopAnimation(final ContentPanel oldPanel) {
        ContentPanel topPanel = getTopPanel();

        oldPanel.onPanelDidPop();
        if (topPanel != null) {
            topPanel.onPanelDidPop(oldPanel);
        }
        removeView(oldPanel);
        if (m_Listener != null) {
            m_Listener.didPopPanel(oldPanel);
        }

        executePendingCommands();
    }

    /**
     * Returns the lowest panel that is an instance of panelClass (subclasses match too), or null.
     */
    public ContentPanel contentPanelOfClass(Class panelClass) {
        for (int i = 0; i < m_PanelList.size(); i++) {
            ContentPanel panel = m_PanelList.get(i);
            if (panelClass.isInstance(panel)) {
                return panel;
            }
        }
        return null;
    }

    public void popRoot() {
        popRoot(true);
    }

    public void popRoot(boolean animate) {
        popTo(-1, animate);
    }

    public void pop(ContentPanel panel) {
        pop(panel, true);
    }

    /**
     * Pops panel and every panel above it, leaving its parent on top; nothing happens when panel
     * is not in the stack.
     */
    public void pop(ContentPanel panel, boolean animate) {
        int index = getPanelIndex(panel);
        if (index >= 0) {
            popTo(index - 1, animate);
        }
    }

    public void popToRoot() {
        popToRoot(true);
    }

    /**
     * Pops everything above the root.
     */
    public void popToRoot(boolean animate) {
        popTo(0, animate);
    }

    public void popTo(ContentPanel panel) {
        popTo(panel, true);
    }

    public void popTo(ContentPanel panel, boolean animate) {
        popTo(panel, animate, AnimationType.Translate);
    }

    /**
     * The target is resolved through its panel id, so with duplicate ids the lowest panel with
     * that id is the one popped to.
     */
    public void popTo(ContentPanel panel, boolean animate, int animationType) {
        if (panel == null) {
            return;
        }
        String panelId = panel.getPanelId();
        popTo(panelId, animate, animationType);
    }

    /**
     * An index outside the stack gives a null panel, and the null check in popTo(ContentPanel,
     * ...) then returns without change.
     */
    public void popTo(int panelIndex, boolean animate) {
        ContentPanel panel = getPanel(panelIndex);
        popTo(panel, animate, AnimationType.Translate);
    }

    /**
     * Removes every panel above the one with panelId in a single step and animates only the
     * current top out; a queued request keeps the id, not the panel, so it is resolved again when
     * replayed.
     */
    public void popTo(String panelId, boolean animate, int animationType) {
        if (activated()) {
            if (animating()) {
                // Defer operation until animation is complete
                pendingCommands.add(new PopCommand(panelId, animate, animationType, false));
            } else {
                ContentPanel toPanel = getContentPanel(panelId);
                int toPanelIndex = getPanelIndex(toPanel);

                int startIndex;
                int endIndex;

                int numPanels = m_PanelList.size();
                // The target must be in the stack and must have at least one panel above it; e.g.
                // with 4 panels, targets at index 0 to 2 proceed and the top itself (index 3)
                // returns.
                if (!(numPanels > toPanelIndex && toPanelIndex >= 0))
                    return;

                ContentPanel topPanelAfterAnim = null;
                if (toPanelIndex >= 0 && toPanelIndex < numPanels) {
                    topPanelAfterAnim = m_PanelList.get(toPanelIndex);
                }

                if (!(topPanelAfterAnim != null && numPanels - 1 > toPanelIndex)) {
                    return;
                }

                startIndex = numPanels - 1;
                endIndex = toPanelIndex;

                ContentPanel oldPanel = m_PanelList.get(startIndex);
                ContentPanel newPanel;
                // Walks from the top down to just above the target; e.g. [A, B, C, D] popped to B
                // removes D (i = 3) and then C (i = 2), leaving [A, B].
                for (int i = startIndex; endIndex < i; i--) {
                    ContentPanel panel = m_PanelList.get(i);
                    if (m_Listener != null) {
                        m_Listener.willPopPanel(panel);
                    }
                    m_PanelList.remove(i);

                    panel.onPanelWillPop();
                    newPanel = (i > 0) ? m_PanelList.get(i - 1) : null;
                    if (newPanel != null) {
                        newPanel.onPanelWillPop(panel);
                        // Panels below the top are finished immediately, so the listener hears
                        // their didPopPanel here; the top's didPopPanel comes from
                        // finishPopAnimation.
                        if (m_Listener != null && i < startIndex) {
                            m_Listener.didPopPanel(panel);
                        }
                    }

                    panel.deactivate();
                    panel.m_ContentStack = null;

                    // Only the former top (i == startIndex) keeps its view for the animation; the
                    // panels between it and the target are detached and removed at once.
                    if (i < startIndex) {
                        panel.onPanelDidPop();
                        if (newPanel != null) {
                            newPanel.onPanelDidPop(panel);
                        }
                        removeView(panel);
                    }
                }

                // The target was hidden with GONE when a panel was pushed over it, so it is shown
                // before the top slides away.
                topPanelAfterAnim.setVisibility(VISIBLE);

                if (animate) {
                    m_Animating = true;
                    enableUI(false);

                    // Same slide directions as processPopAnimation; here the uncovered panel is
                    // topPanelAfterAnim rather than the panel directly below the old top.
                    if (animationType == AnimationType.Translate) {
                        Animation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f
                        );
                        animation.setDuration(contentAnimationTimeout);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setAnimationListener(new PanelTranslateAnimationListener(oldPanel, false));
                        oldPanel.startAnimation(animation);
                    } else if (animationType == AnimationType.Translate_Bottom) {
                        Animation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1f
                        );
                        animation.setDuration(contentAnimationTimeout);
                        animation.setInterpolator(new AccelerateInterpolator());
                        animation.setAnimationListener(new PanelTranslateAnimationListener(oldPanel, false));
                        oldPanel.startAnimation(animation);
                    } else if (animationType == AnimationType.Fade) {
                        // Fade is handed to processPopAnimation, which fades the target in and the
                        // old top out.
                        processPopAnimation(topPanelAfterAnim, oldPanel, animationType);
                    } else {
                        m_Animating = false;
                        enableUI(true);
                        finishPopAnimation(oldPanel);
                    }
                } else {
                    // Without animation the old top's did-pop notifications and view removal
                    // happen right away.
                    finishPopAnimation(oldPanel);
                }
            }
        }
    }

    public void pushBefore(ContentPanel newPanel, ContentPanel beforePanel) {
        pushBefore(newPanel, beforePanel, true);
    }

    public void pushBefore(ContentPanel newPanel, ContentPanel beforePanel, boolean animate) {
        pushBefore(newPanel, beforePanel, animate, AnimationType.Translate);
    }

    /**
     * Replaces beforePanel and everything above it with newPanel by pushing after the panel
     * directly below it. When beforePanel is the root or not in the stack, the id found is null,
     * nothing is popped and newPanel is simply pushed on top.
     */
    public void pushBefore(ContentPanel newPanel, ContentPanel beforePanel, boolean animate, int animationType) {
        int index = getPanelIndex(beforePanel);
        ContentPanel topPanel = getPanel(index - 1);
        String afterPanelId = (topPanel != null) ? topPanel.getPanelId() : null;
        pushAfter(newPanel, afterPanelId, animate, animationType);
    }

    /**
     * Queued by id while animating; otherwise the id is resolved to a panel and handled by the
     * ContentPanel overload.
     */
    public void pushBefore(ContentPanel newPanel, String beforePanelId, boolean animate, int animationType) {
        if (activated()) {
            if (animating()) {
                // Defer operation until animation is complete
                pendingCommands.add(new PushCommand(newPanel, beforePanelId, null, animate, animationType, false));
            } else {
                ContentPanel beforePanel = getContentPanel(beforePanelId);
                pushBefore(newPanel, beforePanel, animate, animationType);
            }
        }
    }

    public void pushAfter(ContentPanel newPanel, ContentPanel afterPanel) {
        pushAfter(newPanel, afterPanel, true);
    }
    public void pushAfter(ContentPanel newPanel, ContentPanel afterPanel, boolean animate) {
        // afterPanel must be non-null because its id is read before anything else; the int
        // overload below likewise needs an index inside the stack.
        pushAfter(newPanel, afterPanel.getPanelId(), animate, AnimationType.Translate);
    }
    public void pushAfter(ContentPanel newPanel, ContentPanel afterPanel, boolean animate, int animationType) {
        pushAfter(newPanel, afterPanel.getPanelId(), animate, animationType);
    }
    public void pushAfter(ContentPanel newPanel, int panelIndex) {
        ContentPanel panel = getPanel(panelIndex);
        pushAfter(newPanel, panel.getPanelId(), true, AnimationType.Translate);
    }
    /**
     * Pops every panel above the one with afterPanelId and then pushes newPanel on top of it; if
     * that panel is already on top or is not found, this is a plain push.
     */
    public void pushAfter(ContentPanel newPanel, String afterPanelId, boolean animate, int animationType) {
        if (activated()) {
            if (animating()) {
                // Defer operation until animation is complete
                pendingCommands.add(new PushCommand(newPanel, null, afterPanelId, animate, animationType, false));
            } else {
                ContentPanel afterPanel = getContentPanel(afterPanelId);
                int afterPanelIndex = getPanelIndex(afterPanel);

                ContentPanel oldPanel, newPanel2;
                int numPanels = m_PanelList.size();
                int startIndex = numPanels - 1;
                int endIndex = -1;

                // endIndex is -1, so this requires afterPanel to be in the stack and below the
                // top.
                if (endIndex < afterPanelIndex && afterPanelIndex < startIndex) {
                    for (int i = startIndex; afterPanelIndex < i; i--) {
                        oldPanel = m_PanelList.get(i);
                        if (m_Listener != null) {
                            m_Listener.willPopPanel(oldPanel);
                        }
                        m_PanelList.remove(i);

                        oldPanel.onPanelWillPop();
                        newPanel2 = (i > 0) ? m_PanelList.get(i - 1) : null;
                        if (newPanel2 != null) {
                            newPanel2.onPanelWillPop(oldPanel);
                        }

                        oldPanel.deactivate();
                        oldPanel.m_ContentStack = null;

                        oldPanel.onPanelDidPop();
                        if (newPanel2 != null) {
                            newPanel2.onPanelDidPop(oldPanel);
                        }
                        if (m_Listener != null) {
                            m_Listener.didPopPanel(oldPanel);
                        }

                        // Only the panel directly above afterPanel (i == afterPanelIndex + 1) is
                        // kept on screen to fade out; e.g. in [A, B, C, D] after B, D is removed
                        // at once and C fades.
                        if (afterPanelIndex >= i - 1 && animate) {
                            // Panels under the top were set GONE by earlier pushes, so the fading
                            // panel must be made visible to be seen.
                            oldPanel.setVisibility(VISIBLE);
                            Animation animation = new AlphaAnimation(1f, 0f);
                            // This fade does not set m_Animating, so the push below proceeds at
                            // once and runs alongside it; PanelFadeAnimationListener only removes
                            // the view afterwards.
                            animation.setDuration(contentAnimationTimeout * 3 / 2);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setFillAfter(true);
                            animation.setAnimationListener(new PanelFadeAnimationListener(oldPanel));
                            oldPanel.startAnimation(animation);
                        } else {
                            removeView(oldPanel);
                        }
                    }
                }
                // The push goes through push(), so it uses its own animationType and is queued
                // again if that call finds an animation running.
                push(newPanel, animate, animationType);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // Popups
    //----------------------------------------------------------------------------------------
    @Override
    public void showPopupPanel(ContentPanel popupPanel) {
        // Popup changes are ignored, not queued, while the stack is inactive or animating. A
        // non-null popupPanel replaces any current popup; null closes it.
        if (activated() && !animating()) {
            ContentPanel hPanel = null;
            boolean fadeIn = false;

            // Prepare to hide current popup panel
            ContentPanel oldPopupPanel = m_PopupPanel;

            // The field is switched before the old popup is handled, so every later callback
            // already sees the new popup (or null).
            m_PopupPanel = popupPanel;

            // First hide existing popup panel
            if (oldPopupPanel != null) {
                oldPopupPanel.onPanelWillPopOut();

                // Notify delegate
                if (m_Listener != null) {
                    m_Listener.didHidePopupPanel(oldPopupPanel);
                }
                oldPopupPanel.deactivate();
                oldPopupPanel.m_ContentStack = null;

                // If no new popup panel is to be shown, hide the
                // old popup panel with a fade animation
                if (popupPanel == null) {
                    hPanel = oldPopupPanel;
                    fadeIn = false;
                } else {
                    // When another popup replaces it, the old one is removed at once without a
                    // fade.
                    finishPopOutAnimation(oldPopupPanel);
                }
            }

            if (m_PopupPanel != null) {
                // Added last, so it draws above every stacked panel.
                addView(m_PopupPanel);
                m_PopupPanel.m_ContentStack = this;
                m_PopupPanel.activate();
                m_PopupPanel.onPanelWillPopUp();

                if (m_Listener != null) {
                    m_Listener.didShowPopupPanel(m_PopupPanel);
                }
                // Lays out again so the new popup gets the full-size frame before it fades in.
                doLayout();
                hPanel = m_PopupPanel;
                fadeIn = true;
            }

            // Exactly one popup fades: the new one in, or the closing one out;
            // PopupFadeAnimationListener then sends did-pop-up or did-pop-out.
            if (hPanel != null) {
                m_Animating = true;
                enableUI(false);
                Animation animation;
                if (fadeIn) {
                    animation = new AlphaAnimation(0f, 1f);
                } else {
                    animation = new AlphaAnimation(1f, 0f);
                }
                animation.setDuration(contentAnimationTimeout);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setAnimationListener(new PopupFadeAnimationListener(hPanel, fadeIn));
                hPanel.startAnimation(animation);
            }
        }
    }

    @Override
    public void closePopupPanel() {
        showPopupPanel(null);
    }

    @Override
    public void replacePopupPanel(ContentPanel newPopupPanel) {
        // Swaps an existing popup for a new one immediately, without animation; it does nothing
        // unless a popup is already showing and newPopupPanel is non-null, and like showPopupPanel
        // it is ignored while animating.
        if (activated() && !animating()) {
            if (m_PopupPanel != null && newPopupPanel != null) {
                // Hide current popup panel
                m_PopupPanel.onPanelWillPopOut();

                // Notify delegate
                if (m_Listener != null) {
                    m_Listener.didHidePopupPanel(m_PopupPanel);
                }
                m_PopupPanel.deactivate();
                m_PopupPanel.m_ContentStack = null;
                m_PopupPanel.onPanelDidPopOut();
                removeView(m_PopupPanel);

                // Update current popup panel
                m_PopupPanel = newPopupPanel;

                // Show new popup panel
                if (m_PopupPanel != null) {
                    addView(m_PopupPanel);
                    m_PopupPanel.m_ContentStack = this;
                    m_PopupPanel.activate();
                    m_PopupPanel.onPanelWillPopUp();
                    if (m_Listener != null) {
                        m_Listener.didShowPopupPanel(m_PopupPanel);
                    }
                    doLayout();
                    // No animation runs, so the pop-up completion is sent directly.
                    finishPopUpAnimation(m_PopupPanel);
                }
            }
        }
    }

    /**
     * Completes hiding a popup: sends did-pop-out and removes its view.
     */
    protected void finishPopOutAnimation(ContentPanel panel) {
        panel.onPanelDidPopOut();
        removeView(panel);
    }

    protected void finishPopUpAnimation(ContentPanel panel) {
        panel.onPanelDidPopUp();
    }
    /**
     * Replays queued commands in the order they were added. If a replay starts an animation, later
     * commands in this pass find animating() true and are queued again as new commands behind it,
     * so the order is kept for the next pass.
     */
    private void executePendingCommands () {
        for (StackCommand command : pendingCommands) {
            if (!command.processed) {
                command.processed = true;
                // The command is flagged and removed before it is replayed, because the replay may
                // call back into this method, which iterates a fresh snapshot.
                pendingCommands.remove(command);

                if (command instanceof PushCommand) {
                    PushCommand pushCommand = (PushCommand) command;
                    String afterPanelToPush = ((PushCommand) command).afterPanel;
                    String beforePanelToPush = ((PushCommand) command).beforePanel;
                    // afterPanel takes precedence over beforePanel; with neither set the command
                    // is a plain push.
                    if (afterPanelToPush != null) {
                        pushAfter(pushCommand.panel, afterPanelToPush, pushCommand.animate, pushCommand.animationType);
                    } else if (beforePanelToPush != null) {
                        pushBefore(pushCommand.panel, beforePanelToPush, pushCommand.animate, pushCommand.animationType);
                    } else {
                        push(pushCommand.panel, pushCommand.animate, pushCommand.animationType);
                    }
                } else if (command instanceof PopCommand) {
                    PopCommand popCommand = (PopCommand) command;
                    String panelToPop = ((PopCommand) command).panel;
                    if (panelToPop != null) {
                        popTo(panelToPop, popCommand.animate, popCommand.animationType);
                    } else {
                        pop(popCommand.animate, popCommand.animationType);
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------
    // Animation
    //----------------------------------------------------------------------------------------
    public static class AnimationType {
        public static final int Unknown         = 0;
        public static final int Translate       = 1;
        public static final int Translate_Bottom= 2;
        public static final int Fade            = 3;

        /**
         * Case-sensitive; any other name, including null, gives Translate, so Unknown is never
         * returned here.
         */
        public static int getAnimationType(String name) {
            int type = Translate;
            if ("translate".equals(name)) {
                type = Translate;
            } else if ("translate_bottom".equals(name)) {
                type = Translate_Bottom;
            } else if ("fade".equals(name)) {
                type = Fade;
            }
            return type;
        }
    }

    /**
     * Ends a popup fade: clears the animating state, re-enables the UI and completes the pop-up or
     * pop-out depending on m_Show.
     */
    protected class PopupFadeAnimationListener implements Animation.AnimationListener {
        protected ContentPanel m_Panel = null;
        protected boolean m_Show = false;
        protected Timer m_EndTimer = null;

        public PopupFadeAnimationListener(ContentPanel panel, boolean show) {
            m_Panel = panel;
            m_Show = show;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // m_EndTimer makes sure only one completion is scheduled even if onAnimationEnd is
            // called more than once; the work runs 1 ms later and is passed to
            // Utils.Thread.runOnUiThread.
            if (m_EndTimer == null) {
                m_EndTimer = new Timer();
                m_EndTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling stops this one-shot timer's thread once its single task has
                        // run.
                        m_EndTimer.cancel();
                        Utils.Thread.runOnUiThread(ContentPanelStack.this, new Runnable() {
                            @Override
                            public void run() {
                                finishAnimation();
                            }
                        });
                    }
                }, 1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        protected void finishAnimation() {
            if (m_Panel != null) {
                m_Panel.clearAnimation();

                // The completion runs only if the stack is still marked as animating.
                if (m_Animating) {
                    m_Animating = false;
                    enableUI(true);
                    if (m_Show) {
                        finishPopUpAnimation(m_Panel);
                    } else {
                        finishPopOutAnimation(m_Panel);
                    }
                }
                // Clearing the panel makes any further finishAnimation call a no-op.
                m_Panel = null;
            }
        }
    }

    /**
     * Used by pushAfter's fade of a removed panel: at the end it only removes the view and leaves
     * the animating state untouched.
     */
    protected class PanelFadeAnimationListener implements Animation.AnimationListener {
        protected ContentPanel m_Panel = null;
        protected Timer m_EndTimer = null;

        public PanelFadeAnimationListener(ContentPanel panel) {
            m_Panel = panel;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (m_EndTimer == null) {
                m_EndTimer = new Timer();
                m_EndTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        m_EndTimer.cancel();
                        Utils.Thread.runOnUiThread(ContentPanelStack.this, new Runnable() {
                            @Override
                            public void run() {
                                finishAnimation();
                            }
                        });
                    }
                }, 1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        protected void finishAnimation() {
            if (m_Panel != null) {
                removeView(m_Panel);

                m_Panel = null;
            }
        }
    }

    /**
     * End listener for push and pop slides: clears the animating state and calls
     * finishPushAnimation (m_Show true) or finishPopAnimation (false), deferred by 1 ms like the
     * popup listener.
     */
    private class PanelTranslateAnimationListener implements Animation.AnimationListener {
        protected ContentPanel m_Panel = null;
        protected boolean m_Show = false;
        protected Timer m_EndTimer = null;

        public PanelTranslateAnimationListener(ContentPanel panel, boolean show) {
            m_Panel = panel;
            m_Show = show;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (m_EndTimer == null) {
                m_EndTimer = new Timer();
                m_EndTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        m_EndTimer.cancel();
                        Utils.Thread.runOnUiThread(ContentPanelStack.this, new Runnable() {
                            @Override
                            public void run() {
                                finishAnimation();
                            }
                        });
                    }
                }, 1);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        protected void finishAnimation() {
            if (m_Panel != null) {
                // Clearing the animation first drops the fill-after transform; otherwise a pushed
                // panel relaid at x = 0 would stay shifted by one width to the left.
                m_Panel.clearAnimation();

                if (m_Animating) {
                    m_Animating = false;
                    enableUI(true);
                    if (m_Show) {
                        finishPushAnimation(m_Panel);
                    } else {
                        finishPopAnimation(m_Panel);
                    }
                }

                m_Panel = null;
            }
        }
    }

    /**
     * Animator counterpart for fade pushes and pops; unlike the Animation listeners it completes
     * directly inside onAnimationEnd.
     */
    private class PanelAlphaAnimationListener extends AnimatorListenerAdapter {
        protected ContentPanel m_Panel = null;
        protected boolean m_Show = false;

        public PanelAlphaAnimationListener(ContentPanel panel, boolean show) {
            m_Panel = panel;
            m_Show = show;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Also runs when the animator ends after being cancelled, and it completes the push or
            // pop in that case too.
            finishAnimation();
        }

        protected void finishAnimation() {
            if (m_Panel != null) {
                m_Panel.clearAnimation();

                if (m_Animating) {
                    m_Animating = false;
                    enableUI(true);
                    if (m_Show) {
                        finishPushAnimation(m_Panel);
                    } else {
                        finishPopAnimation(m_Panel);
                    }
                }

                m_Panel = null;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    // Listener
    //----------------------------------------------------------------------------------------
    public interface Listener {
        /**
         * Fired after a panel is pushed, including for each panel brought in by postInit; the
         * other will/did callbacks bracket pops and popup changes in the same way.
         */
        void didPushPanel(ContentPanel panel);
        void didPopPanel(ContentPanel panel);
        void willPushPanel(ContentPanel panel);
        void willPopPanel(ContentPanel panel);

        void didShowPopupPanel(ContentPanel panel);
        void didHidePopupPanel(ContentPanel panel);

        /**
         * Receives every action passed to the stack's doAction, together with its parameter.
         */
        void doAction(String action, Object source);
    }

    /**
     * Ends init's fade replacement: the old top, already out of the list, is popped, deactivated,
     * detached from its parent view, and then queued commands are replayed.
     */
    private class HidePanelAnimatorListener implements Animator.AnimatorListener {
        private ContentPanel hPanel;

        public HidePanelAnimatorListener (ContentPanel hPanel) {
            this.hPanel = hPanel;
        }

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The old top is notified here, after its fade, while the panels under it were
            // notified when init began.
            hPanel.onPanelWillPop();
            hPanel.onPanelDidPop();
            hPanel.deactivate();
            hPanel.m_ContentStack = null;
            ViewParent parent = hPanel.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(hPanel);
            }
            hPanel = null;
            // init did not disable the UI, so only the flag is cleared before queued commands run.
            m_Animating = false;
            executePendingCommands();
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
