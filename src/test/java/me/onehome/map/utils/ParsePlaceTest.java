/*
 * Runs under Robolectric and checks that ParsePlace.getAddressDetails, given an AddressNode with
 * only its name set and null as its third argument, starts LabelActivity_ from the calling
 * activity.
 */
package me.onehome.map.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.onehome.map.activity.LabelActivity_;
import me.onehome.map.model.AddressNode;

@RunWith(RobolectricTestRunner.class)
public class ParsePlaceTest {
    @Test
    public void aPlaceWithoutDetailsStillOpensTheLabelScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddressNode node = new AddressNode();
        node.name = "Paris";
        ParsePlace.getAddressDetails(activity, node, null);
        // The shadow records each intent the activity started, and getNextStartedActivity returns
        // null when none was started, so the chain throws and the test fails instead of reaching
        // the comparison.
        assertEquals(LabelActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
