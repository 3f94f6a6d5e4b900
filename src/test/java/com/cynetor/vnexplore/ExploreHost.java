package com.cynetor.vnexplore;

import static com.cyromex.attstadium.android.TestHost.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;
import com.cyromex.attstadium.android.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the explore tests share: the SDK screen a host's button opened, its panels and their texts. */
final class ExploreHost {

    private ExploreHost() {
    }

    /** The panel last pushed: on the stack's view at once (Robolectric runs no slide-in animation). */
    static ContentPanel pushed(ContentPanelStack stack) {
        return (ContentPanel) stack.getChildAt(stack.getChildCount() - 1);
    }

    /** The screen that a button of MainActivity's home opens (plan your visit, at the stadium). */
    static Activity fromHome(int button) throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        start.findViewById(button).performClick();
        return TestHost.next(start);
    }

    /** The explore cards, from the menu of the venue SDK's screen that the at-the-stadium map button opens. */
    static MainPanel openExplore(AtTheStadiumActivity atStadium) throws Exception {
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        MainPanel main = TestHost.openMain(atStadium).getMainPanel();
        TestHost.menu(main, "Explore");
        return main;
    }

    /** Runs the app until the view shows the text. */
    static void waitForText(final View view, final String text) throws Exception {
        assertTrue(text + " not in " + texts(view), TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return texts(view).contains(text);
            }
        }));
    }

    static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    /** Taps what shows the text: its nearest view, up from the text, that takes clicks (or a child of it that does). */
    static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text + " not in " + texts(root), view);
        for (; view != null; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    if (((ViewGroup) view).getChildAt(i).hasOnClickListeners()) {
                        ((ViewGroup) view).getChildAt(i).performClick();
                        return;
                    }
        }
        throw new AssertionError(text + " takes no tap");
    }
}
