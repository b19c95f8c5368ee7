/*
 * Robolectric test of the feedback form in UserFeedbackActivity, driven through its view binding
 * and view model. It types into the comment and email fields and checks that the confirm button is
 * enabled only for a non-empty comment with an empty or well-formed email. A click on the enabled
 * button starts InitialActivity and finishes the feedback screen.
 */
package com.fenrivel.base.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.activities.UserFeedbackActivity;
import com.fenrivel.base.viewbinding.ViewModelBindingBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackTest {
    /**
     * Text changes reach the view model and the button state through work posted to the main
     * looper, so each edit is followed by an idle before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void submitIsEnabledOnlyForACommentWithAnEmptyOrValidEmailAndGoesBackToTheStart() {
        UserFeedbackActivity screen = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        ViewModelBindingBase form = screen.binding;
        idle();
        // A fresh form with no comment cannot be submitted.
        assertFalse(form.confirmButton.isEnabled());

        form.commentInput.setText("The dealer is too slow");
        idle();
        assertTrue(form.confirmButton.isEnabled());
        // The typed comment is mirrored into the view model's comment value.
        assertEquals("The dealer is too slow", form.getViewModel().getComment().getValue());

        // "player@" has no domain, so it blocks submission even with a comment present.
        form.emailInput.setText("player@");
        idle();
        assertFalse(form.confirmButton.isEnabled());
        form.emailInput.setText("player@example.com");
        idle();
        assertTrue(form.confirmButton.isEnabled());
        // Clearing the comment disables the button again even though the email is valid.
        form.commentInput.setText("");
        idle();
        assertFalse(form.confirmButton.isEnabled());

        form.commentInput.setText("The dealer is too slow");
        idle();
        // Clicking starts InitialActivity and finishes this screen.
        form.confirmButton.performClick();
        assertEquals(InitialActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
